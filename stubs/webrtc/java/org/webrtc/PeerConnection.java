// Stand-in for the WebRTC Android library: a peer connection linking two peers over loopback TCP.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The offering side (setLocalDescription(OFFER) without a remote description) listens on 127.0.0.1
 * and raises one candidate carrying the port; the answering side connects once it holds the remote
 * offer and a candidate. Each side then sends its SDP over the link and, on the other's, raises
 * CONNECTED, onAddStream and onDataChannel for what that SDP names. A dropped link raises
 * DISCONNECTED on the side that did not close it.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public static class IceServer {
        public final String uri, username, password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "", password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    /**
     * None of these settings is read in this stub; the library uses them for ICE gathering over
     * the listed servers, bundling, muxing and codec switching.
     */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public boolean allowCodecSwitching;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onAddStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    // Frame types on the link: type byte, name (UTF), payload length, payload.
    private static final int HELLO = 1, VIDEO = 2, DATA = 4;
    private static final List<PeerConnection> LINKED = new CopyOnWriteArrayList<>();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final ExecutorService signalling = Executors.newSingleThreadExecutor(r -> daemon(r, "Signalling"));
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<String, DataChannel> localChannels = new ConcurrentHashMap<>();
    private final Map<String, DataChannel> remoteChannels = new ConcurrentHashMap<>();
    private final Map<String, VideoTrack> remoteVideo = new ConcurrentHashMap<>();
    private SignalingState state = SignalingState.STABLE;
    private SessionDescription remoteDescription;
    private IceCandidate remoteCandidate;
    private ServerSocket server;
    private Socket socket;
    private volatile DataOutputStream out;
    private volatile boolean linked, closed;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    // SDP results and the connect attempt run on this connection's own thread; dropped once closed.
    private void post(Runnable task) {
        try {
            signalling.execute(task);
        } catch (RejectedExecutionException ignored) {
            // Closed.
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * The Init options are ignored, so every channel is ordered over the TCP link, whereas the
     * library honours them.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label, true);
        localChannels.put(label, channel);
        return channel;
    }

    /**
     * Unlike the library, adding a stream never raises onRenegotiationNeeded, and a stream added
     * after the link is up is never announced to the other side.
     */
    public boolean addStream(MediaStream stream) {
        return !localStreams.contains(stream) && localStreams.add(stream);
    }

    public synchronized SignalingState signalingState() {
        return state;
    }

    /**
     * The constraints are ignored and the SDP names only tracks and channels, while the library's
     * offer also carries codecs, ICE credentials and fingerprints.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String sdp = describe();
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        boolean ok = signalingState() == SignalingState.HAVE_REMOTE_OFFER;
        String sdp = describe();
        post(() -> {
            if (ok)
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            else
                sdpObserver.onCreateFailure("createAnswer needs a remote offer");
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        boolean listen;
        synchronized (this) {
            if (closed) {
                post(() -> sdpObserver.onSetFailure("closed"));
                return;
            }
            boolean offer = sdp.type == SessionDescription.Type.OFFER;
            state = offer ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
            // Only the offering side listens, once: not after a remote offer, nor while linking.
            listen = offer && remoteDescription == null && server == null && socket == null;
            if (listen) {
                try {
                    // Listening on loopback only means both peers must run on one device, unlike
                    // the library's network transports.
                    server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                } catch (IOException e) {
                    post(() -> sdpObserver.onSetFailure(e.getMessage()));
                    return;
                }
            }
        }
        post(sdpObserver::onSetSuccess);
        if (listen) {
            ServerSocket listening = server;
            daemon(() -> accept(listening), "PeerListener").start();
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            if (closed) {
                post(() -> sdpObserver.onSetFailure("closed"));
                return;
            }
            remoteDescription = sdp;
            state = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
        }
        post(sdpObserver::onSetSuccess);
        maybeConnect();
    }

    /**
     * Only the latest candidate is kept and true is always returned; the library keeps every
     * candidate and returns false when one cannot be added.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            remoteCandidate = candidate;
        }
        maybeConnect();
        return true;
    }

    /** The answering side connects once it has both the remote offer and a candidate. */
    private void maybeConnect() {
        String[] parts;
        synchronized (this) {
            if (closed || socket != null || server != null || remoteCandidate == null || remoteDescription == null
                    || remoteDescription.type != SessionDescription.Type.OFFER)
                return;
            // "candidate:1 1 tcp 2122260223 127.0.0.1 <port> typ host"
            parts = remoteCandidate.sdp.trim().split("\\s+");
            if (parts.length < 6)
                return;
            socket = new Socket();
        }
        Socket s = socket;
        post(() -> {
            try {
                s.connect(new InetSocketAddress(parts[4], Integer.parseInt(parts[5])));
                link(s);
            } catch (IOException | NumberFormatException e) {
                lost(true);
            }
        });
    }

    /**
     * A single loopback TCP host candidate is raised, where the library gathers candidates from
     * each network interface and the configured servers.
     */
    private void accept(ServerSocket listening) {
        observer.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 tcp 2122260223 127.0.0.1 " + listening.getLocalPort() + " typ host"));
        try {
            Socket s = listening.accept();
            listening.close();
            synchronized (this) {
                socket = s;
            }
            link(s);
        } catch (IOException e) {
            lost(true);
        }
    }

    /** Sends this side's description first; the link counts once the other side's arrives. */
    private void link(Socket s) throws IOException {
        synchronized (this) {
            if (closed) {
                s.close();
                return;
            }
            s.setTcpNoDelay(true);
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        }
        write(HELLO, "", describe().getBytes(StandardCharsets.UTF_8));
        daemon(() -> read(s), "PeerLink").start();
    }

    private void read(Socket s) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
            while (true) {
                int type = in.readByte();
                String name = in.readUTF();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == HELLO) {
                    linked(new String(payload, StandardCharsets.UTF_8));
                } else if (type == VIDEO) {
                    VideoTrack track = remoteVideo.get(name);
                    ByteBuffer b = ByteBuffer.wrap(payload);
                    if (track != null)
                        track.onRemoteFrame(b.getInt(), b.getInt(), b.getInt(), b.getLong());
                } else if (type >= DATA) {
                    // Bit 0: sent on a channel the sender created; bit 1: binary.
                    DataChannel channel = ((type & 1) != 0 ? remoteChannels : localChannels).get(name);
                    if (channel != null)
                        channel.receive(payload, (type & 2) != 0);
                }
            }
        } catch (IOException e) {
            lost(false);
        }
    }

    /**
     * Here the connection becomes CONNECTED, with no CHECKING step, once the peer's SDP arrives
     * over the link, and streams and channels are reported only then; the library reports streams
     * when the remote description is applied and learns of channels when the peer opens them.
     */
    private void linked(String remoteSdp) {
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        List<DataChannel> channels = new ArrayList<>();
        String kind = "";
        for (String line : remoteSdp.split("\r?\n")) {
            if (line.startsWith("m="))
                kind = line.substring(2).split(" ")[0];
            else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ", 2);
                MediaStream stream = streams.computeIfAbsent(ids[0], MediaStream::new);
                if (kind.equals("video")) {
                    VideoTrack track = new VideoTrack(ids[1]);
                    remoteVideo.put(ids[1], track);
                    stream.addTrack(track);
                } else {
                    stream.addTrack(new AudioTrack(ids[1]));
                }
            } else if (line.startsWith("a=label:")) {
                DataChannel channel = new DataChannel(this, line.substring(8), false);
                remoteChannels.put(channel.label(), channel);
                channels.add(channel);
            }
        }
        synchronized (this) {
            if (closed)
                return;
            linked = true;
        }
        LINKED.add(this);
        factory.audioStarted(this);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
        for (MediaStream stream : streams.values())
            observer.onAddStream(stream);
        for (DataChannel channel : channels)
            observer.onDataChannel(channel);
    }

    /** A dropped link or failed attempt: DISCONNECTED (or FAILED) unless this side closed it. */
    private void lost(boolean failed) {
        boolean wasLinked;
        synchronized (this) {
            if (closed)
                return;
            wasLinked = linked;
            linked = false;
            closed = true;
            state = SignalingState.CLOSED;
        }
        stopLink();
        if (failed || wasLinked) {
            observer.onIceConnectionChange(failed ? IceConnectionState.FAILED : IceConnectionState.DISCONNECTED);
            observer.onConnectionChange(failed ? PeerConnectionState.FAILED : PeerConnectionState.DISCONNECTED);
        }
    }

    /** Closes the link; the other side sees DISCONNECTED, this side raises nothing. */
    public void close() {
        signalling.shutdown();
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            linked = false;
            state = SignalingState.CLOSED;
        }
        stopLink();
    }

    /** Closes the link; the stand-in holds nothing else to free. */
    public void dispose() {
        close();
    }

    private void stopLink() {
        LINKED.remove(this);
        factory.audioStopped(this);
        try {
            if (server != null)
                server.close();
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    boolean sendData(DataChannel channel, byte[] bytes, boolean binary) {
        return write(DATA + (channel.local ? 1 : 0) + (binary ? 2 : 0), channel.label(), bytes);
    }

    /** Announces a frame of a track in one of this side's streams: only its size and timing. */
    static void forward(VideoTrack track, VideoFrame frame) {
        for (PeerConnection connection : LINKED) {
            for (MediaStream stream : connection.localStreams) {
                if (stream.videoTracks.contains(track)) {
                    connection.write(VIDEO, track.id(), ByteBuffer.allocate(20).putInt(frame.getBuffer().getWidth())
                            .putInt(frame.getBuffer().getHeight()).putInt(frame.getRotation())
                            .putLong(frame.getTimestampNs()).array());
                    break;
                }
            }
        }
    }

    private boolean write(int type, String name, byte[] payload) {
        DataOutputStream stream = out;
        if (stream == null || (type != HELLO && !linked))
            return false;
        synchronized (stream) {
            try {
                stream.writeByte(type);
                stream.writeUTF(name);
                stream.writeInt(payload.length);
                stream.write(payload);
                stream.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** SDP text naming this side's stream tracks (a=msid) and data channels (a=label). */
    private String describe() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks)
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            for (VideoTrack track : stream.videoTracks)
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
        }
        for (String label : localChannels.keySet())
            sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=label:").append(label).append("\r\n");
        return sdp.toString();
    }
}
