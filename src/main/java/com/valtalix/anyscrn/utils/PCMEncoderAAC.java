package com.valtalix.anyscrn.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes mono 16-bit PCM to AAC LC with MediaCodec. Each encoded frame goes to the listener with
 * a 7-byte ADTS header in front, so the frames written one after another form a plain .aac stream.
 * encodeData must be called from one thread at a time.
 */
public class PCMEncoderAAC {
    private static final String TAG = "PCMEncoderAAC";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BIT_RATE = 64000;
    private static final int CHANNEL_COUNT = 1;
    private static final long TIMEOUT_US = 10000;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private final int sampleRate;
    private final EncoderListener listener;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec codec;
    private long samplesQueued;

    public PCMEncoderAAC(int sampleRate, EncoderListener listener) {
        this.sampleRate = sampleRate;
        this.listener = listener;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "AAC encoder unavailable: " + e);
            codec = null;
        }
    }

    /**
     * Queues the PCM (split over several input buffers when it does not fit in one) and hands
     * every encoded frame that is ready to the listener.
     */
    public void encodeData(byte[] pcm) {
        if (codec == null) {
            return;
        }
        int offset = 0;
        while (offset < pcm.length) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // No free input: the rest of this chunk is dropped rather than blocking the caller.
                Log.w(TAG, "No input buffer, dropped " + (pcm.length - offset) + " bytes");
                break;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), pcm.length - offset);
            input.put(pcm, offset, size);
            codec.queueInputBuffer(index, 0, size, samplesQueued * 1000000L / sampleRate, 0);
            samplesQueued += size / 2;
            offset += size;
            drain();
        }
    }

    private void drain() {
        int index;
        while ((index = codec.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index < 0) {
                continue; // format or buffer change
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                byte[] frame = new byte[bufferInfo.size + 7];
                addAdtsHeader(frame);
                output.position(bufferInfo.offset);
                output.get(frame, 7, bufferInfo.size);
                listener.encodeAAC(frame);
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    /**
     * Writes the ADTS header for one frame of frame.length bytes (header included): MPEG-4, no CRC,
     * AAC LC, this sample rate, one channel.
     */
    private void addAdtsHeader(byte[] frame) {
        int profile = 2; // AAC LC
        int freqIndex = 4; // 44100 Hz unless the rate is in the table
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
                break;
            }
        }
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (((profile - 1) << 6) + (freqIndex << 2) + (CHANNEL_COUNT >> 2));
        frame[3] = (byte) (((CHANNEL_COUNT & 3) << 6) + (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }

    public interface EncoderListener {
        void encodeAAC(byte[] aacByteOut);
    }
}
