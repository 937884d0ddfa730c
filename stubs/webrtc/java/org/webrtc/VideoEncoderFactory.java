// Stand-in for the WebRTC Android library: lists the video codecs an encoder factory handles.
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
