/*
 * Before each test the app's static state is reset, audio and overlay permissions are granted, the
 * share screen is built, and its capture request is answered with RESULT_OK. ScreenService is then
 * built from the intent the app started, and a PeerDevice viewer joins the sender's key, with
 * setup waiting for ICE CONNECTED. Each test acts from one side and polls the other with waitFor.
 * Private fields of the service and the receiver are read by reflection through field, so renaming
 * those fields breaks these tests.
 */
package com.valtalix.anyscrn.server;

import static com.valtalix.anyscrn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.server.service.ScreenService;
import com.valtalix.anyscrn.ui.ActivityShareScreen;
import com.valtalix.anyscrn.ui.MainActivity;
import com.valtalix.anyscrn.views.CustomPointersView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as the sender (share screen + ScreenService) and the test as the viewer's device, meeting
 * through the stub server and linking through the WebRTC stand-in: connection and sizes,
 * remote pointer, microphone, rotation and both ways of ending.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderSessionTest {
    private ActivityController<ActivityShareScreen> share;
    private ServiceController<ScreenService> service;
    private PeerDevice viewer;

    @Before
    public void connect() throws Exception {
        // Static state the app keeps between sessions; it is cleared so a key or peer from an
        // earlier test cannot carry over.
        SignalingReceiver.uniqueId = SignalingReceiver.otherPeerId = null;
        SignallingConnectivity.ROOM_NAME.clear();
        App.rootEglBase = null;
        ScreenService.pointerData.setValue(null);
        // The 720x1280 portrait size is set directly because MainActivity is never launched here.
        MainActivity.PORTRAIT_WIDTH = MainActivity.videoWidth = 720;
        MainActivity.PORTRAIT_HEIGHT = MainActivity.videoHeight = 1280;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.addExternalDir("ext");
        // The share screen asks for capture; granting it fetches a key and starts the service.
        share = Robolectric.buildActivity(ActivityShareScreen.class).setup();
        // The capture request is the first activity started for result. Its result is answered
        // with an empty Intent as the data.
        Intent capture = shadowOf(share.get()).getNextStartedActivityForResult().intent;
        shadowOf(share.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Key fetching is asynchronous, so the service start is polled for. Robolectric only
        // records started services, so the service is built from that recorded intent; create runs
        // onCreate but not onStartCommand.
        waitFor("ScreenService started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        service = Robolectric.buildService(ScreenService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // Set by the app once its key arrives.
        String senderKey = SignalingReceiver.uniqueId;
        waitFor("the sender's key verified", () -> PeerDevice.verified(senderKey));
        viewer = new PeerDevice(false);
        // The room name is derived from the viewer's key, so it differs on every run.
        viewer.join("room" + viewer.key, senderKey);
        // CONNECTED is the viewer's ICE state, recorded by onIceConnectionChange.
        waitFor("link connected", () -> viewer.events.contains("CONNECTED"));
    }

    @After
    public void tearDown() throws Exception {
        viewer.close();
        share.destroy();
        // Each destroy is followed by idling the main looper, so the work it posts runs before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        SignalingReceiver.uniqueId = SignalingReceiver.otherPeerId = null;
        SignallingConnectivity.ROOM_NAME.clear();
        App.rootEglBase = null;
    }

    @Test
    public void viewerJoiningConnectsAndGetsTheScreenAndItsSize() {
        waitFor("connected toast", () -> "You are now connected!".equals(ShadowToast.getTextOfLatestToast()));
        // The app's size arrives as JSON text on the data channel and is 600x800, not the 720x1280
        // set in connect. Video frames must then arrive at that same size.
        waitFor("sizes", () -> viewer.messages.contains("{\"width\":600,\"height\":800}"));
        waitFor("screen frames", () -> "600x800".equals(viewer.frameSize));
    }

    @Test
    public void viewerTouchIsDrawnOnTheOverlayThenHidden() throws Exception {
        // JSON text sent over the data channel.
        viewer.send("{\"x\":100,\"y\":200}");
        waitFor("pointer", () -> ScreenService.pointerData.getValue() != null);
        assertEquals(100f, ScreenService.pointerData.getValue().getX(), 0f);
        assertEquals(200f, ScreenService.pointerData.getValue().getY(), 0f);
        CustomPointersView overlay = field(service.get(), "customPointersView");
        // assertSame shows that the overlay holds the very object posted to pointerData.
        assertSame(ScreenService.pointerData.getValue(), field(overlay, "model"));
        // Robolectric runs no draw pass for overlay windows: draw it as its window would.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // Advancing the looper clock by 600 ms lets the overlay's delayed work run, after which
        // model must be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(field(overlay, "model"));
    }

    @Test
    public void microphoneSwitchAndNotificationActionFlipLabelAndTrack() throws Exception {
        // actions[1] is the microphone action. Its title names what it will do next, so it reads
        // Enable while audio is off.
        assertEquals("Enable Microphone", micAction().title.toString());
        share.get().findViewById(R.id.audio_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disable Microphone", micAction().title.toString());
        assertTrue(localAudioEnabled());
        // Firing the notification's PendingIntent goes the other way, turning the track off and
        // the label back to Enable.
        micAction().actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enable Microphone", micAction().title.toString());
        assertFalse(localAudioEnabled());
    }

    @Test
    public void rotationResendsSwappedSizesAndMovesTheOverlay() throws Exception {
        // After this rotation, the sizes are resent with width and height swapped, as 1280x720.
        service.get().onRotationChanged(3);
        waitFor("landscape sizes", () -> viewer.messages.contains("{\"width\":1280,\"height\":720}"));
        View overlay = field(service.get(), "customPointersView");
        // A negative x in the overlay window's layout params shows the overlay was moved.
        assertTrue(((WindowManager.LayoutParams) overlay.getLayoutParams()).x < 0);
    }

    @Test
    public void viewerHangingUpEndsTheSession() {
        viewer.hangUp();
        // The service must end through stopSelf, which isStoppedBySelf records.
        waitFor("service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Session ended!", ShadowToast.getTextOfLatestToast());
        assertTrue(share.get().isFinishing());
    }

    @Test
    public void notificationStopHangsUpOnTheViewer() throws Exception {
        // actions[0] is the stop action. Sending it must close the link, so the viewer's ICE state
        // goes to DISCONNECTED and the server reports the room as left.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        waitFor("viewer disconnected", () -> viewer.events.contains("DISCONNECTED"));
        waitFor("room left", () -> viewer.events.contains("socket_disconnect " + viewer.room));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private Notification.Action micAction() {
        return shadowOf(service.get()).getLastForegroundNotification().actions[1];
    }

    private boolean localAudioEnabled() throws Exception {
        SignalingReceiver receiver = field(service.get(), "receiver");
        return ((org.webrtc.AudioTrack) field(receiver, "localAudioTrack")).enabled();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
