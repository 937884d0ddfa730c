/*
 * A second device built on the org.webrtc API and a Socket.IO client, driven by events from the
 * server. The constructor builds the peer connection, its media and a data channel, connects the
 * socket, emits verify, and then blocks until the server reports the key as verified. Offers,
 * answers and ICE candidates are sent to peerId through broadcast, and incoming ones are applied
 * in onSignal. Callbacks run on library threads and write volatile fields or copy-on-write lists,
 * which the tests poll with waitFor.
 */
package com.valtalix.anyscrn.server;

import static com.valtalix.anyscrn.TestSupport.waitFor;

import com.valtalix.anyscrn.utils.Constant;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;

/**
 * The other device of a session test: its own key, a Socket.IO client on the stub server and a
 * peer connection of the WebRTC stand-in. As the sender it answers join_room, offers on ready and
 * shows a screen (1280x720); as the viewer it joins a sender's key and answers the offer.
 */
public class PeerDevice implements PeerConnection.Observer {
    /**
     * Fetched over HTTP during field initialisation, before the socket exists.
     */
    public final String key = newKey();
    public final Socket socket;
    public final PeerConnection pc;
    public final DataChannel channel;
    /** Text received on the data channel; ICE states, socket_disconnect rooms and offers to the sender, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Appended to from socket and WebRTC callback threads; copy-on-write lets the test thread read
     * the list while they add to it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * peerId is where signals are sent. It is null until ready arrives or, for the viewer, until
     * an offer comes in. frameSize holds the size of the last received video frame as
     * WIDTHxHEIGHT, for example 600x800.
     */
    public volatile String peerId, room, frameSize;
    private final boolean sender;
    private ScreenCapturerAndroid capturer;

    public PeerDevice(boolean sender) throws Exception {
        this.sender = sender;
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // The configuration lists no ICE servers.
        pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
        MediaStream stream = factory.createLocalMediaStream("device");
        stream.addTrack(factory.createAudioTrack("deviceAudio", factory.createAudioSource(new MediaConstraints())));
        if (sender) {
            VideoSource source = factory.createVideoSource(true);
            stream.addTrack(factory.createVideoTrack("deviceVideo", source));
            // A capturer is created only for the sender, so close stops capture only in that role.
            capturer = new ScreenCapturerAndroid(null, null);
            capturer.initialize(null, RuntimeEnvironment.getApplication(), source.getCapturerObserver());
            // Captures at 1280x720 and 20 frames per second.
            capturer.startCapture(1280, 720, 20);
        }
        pc.addStream(stream);
        // The data channel is created before any offer, so it is part of the first negotiation.
        channel = pc.createDataChannel("device", new DataChannel.Init());
        IO.Options opts = new IO.Options();
        // forceNew gives this device its own connection instead of a cached manager shared with
        // any other socket to the same URL.
        opts.forceNew = true;
        socket = IO.socket(Constant.BASE_URL, opts);
        // The server sends this to the sender. a[0] is the room, and a[1] is passed back as the
        // second argument of create or join, with this device's key as the third.
        socket.on("join_room", a -> {
            room = a[0].toString();
            socket.emit("create or join", room, a[1].toString(), key);
        });
        // a[0] becomes peerId. Only the sender then creates an offer, sets it locally and
        // broadcasts it, using the description's type name as the type field.
        socket.on("ready", a -> {
            peerId = a[0].toString();
            if (sender)
                pc.createOffer(sdp(offer -> {
                    pc.setLocalDescription(sdp(null), offer);
                    signal(offer.type.canonicalForm(), "sdp", offer.description);
                }), new MediaConstraints());
        });
        socket.on("broadcast", a -> onSignal((JSONObject) a[0], a[1].toString()));
        socket.on("socket_disconnect", a -> events.add("socket_disconnect " + a[0]));
        socket.connect();
        // verify is emitted after connect. The constructor then polls getSessionAvailability until
        // the key shows as verified, and fails once waitFor times out.
        socket.emit("verify", key);
        waitFor("the device's key verified", () -> verified(key));
    }

    /** As the viewer: asks the device holding senderKey into a room. */
    public void join(String room, String senderKey) {
        this.room = room;
        // Uses the same argument order as the sender's answer to join_room: the room, the key
        // asked for, then this device's own key.
        socket.emit("create or join", room, senderKey, key);
    }

