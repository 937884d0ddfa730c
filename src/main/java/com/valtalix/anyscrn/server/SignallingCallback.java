/*
 * Receives events from SignallingConnectivity: readiness, offers, answers and ICE candidates with
 * the sender's socket id, remote hang-ups, connection actions, join requests and busy notices.
 */
package com.valtalix.anyscrn.server;

import org.json.JSONObject;

public interface SignallingCallback {
    void onReady(String socketId);

    void onOfferReceived(JSONObject data, String socketId);

    void onAnswerReceived(JSONObject data, String socketId);

    void onIceCandidateReceived(JSONObject data, String socketId);

    void onRemoteHangUp();

    void onConnectionAction(String action);

    void onRequestJoin(String action,String socketId);

    void isOnAnotherCall();


}
