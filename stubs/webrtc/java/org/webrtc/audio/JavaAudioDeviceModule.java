// Stand-in for the WebRTC Android library: audio device delivering silent 10 ms PCM while linked.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.util.HashSet;
import java.util.Set;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private static final int SAMPLE_RATE = 48000, CHANNELS = 1, CHUNK_MS = 10;

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final int audioFormat, channelCount, sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private SamplesReadyCallback samplesReadyCallback;
        private int audioSource;

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        /**
         * The chosen source is kept on the builder but never reaches the module; the library
         * records from it.
         */
        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        /**
         * Error callbacks are dropped, so no recording or playback error is ever reported, unlike
         * the library.
         */
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(samplesReadyCallback);
        }
    }

    private final SamplesReadyCallback samplesReadyCallback;
    private final Set<Object> users = new HashSet<>();
    private Thread recorder;

    private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback) {
        this.samplesReadyCallback = samplesReadyCallback;
    }

    /** Releases the caller's handle only; a factory holding the module keeps using it. */
    @Override
    public void release() {
    }

    /** Starts (or keeps) recording for one user, e.g. a linked peer connection. */
    public synchronized void startRecording(Object user) {
        users.add(user);
        if (recorder == null) {
            recorder = new Thread(this::record, "AudioRecord");
            recorder.setDaemon(true);
            recorder.start();
        }
    }

    public synchronized void stopRecording(Object user) {
        users.remove(user);
    }

    private void record() {
        long periodNs = CHUNK_MS * 1_000_000L, next = System.nanoTime();
        // Each 10 ms chunk is 48000 / 1000 * 10 * 1 * 2 = 960 bytes, all zero: silence instead of
        // the microphone samples the library reads.
        int bytes = SAMPLE_RATE / 1000 * CHUNK_MS * CHANNELS * 2;
        while (true) {
            synchronized (this) {
                if (users.isEmpty()) {
                    recorder = null;
                    return;
                }
            }
            if (samplesReadyCallback != null)
                samplesReadyCallback.onWebRtcAudioRecordSamplesReady(
                        new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, CHANNELS, SAMPLE_RATE, new byte[bytes]));
            next += periodNs;
            long waitNs = next - System.nanoTime();
            try {
                if (waitNs > 0)
                    Thread.sleep(waitNs / 1_000_000, (int) (waitNs % 1_000_000));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
