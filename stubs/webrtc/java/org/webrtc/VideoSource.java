// Stand-in for the WebRTC Android library: a video source feeding every track made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks)
                track.onFrame(frame);
        }
    };

    VideoSource() {
    }

    /** Stops feeding the tracks made from this source. */
    public void dispose() {
        tracks.clear();
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
