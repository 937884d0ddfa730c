// Stand-in for the WebRTC Android library: an audio device module handle.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
