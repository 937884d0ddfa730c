// Stand-in for the WebRTC Android library: an audio track (local, or named by the remote SDP).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
