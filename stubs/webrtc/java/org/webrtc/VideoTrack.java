// Stand-in for the WebRTC Android library: a video track that hands frames to its sinks and the link.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private JavaI420Buffer blank;

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        if (!sinks.contains(sink))
            sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void onFrame(VideoFrame frame) {
        if (!enabled())
            return;
        for (VideoSink sink : sinks)
            sink.onFrame(frame);
        PeerConnection.forward(this, frame);
    }

    /** A frame announced by the remote side: a blank frame of that size reaches the sinks. */
    void onRemoteFrame(int width, int height, int rotation, long timestampNs) {
        if (blank == null || blank.getWidth() != width || blank.getHeight() != height)
            blank = JavaI420Buffer.allocate(width, height);
        VideoFrame frame = new VideoFrame(blank, rotation, timestampNs);
        onFrame(frame);
    }
}
