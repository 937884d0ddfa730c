// Stand-in for the WebRTC Android library: a data channel carried over the PeerConnection's link.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private final PeerConnection connection;
    private final String label;
    // True for a channel this side created, false for one the remote side announced.
    final boolean local;
    private Observer observer;
    // Messages that arrive before an observer is registered wait here.
    private final List<Buffer> pending = new ArrayList<>();
    private volatile boolean closed;

    DataChannel(PeerConnection connection, String label, boolean local) {
        this.connection = connection;
        this.label = label;
        this.local = local;
    }

    public synchronized void registerObserver(Observer observer) {
        this.observer = observer;
        for (Buffer buffer : pending)
            observer.onMessage(buffer);
        pending.clear();
    }

    public synchronized void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    /** False when the channel is closed or the link is not up. */
    public boolean send(Buffer buffer) {
        if (closed)
            return false;
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return connection.sendData(this, bytes, buffer.binary);
    }

    public void close() {
        closed = true;
    }

    synchronized void receive(byte[] bytes, boolean binary) {
        if (closed)
            return;
        Buffer buffer = new Buffer(ByteBuffer.wrap(bytes), binary);
        if (observer != null)
            observer.onMessage(buffer);
        else
            pending.add(buffer);
    }
}
