// Stand-in for the WebRTC Android library: lists the video codecs a decoder factory handles.
package org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
