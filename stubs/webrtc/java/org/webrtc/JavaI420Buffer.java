// Stand-in for the WebRTC Android library: an I420 frame buffer held in Java byte buffers.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width, height;
    private final ByteBuffer dataY, dataU, dataV;
    private final AtomicInteger refCount = new AtomicInteger(1);

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
    }

    /** A blank (black) buffer: Y planes zero, chroma planes 128. */
    public static JavaI420Buffer allocate(int width, int height) {
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        byte[] u = new byte[chroma];
        Arrays.fill(u, (byte) 128);
        return new JavaI420Buffer(width, height, ByteBuffer.wrap(new byte[width * height]),
                ByteBuffer.wrap(u), ByteBuffer.wrap(u.clone()));
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    // Each call hands out an independent view, so readers do not move each other's position.
    @Override public ByteBuffer getDataY() { return dataY.duplicate(); }
    @Override public ByteBuffer getDataU() { return dataU.duplicate(); }
    @Override public ByteBuffer getDataV() { return dataV.duplicate(); }
    @Override public int getStrideY() { return width; }
    @Override public int getStrideU() { return (width + 1) / 2; }
    @Override public int getStrideV() { return (width + 1) / 2; }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override public void retain() { refCount.incrementAndGet(); }
    @Override public void release() { refCount.decrementAndGet(); }
}
