/*
 * Exercises SignallingConnectivity against the server at Constant.BASE_URL, with a second
 * socket.io client opened by the test playing the remote peer. Each test starts from an emptied
 * static ROOM_NAME map. The connectivity's callback appends one string per event to calls, so the
 * assertions compare the exact sequence of dispatched events. Setup waits until both sockets hold
 * ids, because the emits address the connectivity's socket by id and the room names embed
 * other.id(). Teardown closes both sockets and empties the map again, since it is static and would
 * otherwise carry into later tests.
 */
package com.valtalix.anyscrn.server;

import static com.valtalix.anyscrn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.valtalix.anyscrn.utils.Constant;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SignallingConnectivity's room map (replacing, forgetting on a remote hang-up) and its dispatch of what the stub server relays, driven by a
 * second raw socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SignallingConnectivityTest {
    /**
     * Written from socket callback threads and read by the test thread inside waitFor, hence a
     * copy-on-write list. Each entry packs the event kind, the payload field and the sender id
     * into one string, so a single equality check covers all three.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private SignallingConnectivity connectivity;
    private Socket other;

    @Before
    public void connect() throws Exception {
        // ROOM_NAME is static, so entries left by an earlier test would throw off the size check
        // below.
        SignallingConnectivity.ROOM_NAME.clear();
        connectivity = new SignallingConnectivity(new SignallingCallback() {
            @Override
            public void onReady(String socketId) {
                calls.add("ready");
            }

            @Override
            public void onOfferReceived(JSONObject data, String socketId) {
                calls.add("offer " + data.optString("sdp") + " " + socketId);
            }

            @Override
            public void onAnswerReceived(JSONObject data, String socketId) {
                calls.add("answer " + data.optString("sdp") + " " + socketId);
            }

            @Override
            public void onIceCandidateReceived(JSONObject data, String socketId) {
                calls.add("candidate " + data.optString("candidate") + " " + socketId);
            }

            @Override
            public void onRemoteHangUp() {
                calls.add("hang up");
            }

            @Override
            public void onConnectionAction(String action) {
            }

            @Override
            public void onRequestJoin(String room, String socketId) {
            }

            @Override
            public void isOnAnotherCall() {
            }
        });
        connectivity.connect();
        IO.Options opts = new IO.Options();
        // forceNew gives this client its own connection instead of reusing the manager for the
        // same URL, so the server sees two distinct peers with distinct ids.
        opts.forceNew = true;
        other = IO.socket(Constant.BASE_URL, opts).connect();
        waitFor("both sockets connected", () -> connectivity.getSocketID() != null && other.id() != null);
    }

    @After
    public void tearDown() {
        other.close();
        connectivity.close();
        SignallingConnectivity.ROOM_NAME.clear();
    }

    @Test
    public void roomMapKeepsOneRoomPerKeyAndHangUpForgetsEveryKeyOfThatRoomOnly() {
        // Appending other.id() makes the room names differ from one run to the next.
        String room = "hang" + other.id(), unknown = "unknown" + other.id();
        connectivity.createOrJoin(unknown, other.id(), "me");
        other.emit("create or join", unknown, connectivity.getSocketID(), "other");
        connectivity.createOrJoin(room, other.id(), "me");
        other.emit("create or join", room, connectivity.getSocketID(), "other");
        // Joining each room from both sides yields one onReady per room, so two "ready" entries
        // mean both joins finished before the map is reset.
        waitFor("both in both rooms", () -> calls.size() == 2);
        // Discards whatever the joins stored, so the hang-up check below sees only the hand-made
        // entries.
        SignallingConnectivity.ROOM_NAME.clear();
        // Keys "a".."d" sort by hash: a, b are adjacent entries of the room, c is another room;
        // setting a key again replaces its room.
        SignallingConnectivity.setRoomMap("elsewhere", "a");
        // Overwrites a's "elsewhere". After these five calls the map holds a, b and d under room
        // and only c under elsewhere, four keys in all.
        SignallingConnectivity.setRoomMap(room, "a");
        SignallingConnectivity.setRoomMap(room, "b");
        SignallingConnectivity.setRoomMap("elsewhere", "c");
        SignallingConnectivity.setRoomMap(room, "d");

        // The unknown room is absent from the map after the clear, so its disconnect adds no
        // hang-up. Only the second emit yields the single "hang up" and drops a, b and d, leaving
        // c, so the size becomes 1.
        other.emit("socket_disconnect", unknown);
        other.emit("socket_disconnect", room);
        waitFor("the room's keys forgotten", () -> SignallingConnectivity.ROOM_NAME.size() == 1);
        assertEquals(Arrays.asList("ready", "ready", "hang up"), calls);
        assertEquals("elsewhere", SignallingConnectivity.ROOM_NAME.get("c"));
    }

    @Test
    public void broadcastsReachTheCallbackOfTheirTypeWithTheSender() throws Exception {
        String to = connectivity.getSocketID(), from = other.id();
        // Type matching ignores case (OFFER, Answer). An unknown type, a plain string and a
        // payload without a type are dropped without blocking the messages after them.
        other.emit("broadcast", to, new JSONObject().put("type", "OFFER").put("sdp", "o"));
        other.emit("broadcast", to, new JSONObject().put("type", "bye").put("sdp", "x"));
        other.emit("broadcast", to, "not json");
        other.emit("broadcast", to, new JSONObject().put("sdp", "untyped"));
        other.emit("broadcast", to, new JSONObject().put("type", "Answer").put("sdp", "a"));
        other.emit("broadcast", to, new JSONObject().put("type", "candidate").put("candidate", "c"));
        // Waiting on the count works because the dropped messages add no entries. The list check
        // then proves order and that the reported sender is other.id().
        waitFor("three signals", () -> calls.size() == 3);
        assertEquals(Arrays.asList("offer o " + from, "answer a " + from, "candidate c " + from), calls);
    }
}
