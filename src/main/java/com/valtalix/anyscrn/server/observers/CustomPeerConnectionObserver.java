/*
 * Logging base for WebRTC peer connection callbacks: each override here writes the event and its
 * argument to the debug log under the tag given at construction, and does nothing else. Subclasses
 * pass their own tag, override only the callbacks they act on and inherit the logging for the
 * rest; calling super from an override keeps the log line.
 */
package com.valtalix.anyscrn.server.observers;

import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Logs every peer connection event under the given tag; subclasses override what they handle.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {
    /**
     * Fixed per instance, so every event of one connection's observer shows up under the same log
     * tag.
     */
    private final String logTag;

    public CustomPeerConnectionObserver(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Only logs: the candidate goes nowhere unless a subclass overrides this to hand it to the
        // remote side.
        Log.d(logTag, "onIceCandidate: " + iceCandidate);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d(logTag, "onIceConnectionChange: " + iceConnectionState);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        Log.d(logTag, "onConnectionChange: " + newState);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(logTag, "onAddStream: " + mediaStream);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Log.d(logTag, "onDataChannel: " + dataChannel);
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.d(logTag, "onRenegotiationNeeded");
    }
}
