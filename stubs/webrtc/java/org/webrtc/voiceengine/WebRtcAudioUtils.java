// Stand-in for the WebRTC Android library: audio effect switches (both effects offered; flags kept).
package org.webrtc.voiceengine;

public final class WebRtcAudioUtils {
    private static boolean useWebRtcBasedAcousticEchoCanceler, useWebRtcBasedNoiseSuppressor;

    private WebRtcAudioUtils() {
    }

    public static boolean isAcousticEchoCancelerSupported() {
        return true;
    }

    public static boolean isNoiseSuppressorSupported() {
        return true;
    }

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        useWebRtcBasedAcousticEchoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        useWebRtcBasedNoiseSuppressor = enable;
    }
}
