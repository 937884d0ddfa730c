/*
 * Robolectric tests for ActivityShareScreen's send() flow, which opening the activity is enough to
 * run. Before the capture prompt it checks the network, the microphone permission and the overlay
 * permission, and each missing one holds the prompt back. On a granted capture, it fetches a key
 * over HTTP from the server at Constant.BASE_URL and shows it. setUp clears SignalingReceiver's
 * static ids and grants both permissions, so each test takes away only the one it checks. Calls
 * that finish on other threads are awaited with TestSupport.waitFor.
 */
package com.valtalix.anyscrn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.TestSupport;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.server.service.ScreenService;
import com.valtalix.anyscrn.utils.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the screen (send(): network, microphone and overlay checks, capture prompt, key from the
 * stub server, ScreenService verifying it) and handing the key over (copy, share code, share link).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityShareScreen> controller;

    @Before
    public void setUp() {
        // These statics outlive a single test, so they are cleared before each one.
        SignalingReceiver.uniqueId = null;
        SignalingReceiver.otherPeerId = null;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Null when a test fails before open().
        if (controller != null) {
            controller.destroy();
        }
        SignalingReceiver.uniqueId = null;
    }

    private ActivityShareScreen open() {
        controller = Robolectric.buildActivity(ActivityShareScreen.class).setup();
        return controller.get();
    }

    /** Grants the capture prompt that send() started and waits for the key to be shown. */
    private String grantCapture(ActivityShareScreen activity) {
        // Expects the capture prompt under code 21 and answers it with RESULT_OK. The key arrives
        // off the main thread, so this waits until the code field is filled.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(21, prompt.requestCode);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        TextView code = activity.findViewById(R.id.code);
        TestSupport.waitFor("the key", () -> code.getText().length() > 0);
        return code.getText().toString();
    }

    /**
     * True when the server's JSON body contains "RESPONSE":true for key. The "\A" delimiter makes
     * next() return the whole body. Any failure is rethrown unchecked so lambdas can call this.
     */
    private static boolean sessionAvailable(String key) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL
                    + "getSessionAvailability?sessionKey=" + key).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
                return s.next().contains("\"RESPONSE\":true");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void grantedCaptureShowsServerKeyAndScreenServiceVerifiesIt() {
        ActivityShareScreen activity = open();
        String key = grantCapture(activity);

        assertTrue(key, Constant.isCodeSatisfied(key));
        // The shown key is also stored as SignalingReceiver.uniqueId.
        assertEquals(key, SignalingReceiver.uniqueId);
        // A granted capture also starts ScreenService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
        // Until ScreenService runs, the server does not report the key as available.
        assertFalse(sessionAvailable(key));

        // Creating the service is what makes the key available; the check is polled until it is.
        ServiceController<ScreenService> screen = Robolectric.buildService(ScreenService.class).create();
        try {
            TestSupport.waitFor("the key verified", () -> sessionAvailable(key));
        } finally {
            // Even if the wait fails, "STOP" is broadcast, the looper is idled so receivers run,
            // and the service is destroyed.
            app.sendBroadcast(new Intent("STOP"));
            shadowOf(Looper.getMainLooper()).idle();
            screen.destroy();
        }
    }

    @Test
    public void withoutNetworkItToastsAndPromptsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityShareScreen activity = open();
        assertEquals("Internet is not connected!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withoutMicrophonePermissionItIsRequestedAndCaptureFollowsTheGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityShareScreen activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request itself shows up as an activity started for result with code 1; no
        // capture prompt follows it yet.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the permission granted both in the shadow and in the result, the capture prompt
        // (code 21) follows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(21, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void withoutOverlayPermissionSettingsOpenThenCaptureFollowsTheGrant() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityShareScreen activity = open();
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        // A missing overlay permission opens its settings screen under code 34.
        assertEquals(34, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Even a RESULT_CANCELED return leads on to the capture prompt once overlays are allowed.
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(21, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void keyIsCopiedAndSharedAsCodeAndLink() {
        ActivityShareScreen activity = open();
        String key = grantCapture(activity);

        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the key as the clipboard's first item.
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.shareCodeBtn).performClick();
        // The code share puts the key in the text with a space on each side.
        assertTrue(sharedText(activity).contains(" " + key + " "));
        activity.findViewById(R.id.shareLinkBtn).performClick();
        // The link share embeds the key in a link, with "=" percent-encoded as %3D and the package
        // passed as apn.
        assertEquals("https://sharelink.example/?link=https://sharehost.example/content?key%3D" + key
                + "&apn=com.valtalix.anyscrn", sharedText(activity));
    }

    private static String sharedText(Activity activity) {
        // Fails unless a chooser around ACTION_SEND was started; returns the text it shares.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
