/*
 * Logging base for SDP create and set results: successes go to the debug log and failures to the
 * error log, under the constructor's tag. Subclasses override the results they act on.
 */
package com.valtalix.anyscrn.server.observers;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Logs every SDP result under the given tag; subclasses override what they handle.
 */
public class CustomSdpObserver implements SdpObserver {
    private final String logTag;

    public CustomSdpObserver(String logTag) {
        this.logTag = logTag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(logTag, "onCreateSuccess: " + sessionDescription);
    }

    @Override
    public void onSetSuccess() {
        Log.d(logTag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        // The failure string is the only error detail WebRTC passes; here nothing reacts to it
        // beyond the log line.
        Log.e(logTag, "onCreateFailure: " + s);
    }

    @Override
    public void onSetFailure(String s) {
        Log.e(logTag, "onSetFailure: " + s);
    }
}
