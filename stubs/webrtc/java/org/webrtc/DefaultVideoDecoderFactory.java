// Stand-in for the WebRTC Android library: the default decoder factory (VP8, VP9, H.264 names only).
package org.webrtc;

import java.util.HashMap;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[]{
                new VideoCodecInfo("VP8", new HashMap<>()),
                new VideoCodecInfo("VP9", new HashMap<>()),
                new VideoCodecInfo("H264", new HashMap<>())
        };
    }
}
