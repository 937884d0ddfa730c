package com.valtalix.anyscrn.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Receives recorded PCM samples from the WebRTC audio device module, encodes them to AAC on the
 * executor, and writes the encoder's output to a file in the app cache directory.
 */
public class RecordedAudioToFileController implements JavaAudioDeviceModule.SamplesReadyCallback, PCMEncoderAAC.EncoderListener {
    private static final String TAG = "RecordedAudioToFile";
    // Stop writing to the file once it has reached this size.
    private static final long MAX_FILE_SIZE_IN_BYTES = 58348800L;

    /**
     * Guards isRunning, the stream opening and closing, and the size counter between start(),
     * stop() and the sample callback.
     */
    private final Object lock = new Object();
    private final ExecutorService executor;
    private Context context;
    private PCMEncoderAAC pcmEncoderAAC;
    private OutputStream rawAudioFileOutputStream;
    private String recordedPath;

    private boolean isRunning;
    private long fileSizeInBytes;

    public RecordedAudioToFileController(Context context, ExecutorService executor) {
        Log.d(TAG, "ctor");
        this.executor = executor;
        this.context = context;
    }

    /**
     * Returns false and leaves recording off when external storage is not mounted. No file is
     * opened here; that waits for the first sample callback.
     */
    public boolean start() {
        Log.d(TAG, "start");
        if (!isExternalStorageWritable()) {
            Log.e(TAG, "Writing to external media is not possible");
            return false;
        }
        synchronized (lock) {
            isRunning = true;
        }
        return true;
    }

    /**
     * Nulling the stream makes the first callback after the next start() open the file again.
     * FileOutputStream truncates it, so a recording with the same rate and channel layout
     * overwrites the earlier one.
     */
    public void stop() {
        Log.d(TAG, "stop");
        synchronized (lock) {
            isRunning = false;
            if (rawAudioFileOutputStream != null) {
                try {
                    Log.e("encoder", "closed");
                    rawAudioFileOutputStream.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e(TAG, "Failed to close file with saved input audio: " + e);
                }
                rawAudioFileOutputStream = null;
            }
            fileSizeInBytes = 0;
        }
    }

    // Checks if external storage is mounted and writable.
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Example: 48000 Hz with 2 channels gives recorded_audio_16bits_48000Hz_stereo.aac; any count
     * other than 1 is named stereo. If opening fails the stream stays null and the next callback
     * tries again.
     */
    private void openRawAudioOutputFile(int sampleRate, int channelCount) {
        recordedPath = context.getCacheDir().getPath() + File.separator
                + "recorded_audio_16bits_" + String.valueOf(sampleRate) + "Hz"
                + ((channelCount == 1) ? "_mono" : "_stereo") + ".aac";
        final File file = new File(recordedPath);
        pcmEncoderAAC = new PCMEncoderAAC(sampleRate, this);
        try {
            rawAudioFileOutputStream = new FileOutputStream(file);
            Log.e("storagePath", file.getPath());
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to open audio output file: " + e.getMessage());
        }
        Log.d(TAG, "Opened file for recording: " + recordedPath);
    }

    // Called when new audio samples are ready.
    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        // The native audio layer on Android should use 16-bit PCM format.
        if (samples.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) {
            Log.e(TAG, "Invalid audio format");
            return;
        }
        synchronized (lock) {
            // Abort early if stop() has been called.
            if (!isRunning) {
                return;
            }
            // Open a new file for the first callback only since it allows us to add audio parameters to
            // the file name.
            if (rawAudioFileOutputStream == null) {
                openRawAudioOutputFile(samples.getSampleRate(), samples.getChannelCount());
                fileSizeInBytes = 0;
            }
        }
        // Encode the recorded 16-bit PCM audio to AAC; the encoded data is written in encodeAAC().
        executor.execute(() -> {
            // Checked on the executor, so samples queued before stop() are dropped once the stream
            // has been nulled.
            if (rawAudioFileOutputStream != null) {
                pcmEncoderAAC.encodeData(samples.getData());
            }
        });
    }

    public String getRecordedPath() {
        return recordedPath;
    }

    public void setRecordedPath(String recordedPath) {
        this.recordedPath = recordedPath;
    }

    @Override
    public void encodeAAC(byte[] aacByteOut) {
        try {
            // Holds the lock so a concurrent stop() can neither close the stream nor reset the
            // size count between the check and the write.
            synchronized (lock) {
                OutputStream outputStream = rawAudioFileOutputStream;
                if (outputStream != null) {
                    // The cap is checked before adding, so the last chunk can pass it: at 58348700
                    // bytes a 500-byte chunk is still written, giving 58349200. Every later chunk is
                    // dropped without error.
                    if (fileSizeInBytes < MAX_FILE_SIZE_IN_BYTES) {
                        fileSizeInBytes += aacByteOut.length;
                        outputStream.write(aacByteOut);
                    }
                }
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
