// Stand-in for the WebRTC Android library: an EGL context holder (no GL here, only a shared handle).
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        // Nothing is held outside the Java heap.
    }
}
