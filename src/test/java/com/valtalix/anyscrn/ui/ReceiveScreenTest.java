/*
 * Tests ActivityReceiveScreen against the server at Constant.BASE_URL, with helpers that play the
 * sharing side: call() makes raw HTTP requests, and verifiedKey() obtains a key and verifies it
 * over a socket. open() builds the activity with the given intent and idles the main looper, so
 * startup work has run before a test touches the views. RECORD_AUDIO is granted before each test.
 * Teardown disconnects the sender socket and destroys the activity only where a test created them.
 */
package com.valtalix.anyscrn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.TestSupport;
import com.valtalix.anyscrn.utils.Constant;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Receiving: the key input and connect button, pasting, connecting to a session the stub server
 * knows (or not), and a shared link landing on this screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityReceiveScreen> controller;
    private Socket sender;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (sender != null) {
            sender.disconnect();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    private ActivityReceiveScreen open(Intent intent) {
        controller = Robolectric.buildActivity(ActivityReceiveScreen.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
            c.setRequestMethod(method);
            // The \A delimiter makes Scanner return the whole body as one token. Any failure,
            // including an error status raised by getInputStream, is rethrown unchecked, so
            // lambdas passed to waitFor can call this.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
                return s.next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Plays the sender: a key from the server, verified by a connected socket. */
    private String verifiedKey() throws Exception {
        // IDENTIFIER is read as a long and turned back into the decimal string a receiver would
        // type.
        String key = String.valueOf(new JSONObject(call("POST", "getUniqueIndicator")).getLong("IDENTIFIER"));
        sender = IO.socket(Constant.BASE_URL);
        sender.connect();
        // Polls getSessionAvailability until its JSON carries RESPONSE true, so the receiver never
        // tries a key before the server reports it available.
        sender.emit("verify", key);
        TestSupport.waitFor("the key verified", () ->
                call("GET", "getSessionAvailability?sessionKey=" + key).contains("\"RESPONSE\":true"));
        return key;
    }

    @Test
    public void connectWithAVerifiedKeyOpensTheViewerWithBothKeys() throws Exception {
        String key = verifiedKey();
        ActivityReceiveScreen activity = open(null);
        ((EditText) activity.findViewById(R.id.code_input)).setText(key);
        activity.findViewById(R.id.connect).performClick();

        // The viewer starts only after the key check completes, so the test peeks until an intent
        // appears and only then consumes it.
        TestSupport.waitFor("the viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiverActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(key, viewer.getStringExtra("number"));
        // uniqueID is the receiver's own code. It must pass Constant.isCodeSatisfied and differ
        // from the sender's key, which is passed as number.
        String own = viewer.getStringExtra("uniqueID");
        assertTrue(own, Constant.isCodeSatisfied(own));
        assertFalse(key.equals(own));
    }

    @Test
    public void connectIsEnabledOnlyForANineDigitKey() {
        ActivityReceiveScreen activity = open(null);
        EditText input = activity.findViewById(R.id.code_input);
        // Eight digits keep connect disabled; the ninth enables it.
        input.setText("12345678");
        assertFalse(activity.findViewById(R.id.connect).isEnabled());
        input.setText("123456789");
        assertTrue(activity.findViewById(R.id.connect).isEnabled());
    }

    @Test
    public void pasteFillsOnlyAKey() {
        ActivityReceiveScreen activity = open(null);
        EditText input = activity.findViewById(R.id.code_input);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // Called directly with a null view; with nothing on the clipboard it only toasts.
        activity.pasteCode(null);
        assertEquals("No text is copied!", ShadowToast.getTextOfLatestToast());
        input.setText("12");
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "hello 123"));
        activity.pasteCode(null);
        // A clip that is not a key is rejected, and the input keeps its earlier "12".
        assertEquals("Copied text is not Anyscreen code!", ShadowToast.getTextOfLatestToast());
        assertEquals("12", input.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "987654321"));
        // A nine-digit clip replaces the input outright.
        activity.pasteCode(null);
        assertEquals("987654321", input.getText().toString());
    }

    @Test
    public void emptyOrUnknownKeyOpensNothingAndUnknownAlerts() {
        ActivityReceiveScreen activity = open(null);
        // An empty input opens no dialog, which is why exactly two dialogs are counted at the end.
        activity.connect(null);

        ((EditText) activity.findViewById(R.id.code_input)).setText("000000000");
        activity.findViewById(R.id.connect).performClick();
        // The joining dialog shows while the key is checked and gives way to the alert.
        Dialog joining = ShadowDialog.getLatestDialog();
        assertTrue(joining instanceof ProgressDialog && joining.isShowing());
        // The alert waits on the server's answer, so the test polls for a dialog other than the
        // joining one.
        TestSupport.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != joining);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .startsWith("You have entered wrong Session Id or the session might have expired!"));
        assertFalse(joining.isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // An unknown key must not start the viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharedLinkLandsHereWithTheKeyFilledIn() {
        // The key sits inside the link parameter with its '=' encoded as %3D. The manifest must
        // route this VIEW intent to ActivityReceiveScreen, and the activity must extract 123456789
        // from it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sharelink.example/?link="
                + "https://sharehost.example/content?key%3D123456789&apn=com.valtalix.anyscrn"));
        assertEquals(ActivityReceiveScreen.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityReceiveScreen activity = open(link);
        assertEquals("123456789", ((EditText) activity.findViewById(R.id.code_input)).getText().toString());
        assertTrue(activity.findViewById(R.id.connect).isEnabled());
    }
}
