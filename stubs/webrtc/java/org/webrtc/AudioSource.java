// Stand-in for the WebRTC Android library: the microphone source of local audio tracks.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    /** The stand-in's source holds nothing to free. */
    public void dispose() {
    }
}
