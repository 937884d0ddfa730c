// Stand-in for the WebRTC Android library: a source of video frames (camera, screen).
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
