/*
 * Drives RecordService end to end under Robolectric. setUp builds a real WebRTC video source and
 * track, publishes the track through RecordService.recordTrack and installs a
 * RecordedAudioToFileController as SignalingReceiver.recordAudio, so the service under test finds
 * both in static state. feed() plays the live session by pushing one PCM chunk and one I420 frame
 * per call, and the tests call it repeatedly until the output files grow. After a stop, the main
 * looper is idled past the delayed mux, and then the recordings folder, toasts, LiveData and
 * button state show the outcome. tearDown clears the statics and stops the audio executor.
 */
package com.valtalix.anyscrn.server.service;

import static com.valtalix.anyscrn.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.ui.ActivityShareScreen;
import com.valtalix.anyscrn.ui.MainActivity;
import com.valtalix.anyscrn.utils.LiveDataUtil;
import com.valtalix.anyscrn.utils.RecordVideo;
import com.valtalix.anyscrn.utils.RecordedAudioToFileController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.EglBase;
import org.webrtc.JavaI420Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recording: the share screen's record button starts RecordService on the session's video
 * track and microphone samples, the notification stops it and one MP4 lands in the recordings
 * folder; then the service's start/stop rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Single thread for the audio controller. An empty task submitted to it and awaited proves
     * that every audio chunk queued earlier has been handled.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private VideoSource source;
    private VideoTrack track;

    @Before
    public void setUp() {
        App.rootEglBase = EglBase.create();
        // The factory can only be built after initialize(). The video source is created with
        // isScreencast set to true.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        source = factory.createVideoSource(true);
        track = factory.createVideoTrack("video", source);
        // The third test checks that RecordService.videoTrack is then this same object.
        RecordService.recordTrack.setValue(track);
        SignalingReceiver.recordAudio = new RecordedAudioToFileController(app, executor);
        // Registers an external directory and reports storage as mounted, so recordings() has a
        // media dir to list.
        ShadowEnvironment.addExternalDir("ext");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The share screen copies this size into the start intent, which the first test checks for
        // width 480; feed() allocates frames of the same 480 by 852.
        MainActivity.videoWidth = 480;
        MainActivity.videoHeight = 852;
        // Emptying the folder lets each test take recordings()[0] as its own temp file and count
        // exactly one MP4 at the end. listFiles() returns null while the folder does not exist,
        // hence the null check.
        File[] left = recordings();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
    }

    @After
    public void tearDown() {
        RecordService.recordTrack.setValue(null);
        SignalingReceiver.recordAudio = null;
        executor.shutdownNow();
    }

    /** One 10 ms chunk of the microphone and one captured screen frame, as a session delivers. */
    private void feed() {
        // 960 bytes of 16-bit mono is 480 samples, and 480 / 48000 Hz = 10 ms.
        SignalingReceiver.recordAudio.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(
                AudioFormat.ENCODING_PCM_16BIT, 1, 48000, new byte[960]));
        // Frames enter through the capturer observer, the same entry point a screen capturer uses.
        // The timestamp comes from nanoTime because VideoFrame timestamps are in nanoseconds.
        source.getCapturerObserver().onFrameCaptured(
                new VideoFrame(JavaI420Buffer.allocate(480, 852), 0, System.nanoTime()));
    }

    private File[] recordings() {
        // Index 0 is the primary external media dir registered in setUp.
        return new File(app.getExternalMediaDirs()[0], RecordVideo.FOLDER_NAME).listFiles();
    }

    @Test
    public void recordButtonRecordsUntilNotificationStopsAndSavesOneMp4() throws Exception {
        ActivityController<ActivityShareScreen> screen = Robolectric.buildActivity(ActivityShareScreen.class).setup();
        Button recordButton = screen.get().findViewById(R.id.recordButton);
        // The click flips the label and asks to start RecordService. Robolectric only records that
        // intent, so the service is built by hand below from the same intent.
        recordButton.performClick();
        assertEquals("Stop Recording", recordButton.getText().toString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(480, start.getIntExtra("width", 0));

        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class, start)
                .create().startCommand(0, 1);
        RecordService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recording Video", notification.extras.getString(Notification.EXTRA_TITLE));

        // setUp emptied the folder, so the only file present while recording is the temp file.
        File temp = recordings()[0];
        assertTrue(temp.getName().endsWith("_temp.mp4"));
        // Encoding runs on other threads, so each poll feeds one more chunk and frame until both
        // the video temp file and the audio file are non-empty.
        waitFor("video and audio written", () -> {
            feed();
            return temp.length() > 0 && SignalingReceiver.recordAudio.getRecordedPath() != null
                    && new File(SignalingReceiver.recordAudio.getRecordedPath()).length() > 0;
        });
        byte[] adts = new byte[2];
        try (FileInputStream in = new FileInputStream(SignalingReceiver.recordAudio.getRecordedPath())) {
            in.read(adts);
        }
        // 0xFF 0xF1 opens an ADTS header for MPEG-4 AAC without CRC, the framing that AACTrackImpl
        // parses further down.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xF1}, adts);

        // Tapping the notification sends its STOP intent; the encoder finishes the temp file.
        ExecutorService encoder = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service.recordVideo, "recording"), "executor");
        // The stop intent is taken from the notification's PendingIntent, so the test sends
        // exactly what a tap would. The encoder executor read above is the only handle on when the
        // video side has finished.
        Intent stop = shadowOf(notification.contentIntent).getSavedIntent();
        // Stopping still returns START_STICKY; in the third test only the null intent returns
        // START_NOT_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(stop, 0, 2));
        waitFor("encoder released", encoder::isTerminated);
        // Sizes are taken after the encoder terminates. One more feed() and a drained audio
        // executor must leave both files unchanged, showing that stop detached both the video and
        // the audio paths.
        long videoBytes = temp.length();
        String audio = SignalingReceiver.recordAudio.getRecordedPath();
        long audioBytes = new File(audio).length();
        feed();
        // The empty task completes only after every chunk queued before it, so the audio size
        // check is not racing the executor.
        executor.submit(() -> { }).get();
        assertEquals(videoBytes, temp.length());
        assertEquals(audioBytes, new File(audio).length());

        // Robolectric's MediaMuxer writes raw samples: put a real MP4 in its place, as a device's
        // muxer writes, before the delayed mux runs.
        try (FileChannel out = new FileOutputStream(temp).getChannel()) {
            // A movie holding the single AAC track read from the ADTS file is written over the
            // temp video file.
            Movie movie = new Movie();
            AACTrackImpl aac = new AACTrackImpl(new FileDataSourceImpl(audio));
            movie.addTrack(aac);
            new DefaultMp4Builder().build(movie).writeContainer(out);
            aac.close();
        }
        // 2000 ms of looper time lets the delayed mux run; the following idle() runs whatever the
        // mux posts back, such as the toast and the button update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = recordings();
        // One file remains, named only by digits; the assertion below shows the separate audio
        // file was removed as well.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d+\\.mp4") && files[0].length() > 0);
        assertFalse(new File(audio).exists());
        assertEquals("Recording saved!", ShadowToast.getTextOfLatestToast());
        // The shared LiveData ends at FALSE, and the same button clicked at the start is back to
        // its start label and enabled.
        assertEquals(Boolean.FALSE, LiveDataUtil.getInstance().getMutableLiveData().getValue());
        assertEquals("Start Recording", recordButton.getText().toString());
        assertTrue(recordButton.isEnabled());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        controller.destroy();
        screen.destroy();
    }

    @Test
    public void startWithoutActionRecordsAndAFailedMuxIsReported() throws Exception {
        // The intent has no action, only width and height, and is still treated as a start.
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class,
                new Intent(app, RecordService.class).putExtra("width", 480).putExtra("height", 852)).create().startCommand(0, 1);
        RecordService service = controller.get();
        assertEquals("Recording Video", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        File temp = recordings()[0];
        waitFor("video written", () -> {
            feed();
            return temp.length() > 0;
        });
        ExecutorService encoder = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service.recordVideo, "recording"), "executor");
        // A STOP built by hand here, rather than the notification's intent.
        service.onStartCommand(new Intent(app, RecordService.class).setAction("STOP"), 0, 2);
        waitFor("encoder released", encoder::isTerminated);

        // Robolectric's muxer leaves no MP4 behind, so the delayed mux fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        shadowOf(Looper.getMainLooper()).idle();
        // Because the temp file cannot be parsed, the failure path shows the generic toast, and
        // the service still stops itself.
        assertEquals("Something went wrong, Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void startWithoutWidthRecordsNothingNullIntentIsNotStickyIdleStopEndsService() {
        // Checked before any service exists: the value already equals the track set through
        // recordTrack in setUp.
        assertSame(track, RecordService.videoTrack);
        // Built without a start command, so each onStartCommand below is called directly with its
        // own start id.
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        Intent noWidth = new Intent(app, RecordService.class).setAction("START").putExtra("height", 852);
        // A START without a width extra returns sticky but starts nothing: no recorder, no
        // foreground notification and no file.
        assertEquals(Service.START_STICKY, service.onStartCommand(noWidth, 0, 1));
        assertNull(service.recordVideo);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(recordings() == null || recordings().length == 0);

        // A null intent, which the system passes when it restarts a sticky service, gives
        // START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));

        // STOP ends the service even though nothing was recording.
        assertEquals(Service.START_STICKY,
                service.onStartCommand(new Intent(app, RecordService.class).setAction("STOP"), 0, 3));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
