// Stand-in for the WebRTC Android library: screen capturer producing blank frames at the asked size/rate.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private CapturerObserver capturerObserver;
    private volatile Thread thread;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        // No projection is needed: the frames are blank.
    }

    /**
     * The helper and context are ignored in this stub, whereas the library captures the projected
     * screen through the helper's texture.
     */
    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (thread != null)
            return;
        CapturerObserver observer = capturerObserver;
        long periodNs = 1_000_000_000L / Math.max(1, framerate);
        thread = new Thread(() -> {
            // Every frame reuses this one buffer of the asked size, so it never shows screen
            // content.
            JavaI420Buffer blank = JavaI420Buffer.allocate(width, height);
            observer.onCapturerStarted(true);
            long next = System.nanoTime();
            while (thread == Thread.currentThread()) {
                VideoFrame frame = new VideoFrame(blank, 0, System.nanoTime());
                observer.onFrameCaptured(frame);
                next += periodNs;
                long waitNs = next - System.nanoTime();
                try {
                    if (waitNs > 0)
                        Thread.sleep(waitNs / 1_000_000, (int) (waitNs % 1_000_000));
                } catch (InterruptedException e) {
                    break;
                }
            }
            observer.onCapturerStopped();
        }, "ScreenCapturer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stopCapture() throws InterruptedException {
        Thread running;
        synchronized (this) {
            running = thread;
            thread = null;
        }
        if (running != null) {
            running.interrupt();
            running.join();
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
