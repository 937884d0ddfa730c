// Stand-in for the WebRTC Android library: the capture texture helper (nothing to hold without GL).
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
        // Nothing is held outside the Java heap.
    }
}
