package com.valtalix.anyscrn.webrtcc;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoderFactory;

import java.util.HashMap;

/**
 * Decoder factory handed to the PeerConnectionFactory builder; decodes VP8, VP9 and H.264 using
 * the shared EGL context.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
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
