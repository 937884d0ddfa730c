/*
 * Drives the recorder under Robolectric by switching the shadow external storage state, feeding it
 * sample buffers through the WebRTC record callback and calling encodeAAC directly, then checks
 * getRecordedPath and the file's length on disk. The controller is given a single-thread executor,
 * and the samples helper waits on that executor before any assertion runs. JUnit builds a fresh
 * test instance per test, so each test gets its own controller and executor.
 */
package com.valtalix.anyscrn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The recording audio file's rules: no storage or no start means no file, only 16-bit samples
 * count, the size cap and stop() close it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedAudioToFileControllerTest {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final RecordedAudioToFileController controller =
            new RecordedAudioToFileController(RuntimeEnvironment.getApplication(), executor);

    /**
     * shutdownNow stops the executor's thread so it does not outlive the test.
     */
    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    private void samples(int format) throws Exception {
        // One mono 48000 Hz buffer of 960 zero bytes; only the format argument varies between
        // calls.
        controller.onWebRtcAudioRecordSamplesReady(
                new JavaAudioDeviceModule.AudioSamples(format, 1, 48000, new byte[960]));
        // An empty task awaited with get() can only finish after every task queued earlier on the
        // single thread, so whatever the controller queued has run before the asserts.
        executor.submit(() -> { }).get();
    }

    @Test
    public void samplesAreDroppedUntilStartedOnMountedStorageAndOnlyWhen16Bit() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage without start() still leaves no path.
        samples(AudioFormat.ENCODING_PCM_16BIT);
        assertNull(controller.getRecordedPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // start() reports false while storage is unmounted, and samples after it still leave no
        // path.
        assertFalse(controller.start());
        samples(AudioFormat.ENCODING_PCM_16BIT);
        assertNull(controller.getRecordedPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(controller.start());
        // After a successful start, float samples leave no path, and the following 16-bit call
        // creates the file, named from the buffer's 16 bits, 48000 Hz and mono.
        samples(AudioFormat.ENCODING_PCM_FLOAT);
        assertNull(controller.getRecordedPath());
        samples(AudioFormat.ENCODING_PCM_16BIT);
        assertTrue(controller.getRecordedPath().endsWith("recorded_audio_16bits_48000Hz_mono.aac"));
        assertTrue(new File(controller.getRecordedPath()).exists());
    }

    @Test
    public void chunksStopAtTheSizeCapAndAfterStop() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(controller.start());
        samples(AudioFormat.ENCODING_PCM_16BIT);
        File file = new File(controller.getRecordedPath());
        // The size after the first 16-bit buffer is the baseline for the checks below.
        long length = file.length();

        // The cap is checked before adding: the chunk at 58348700 bytes is written, later ones not.
        ReflectionHelpers.setField(controller, "fileSizeInBytes", 58348700L);
        controller.encodeAAC(new byte[500]);
        // The length is read right after the call on the test thread, so encodeAAC writes the 500
        // bytes directly, without going through the executor.
        assertEquals(length + 500, file.length());
        controller.encodeAAC(new byte[500]);
        assertEquals(length + 500, file.length());

        // The cap has already been reached, and after stop() the length still stays at the
        // baseline plus 500.
        controller.stop();
        controller.encodeAAC(new byte[500]);
        assertEquals(length + 500, file.length());
    }
}
