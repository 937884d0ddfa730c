/*
 * Wraps a Socket.IO client for signalling between peers. connect builds the socket over an OkHttp
 * client, opens it and registers listeners that turn server events into SignallingCallback calls.
 * The outgoing methods emit events for joining rooms, verifying, connection actions, and relaying
 * SDP and ICE candidates to a target socket id through the broadcast event. The static ROOM_NAME
 * map, shared by all instances, maps session keys to room ids: createOrJoin fills it, a remote
 * disconnect for a room removes that room's entries, and close empties it. connect must run before
 * any emitting method, since they all use socket.
 */
package com.valtalix.anyscrn.server;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valtalix.anyscrn.server.receiver.SignalingReceiver;
import com.valtalix.anyscrn.utils.Constant;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignallingConnectivity {

    /**
     * Static, so every instance reads and writes the same session-key to room-id entries.
     */
    public static ArrayMap<String, String> ROOM_NAME = new ArrayMap<>();
    private final String TAG = "SIGNALLING_CONNECTION";
    /**
     * Event names exchanged with the signalling server; DISCONNECT uses the custom name
     * socket_disconnect.
     */
    private static final String CONNECTION_ACTIONS = "CONNECTION_ACTIONS";
    private static final String IS_ON_ANOTHER_CALL = "IS_ON_ANOTHER_CALL";
    private static final String CREATE_JOIN = "create or join";
    private static final String VERIFY = "verify";
    private static final String JOINED = "joined";
    private static final String FULL = "full";
    private static final String READY = "ready";
    private static final String JOIN_ROOM = "join_room";
    private static final String BROADCAST = "broadcast";
    private static final String DISCONNECT = "socket_disconnect";
    private static final String LOG = "log";
    private static final String DELETE_SOCKET = "disconnect";
    private IO.Options opts;
    private Socket socket;
    private SignallingCallback callback;
    private final String socketUrl = Constant.BASE_URL;

    public SignallingConnectivity(SignallingCallback callback) {
        this.callback = callback;
    }

    /**
     * Each session key keeps at most one room id; a repeated key replaces the earlier room id.
     */
    public static void setRoomMap(String id, String sessionKey) {
        if (ROOM_NAME.containsKey(sessionKey)) {
            ROOM_NAME.remove(sessionKey);
            ROOM_NAME.put(sessionKey, id);
        } else {
            ROOM_NAME.put(sessionKey, id);
        }
    }

    /**
     * Builds a new OkHttpClient and installs it both as the library default and on this socket's
     * options, then creates the socket for Constant.BASE_URL without opening it. A
     * URISyntaxException is printed and recorded to Crashlytics.
     */
    private void socketConfig() {
        try {
            // Uses the platform's default certificate and hostname verification
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);
            opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            Log.e("url", socketUrl);
            socket = IO.socket(socketUrl, opts);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each call builds a new socket through socketConfig, so the listeners below are registered on
     * that new socket only.
     */
    public void connect() {
        socketConfig();
        socket.connect();
        socket.on(IS_ON_ANOTHER_CALL, args -> {
            Log.e(IS_ON_ANOTHER_CALL, "hellooo[" + Arrays.toString(args) + "]");
            callback.isOnAnotherCall();
        });
        socket.on(JOINED, args -> {
            Log.e(JOINED, "hellooo[" + Arrays.toString(args) + "]");
        });
        socket.on(FULL, args -> {
            callback.isOnAnotherCall();
            Log.e(FULL, "hellooo[" + Arrays.toString(args) + "]");

        });
        // The first argument is passed on as the socket id for onReady.
        socket.on(READY, args -> {
            callback.onReady(args[0].toString());
        });
        // Payloads are dispatched on their type field, compared case-insensitively: offer, answer
        // or candidate, with args[1] passed as the sender's socket id. Other types, a missing or
        // empty type, and payloads that are not a JSONObject are ignored.
        socket.on(BROADCAST, args -> {
            Log.d(TAG, "message call() called with: args = [" + Arrays.toString(args) + "]");
            if (args[0] instanceof JSONObject) {
                try {
                    JSONObject data = (JSONObject) args[0];
                    if (data.has("type")) {
                        Log.e("data", data + "");
                        String type = data.getString("type");
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equalsIgnoreCase("offer")) {
                                callback.onOfferReceived(data, args[1].toString());

                            } else if (type.equalsIgnoreCase("answer")) {
                                callback.onAnswerReceived(data, args[1].toString());

                            } else if (type.equalsIgnoreCase("candidate")) {
                                callback.onIceCandidateReceived(data, args[1].toString());
                            }
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    Log.e(TAG, "");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        socket.on(LOG, args -> Log.d(TAG, "log call() called with: args = [" + Arrays.toString(args) + "]"));
        // args[0] is a room id; if any session key maps to it, the callback hears about the
        // hang-up once, and every entry with that room id is then removed.
        socket.on(DISCONNECT, args -> {
            try {
                if (ROOM_NAME.containsValue(args[0].toString())) {
                    Log.e(TAG, "HANG_UP____: call room ");
                    callback.onRemoteHangUp();
                    for (int i = 0; i < ROOM_NAME.size(); i++) {
                        // hang up current room
                        if (ROOM_NAME.valueAt(i).equals(args[0].toString())) {
                            ROOM_NAME.removeAt(i);
                            // Stepping i back after removeAt stops the entry that shifts into slot
                            // i from being skipped. With values [r1, r1], removing at 0 sets i to
                            // -1, the loop brings it back to 0, and the second r1 is checked.
                            i--;
                        }
                    }
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
        socket.on(CONNECTION_ACTIONS, args -> {
            Log.e("connection_action", args[0].toString());
            callback.onConnectionAction(args[0].toString());
        });
        // args[0] is the action and args[1] the requesting socket id.
        socket.on(JOIN_ROOM, args -> {
            try {
                callback.onRequestJoin(args[0].toString(), args[1].toString());
            } catch (NullPointerException e) {
                Log.e("error", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }


    /**
     * Both branches emit the same event; when the socket is down, the only difference is a connect
     * call first.
     */
    public void onConnectionActionChanged(String sessionKey, String action) {
        if (!socket.connected()) {
            socket.connect();
            socket.emit(CONNECTION_ACTIONS, sessionKey, action);
        } else {
            socket.emit(CONNECTION_ACTIONS, sessionKey, action);
        }
    }

    public void isOnAnotherCall(String sessionKey) {
        if (!socket.connected()) {
            socket.connect();
            socket.emit(IS_ON_ANOTHER_CALL, sessionKey);
        } else {
            socket.emit(IS_ON_ANOTHER_CALL, sessionKey);
            Log.e(TAG, "IS_ON_ANOTHER_CALL: " + sessionKey);
        }
    }

    /**
     * Records the room under the session key before emitting, so a later remote disconnect for
     * this room or close(sessionKey) can find it.
     */
    public void createOrJoin(String roomId, String sessionKey, String type) {
        setRoomMap(roomId, sessionKey);
        socket.emit(CREATE_JOIN, roomId, sessionKey, type);
    }

    public void verify(String uniqueKey) {
        socket.emit(VERIFY, uniqueKey);
    }

    public String getSocketID() {
        return socket.id();

    }

    /**
     * Serialises the description as type and sdp fields, with the type in its canonical form, for
     * example offer or answer. That is the shape the broadcast listener dispatches on at the
     * receiving end.
     */
    public void sendSDP(SessionDescription sdp, String socketID_A) {
        try {
            JSONObject offer = new JSONObject();
            offer.put("type", sdp.type.canonicalForm());
            offer.put("sdp", sdp.description);
            socket.emit(BROADCAST, socketID_A, offer);
            Log.e(TAG, "sendSDP: " + offer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * label carries the m-line index and id the media id; the type candidate routes the message to
     * onIceCandidateReceived on the receiving side.
     */
    public void sendIceCandidate(IceCandidate iceCandidate, String socketID_A) {
        try {
            JSONObject offer = new JSONObject();
            offer.put("type", "candidate");
            offer.put("label", iceCandidate.sdpMLineIndex);
            offer.put("id", iceCandidate.sdpMid);
            offer.put("candidate", iceCandidate.sdp);
            socket.emit(BROADCAST, socketID_A, offer);
            Log.e(TAG, "sendIceCandidate: " + offer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Acts only when connected and the key has a room: it emits socket_disconnect for
     * SignalingReceiver's unique id, then for the room id, and drops the key. The socket itself
     * stays open.
     */
    public void close(String sessionKey) {
        if (socket.connected()) {
            for (int i = 0; i < ROOM_NAME.size(); i++) {
                Log.e("HANG_UP____", "close: " + ROOM_NAME.keyAt(i));
            }

            if (ROOM_NAME.containsKey(sessionKey)) {
                deleteUniqueId(SignalingReceiver.uniqueId);
                socket.emit(DISCONNECT, ROOM_NAME.get(sessionKey));


                Log.e("HANG_UP____", "call: ");

                // remove current sessionKey
                ROOM_NAME.remove(sessionKey);

            }
        }
    }

    /**
     * Uses the same socket_disconnect event as a room hang-up, with the unique id as payload.
     */
    public void deleteUniqueId(String uniqueID) {
        Log.e("delete", "delete");
        socket.emit(DISCONNECT, uniqueID);
    }

    /**
     * Clears every room entry and then disconnects; a null or already disconnected socket leaves
     * ROOM_NAME as it is.
     */
    public void close() {
        if (socket != null)
            if (socket.connected()) {
                if (ROOM_NAME != null && ROOM_NAME.size() > 0)
                    ROOM_NAME.clear();
                socket.disconnect();
            }
    }
}
