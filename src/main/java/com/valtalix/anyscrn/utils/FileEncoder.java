package com.valtalix.anyscrn.utils;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.webrtc.EglBase;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video sink that encodes the frames of a track to H.264 and writes them into an MP4 at path.
 * Frames are copied as YUV into the encoder's input (no input surface, so the EGL context is not
 * needed); encoding and muxing run on one background thread so the capture thread never waits.
 * A frame larger than width x height is cropped, a smaller one leaves the rest black.
 */
public class FileEncoder implements VideoSink {
    private static final String TAG = "FileEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final long TIMEOUT_US = 10000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final int width;
    private final int height;
    private int trackIndex = -1;
    private boolean muxerStarted;
    private int framesWritten;
    private long firstTimestampNs = -1;
    private long lastPresentationUs;
    private volatile boolean released;

    public FileEncoder(String path, EglBase.Context sharedContext, int width, int height) throws IOException {
        // Encoders need even dimensions.
        this.width = width & ~1;
        this.height = height & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (released) {
            return;
        }
        frame.retain();
        executor.execute(() -> {
            try {
                encode(frame);
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(TAG, "encode failed: " + e);
            } finally {
                frame.release();
            }
        });
    }

    private void encode(VideoFrame frame) {
        drain(false);
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            Log.w(TAG, "No input buffer, frame dropped");
            return;
        }
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            int w = i420.getWidth(), h = i420.getHeight();
            int size = width * height * 3 / 2;
            Image image = codec.getInputImage(index);
            if (image != null) {
                // The codec's own layout (planar or semi-planar), described by the planes' strides.
                Image.Plane[] planes = image.getPlanes();
                copyPlane(i420.getDataY(), i420.getStrideY(), w, h, planes[0].getBuffer(), 0,
                        planes[0].getRowStride(), planes[0].getPixelStride(), width, height);
                copyPlane(i420.getDataU(), i420.getStrideU(), w / 2, h / 2, planes[1].getBuffer(), 0,
                        planes[1].getRowStride(), planes[1].getPixelStride(), width / 2, height / 2);
                copyPlane(i420.getDataV(), i420.getStrideV(), w / 2, h / 2, planes[2].getBuffer(), 0,
                        planes[2].getRowStride(), planes[2].getPixelStride(), width / 2, height / 2);
            } else {
                // No image view of the buffer: write I420 (Y, then U, then V) as far as it fits.
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                int chroma = width * height / 4;
                copyPlane(i420.getDataY(), i420.getStrideY(), w, h, input, 0, width, 1, width, height);
                copyPlane(i420.getDataU(), i420.getStrideU(), w / 2, h / 2, input, width * height,
                        width / 2, 1, width / 2, height / 2);
                copyPlane(i420.getDataV(), i420.getStrideV(), w / 2, h / 2, input, width * height + chroma,
                        width / 2, 1, width / 2, height / 2);
                size = Math.min(size, input.capacity());
            }
            if (firstTimestampNs < 0) {
                firstTimestampNs = frame.getTimestampNs();
            }
            lastPresentationUs = Math.max(0, (frame.getTimestampNs() - firstTimestampNs) / 1000);
            codec.queueInputBuffer(index, 0, size, lastPresentationUs, 0);
        } finally {
            i420.release();
        }
        drain(false);
    }

    /**
     * Copies the top-left min(srcWidth, width) x min(srcHeight, height) pixels of one plane to dst,
     * starting at offset with the given row and pixel strides; stops at dst's limit.
     */
    private static void copyPlane(ByteBuffer src, int srcStride, int srcWidth, int srcHeight, ByteBuffer dst,
                                  int offset, int rowStride, int pixelStride, int width, int height) {
        int base = src.position();
        int rows = Math.min(srcHeight, height), cols = Math.min(srcWidth, width);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int at = offset + r * rowStride + c * pixelStride;
                if (at >= dst.limit()) {
                    return;
                }
                dst.put(at, src.get(base + r * srcStride + c));
            }
        }
    }

    /**
     * Moves every encoded buffer that is ready into the muxer; at the end of the stream it waits
     * (a bounded time) for the codec's end-of-stream buffer.
     */
    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                startMuxer();
            } else if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                    // Some codecs never announce a format change: the track is added on first output.
                    startMuxer();
                    ByteBuffer output = codec.getOutputBuffer(index);
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                    framesWritten++;
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void startMuxer() {
        if (!muxerStarted) {
            trackIndex = muxer.addTrack(codec.getOutputFormat());
            muxer.start();
            muxerStarted = true;
        }
    }

    /**
     * Ends the stream after the frames already taken, finishes the file and reports on the main
     * thread whether any frame was written. No frames are taken after this call.
     */
    public void release(RecordVideo.OnMuxerFinishCallback callback) {
        released = true;
        executor.execute(() -> {
            boolean written = false;
            try {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    codec.queueInputBuffer(index, 0, 0, lastPresentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                drain(true);
                codec.stop();
                if (muxerStarted) {
                    muxer.stop();
                }
                written = framesWritten > 0;
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(TAG, "release failed: " + e);
            } finally {
                codec.release();
                muxer.release();
            }
            boolean result = written;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMuxerFinished(result));
        });
        executor.shutdown();
    }
}
