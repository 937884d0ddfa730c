/*
 * Runs ReceiverActivity as the viewer against a PeerDevice that the test controls as the sharing
 * device. connect() resets the static SignalingReceiver ids, the room map and App.rootEglBase,
 * then starts the sender and launches the activity with a fresh own key and the sender's key. It
 * waits until the sender reports CONNECTED and the renderer has a measured width. Tests drive
 * either side and poll the sender's events and messages or the activity's fields. tearDown closes
 * the sender first, destroys the activity, idles the looper and restores the same statics, setting
 * isSender back to true.
 */
package com.valtalix.anyscrn.ui;

import static com.valtalix.anyscrn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.server.PeerDevice;
import com.valtalix.anyscrn.server.SignallingConnectivity;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;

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
import org.webrtc.RendererCommon;
import org.webrtc.VideoTrack;

/**
 * The app as the viewer (ReceiverActivity) and the test as the sender's device, meeting through
 * the stub server and linking through the WebRTC stand-in: video and sizes, touches sent
 * back, the mic button and both ways of ending.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverSessionTest {
    private ActivityController<ReceiverActivity> controller;
    private ReceiverActivity activity;
    private PeerDevice sender;

    @Before
    public void connect() throws Exception {
        // Static ids from an earlier test would otherwise carry into this session.
        SignalingReceiver.uniqueId = SignalingReceiver.otherPeerId = null;
        SignallingConnectivity.ROOM_NAME.clear();
        App.rootEglBase = null;
        sender = new PeerDevice(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiverActivity.class)
                .putExtra("uniqueID", PeerDevice.newKey()).putExtra("number", sender.key);
        controller = Robolectric.buildActivity(ReceiverActivity.class, intent).setup();
        activity = controller.get();
        waitFor("link connected", () -> sender.events.contains("CONNECTED"));
        // The size and touch tests scale against width, so nothing may start before the renderer
        // has been measured.
        waitFor("renderer measured", () -> activity.width > 0);
    }

    @After
    public void tearDown() throws Exception {
        sender.close();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        SignalingReceiver.uniqueId = SignalingReceiver.otherPeerId = null;
        SignalingReceiver.isSender = true;
        SignallingConnectivity.ROOM_NAME.clear();
        App.rootEglBase = null;
    }

    @Test
    public void remoteScreenReachesTheRendererAndItsSizeTurnsAndFitsIt() {
        int[] frame = new int[2];
        // Re-initialising the renderer with a listener exposes the resolution of the frames it
        // receives.
        activity.videoRenderer.init(null, new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int width, int height, int rotation) {
                frame[0] = width;
                frame[1] = height;
            }
        });
        // The sender's frames are 1280 by 720, so this resolution arrives only once remote video
        // flows.
        waitFor("sender's frames on the renderer", () -> frame[0] == 1280 && frame[1] == 720);
        assertEquals(ReceiverActivity.remoteVideo.getValue(), activity.videoTrack);

        int width = activity.width;
        // A 1280 by 720 size message turns the screen to landscape. The renderer keeps its
        // measured width, and its height follows the ratio: a width of 1080 gives round(1080 * 720
        // / 1280) = round(607.5) = 608.
        sender.send("{\"width\":1280,\"height\":720}");
        waitFor("landscape", () -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(width, activity.videoRenderer.getLayoutParams().width);
        assertEquals(Math.round(width * 720f / 1280), activity.videoRenderer.getLayoutParams().height);
    }

    @Test
    public void answerIsFollowedByTheViewersOfferToTheSender() {
        waitFor("the viewer's offer on the sender", () -> sender.events.contains("offer"));
    }

    @Test
    public void aLaterSessionDoesNotShowTheEarlierSessionsScreen() throws Exception {
        waitFor("the first screen", () -> activity.videoTrack != null);
        VideoTrack first = activity.videoTrack;
        // After the first session ends, the second activity must not reuse its track.
        sender.hangUp();
        waitFor("session ended", () -> activity.isFinishing());
        controller.destroy();
        sender.close();

        sender = new PeerDevice(true);
        controller = Robolectric.buildActivity(ReceiverActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReceiverActivity.class).putExtra("uniqueID", PeerDevice.newKey()).putExtra("number", sender.key)).setup();
        assertNotSame(first, controller.get().videoTrack);
    }

    @Test
    public void touchIsSentScaledToTheRemoteScreen() throws Exception {
        sender.send("{\"width\":1280,\"height\":720}");
        waitFor("fit", () -> activity.resizedWidth > 0);
        // The touch lands at a quarter of the fitted width and half its height. Scaled to the 1280
        // by 720 remote screen, that is 1280 / 4 = 320 and 720 / 2 = 360, checked within 1 for
        // rounding.
        activity.touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                activity.resizedWidth / 4f, activity.resizedHeight / 2f, 0));
        waitFor("touch on the sender", () -> !sender.messages.isEmpty());
        JSONObject touch = new JSONObject(sender.messages.get(0));
        assertEquals(320, touch.getInt("x"), 1);
        assertEquals(360, touch.getInt("y"), 1);
    }

    @Test
    public void micButtonTogglesTheMicrophone() {
        // Whatever the mic's starting state, one click flips the LiveData value and a second
        // restores it.
        boolean before = SignalingReceiver.audioEvents.getValue();
        activity.mic.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, SignalingReceiver.audioEvents.getValue());
        activity.mic.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, SignalingReceiver.audioEvents.getValue());
    }

    @Test
    public void confirmedBackHangsUpOnTheSender() {
        activity.back(null);
        // button1 is the positive button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor("sender disconnected", () -> sender.events.contains("DISCONNECTED"));
        // Confirming drops the peer link and also sends socket_disconnect for the sender's room.
        waitFor("room left", () -> sender.events.contains("socket_disconnect " + sender.room));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void senderHangingUpEndsTheSession() {
        sender.hangUp();
        // A hang-up from the sender finishes the activity without asking and shows this toast.
        waitFor("session ended", () -> activity.isFinishing());
        assertEquals("Session ended!", ShadowToast.getTextOfLatestToast());
    }
}
