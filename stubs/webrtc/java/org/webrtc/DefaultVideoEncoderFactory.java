// Stand-in for the WebRTC Android library: the default encoder factory (VP8, VP9, H.264 names only).
package org.webrtc;

import java.util.HashMap;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final boolean enableH264HighProfile;

    /**
     * The EGL context and Intel VP8 flag are ignored; the library uses them for hardware encoders.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        HashMap<String, String> h264 = new HashMap<>();
        h264.put("profile-level-id", enableH264HighProfile ? "640c1f" : "42e01f");
        return new VideoCodecInfo[]{new VideoCodecInfo("VP8", new HashMap<>()),
                new VideoCodecInfo("VP9", new HashMap<>()), new VideoCodecInfo("H264", h264)};
    }
}