    public void send(String text) {
        // The false flag marks the buffer as text rather than binary.
        channel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
    }

    /** The other side hangs up: leaves the room on the server and closes its link. */
    public void hangUp() {
        // Leaving the room is emitted before the link is closed.
        socket.emit("socket_disconnect", room);
        pc.close();
    }

    public void close() throws InterruptedException {
        if (capturer != null)
            capturer.stopCapture();
        // Capture is stopped before the link and the socket are closed.
        pc.close();
        socket.close();
    }

    /**
     * Candidates and answers are applied in either role. An offer is answered only by the viewer,
     * which also takes the sender as its peerId, while a sender just records "offer" in events.
     * Any parse or apply error is recorded in events as "bad signal" instead of being thrown on
     * the socket's thread.
     */
    private void onSignal(JSONObject msg, String from) {
        try {
            String type = msg.getString("type");
            if (type.equals("candidate")) {
                // The field names match those written in onIceCandidate: id is the sdpMid and
                // label is the m-line index.
                pc.addIceCandidate(new IceCandidate(msg.getString("id"), msg.getInt("label"), msg.getString("candidate")));
            } else if (type.equals("answer")) {
                pc.setRemoteDescription(sdp(null), new SessionDescription(SessionDescription.Type.ANSWER, msg.getString("sdp")));
            } else if (type.equals("offer") && !sender) {
                peerId = from;
                // The remote offer is set before createAnswer is called.
                pc.setRemoteDescription(sdp(null), new SessionDescription(SessionDescription.Type.OFFER, msg.getString("sdp")));
                pc.createAnswer(sdp(answer -> {
                    pc.setLocalDescription(sdp(null), answer);
                    signal("answer", "sdp", answer.description);
                }), new MediaConstraints());
            } else if (type.equals("offer")) {
                events.add("offer");
            }
        } catch (Exception e) {
            events.add("bad signal " + msg);
        }
    }

    private void signal(String type, String name, Object value) {
        try {
            // The message holds type plus one named field; for example, an answer becomes
            // {"type":"answer","sdp":...}.
            socket.emit("broadcast", peerId, new JSONObject().put("type", type).put(name, value));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            socket.emit("broadcast", peerId, new JSONObject().put("type", "candidate")
                    .put("label", candidate.sdpMLineIndex).put("id", candidate.sdpMid).put("candidate", candidate.sdp));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        // Records IceConnectionState names such as CONNECTED and DISCONNECTED, which the tests
        // wait for.
        events.add(state.name());
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState state) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // Only the first video track is watched, and each frame overwrites frameSize.
        if (!stream.videoTracks.isEmpty())
            stream.videoTracks.get(0).addSink(f -> frameSize = f.getBuffer().getWidth() + "x" + f.getBuffer().getHeight());
    }

    @Override
    public void onDataChannel(DataChannel remote) {
        remote.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
            }

            @Override
            public void onStateChange() {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                // The buffer's backing array is decoded as UTF-8, and each message becomes one
                // entry.
                messages.add(new String(buffer.data.array(), StandardCharsets.UTF_8));
            }
        });
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    /**
     * null is passed only for setLocalDescription and setRemoteDescription, which report through
     * onSetSuccess. Failures are ignored, so a failed negotiation shows up only as the link never
     * reaching CONNECTED.
     */
    private static SdpObserver sdp(Consumer<SessionDescription> created) {
        return new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription description) {
                created.accept(description);
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
            }
        };
    }

    /** A fresh key from the stub server's POST getUniqueIndicator. */
    public static String newKey() {
        // optLong returns 0 when IDENTIFIER is absent, which gives the key "0".
        return String.valueOf(http("POST", "getUniqueIndicator").optLong("IDENTIFIER"));
    }

    /** Whether a connected socket has verified the key (GET getSessionAvailability). */
    public static boolean verified(String key) {
        // optBoolean gives false when RESPONSE is absent, so waitFor keeps polling.
        return http("GET", "getSessionAvailability?sessionKey=" + key).optBoolean("RESPONSE");
    }

    /**
     * Any error, including an error status that makes getInputStream throw, is rethrown unchecked.
     */
    private static JSONObject http(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
