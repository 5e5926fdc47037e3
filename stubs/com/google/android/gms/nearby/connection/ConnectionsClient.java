// Stand-in for play-services-nearby's ConnectionsClient: an in-process "radio". Every client made
// by Nearby.getConnectionsClient is one endpoint in a process-wide registry; advertisers and
// discoverers of the same service id find each other, connect after both accept, and payloads are
// really carried: bytes are copied, files are copied in 64 KiB chunks into the receiver's
// cacheDir/nearby/<payloadId>. Every callback runs on the main looper, one posted message at a time.
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConnectionsClient {
    private static final int REJECTED = 8004;
    private static final int CHUNK = 64 * 1024;
    private static final Object LOCK = new Object();
    private static final List<ConnectionsClient> CLIENTS = new ArrayList<>();
    private static final Map<Long, Transfer> TRANSFERS = new HashMap<>();

    private final String id;
    private final File inbox;
    private final Map<String, Side> links = new HashMap<>();
    private volatile Advertising advertising;
    private volatile Discovery discovery;

    public ConnectionsClient(Context context) {
        inbox = new File(context.getCacheDir(), "nearby");
        synchronized (LOCK) {
            // Ids here count up in four-digit hex within the process (the first client is "0001",
            // the second "0002"), where the library hands out random endpoint ids.
            id = String.format("%04X", CLIENTS.size() + 1);
            CLIENTS.add(this);
        }
    }

    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback,
            AdvertisingOptions options) {
        synchronized (LOCK) {
            // A second call just replaces the earlier advertisement and the options are ignored;
            // the library fails a second call with STATUS_ALREADY_ADVERTISING.
            advertising = new Advertising(name, serviceId, callback);
            for (ConnectionsClient c : CLIENTS) {
                Discovery d = c.discovery;
                if (c != this && d != null && d.serviceId.equals(serviceId)) {
                    post(() -> {
                        if (c.discovery == d) d.callback.onEndpointFound(id, new DiscoveredEndpointInfo(name));
                    });
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        synchronized (LOCK) {
            // Likewise replaces any earlier discovery, where the library fails with
            // STATUS_ALREADY_DISCOVERING.
            Discovery d = discovery = new Discovery(serviceId, callback);
            for (ConnectionsClient c : CLIENTS) {
                Advertising a = c.advertising;
                if (c != this && a != null && a.serviceId.equals(serviceId)) {
                    post(() -> {
                        if (discovery == d) callback.onEndpointFound(c.id, new DiscoveredEndpointInfo(a.name));
                    });
                }
            }
        }
        return Tasks.forResult(null);
    }

    public void stopAdvertising() {
        synchronized (LOCK) {
            Advertising a = advertising;
            advertising = null;
            for (ConnectionsClient c : CLIENTS) {
                Discovery d = c.discovery;
                if (a != null && c != this && d != null && d.serviceId.equals(a.serviceId)) {
                    post(() -> {
                        if (c.discovery == d) d.callback.onEndpointLost(id);
                    });
                }
            }
        }
    }

    public void stopDiscovery() {
        discovery = null;
    }

    public Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback callback) {
        synchronized (LOCK) {
            ConnectionsClient other = null;
            for (ConnectionsClient c : CLIENTS) {
                if (c.id.equals(endpointId) && c != this) other = c;
            }
            Advertising a = other == null ? null : other.advertising;
            // An unknown, non-advertising or already linked endpoint fails with the generic ERROR
            // code, not one of the library's connection-specific status codes.
            if (a == null || links.containsKey(endpointId)) return failed(CommonStatusCodes.ERROR);
            Side mine = new Side(this, endpointId, callback);
            Side theirs = new Side(other, id, a.callback);
            mine.peer = theirs;
            theirs.peer = mine;
            links.put(endpointId, mine);
            other.links.put(id, theirs);
            post(() -> callback.onConnectionInitiated(endpointId, new ConnectionInfo(a.name)));
            post(() -> a.callback.onConnectionInitiated(id, new ConnectionInfo(name)));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> acceptConnection(String endpointId, PayloadCallback callback) {
        synchronized (LOCK) {
            Side s = links.get(endpointId);
            if (s == null || s.payloads != null) return failed(CommonStatusCodes.ERROR);
            s.payloads = callback;
            if (s.connected()) {
                result(s, CommonStatusCodes.SUCCESS);
                result(s.peer, CommonStatusCodes.SUCCESS);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> rejectConnection(String endpointId) {
        synchronized (LOCK) {
            Side s = links.get(endpointId);
            if (s == null || s.connected()) return failed(CommonStatusCodes.ERROR);
            s.unlink();
            result(s, REJECTED);
            result(s.peer, REJECTED);
        }
        return Tasks.forResult(null);
    }

    public void disconnectFromEndpoint(String endpointId) {
        synchronized (LOCK) {
            Side s = links.get(endpointId);
            if (s != null) leave(s);
        }
    }

    public void stopAllEndpoints() {
        synchronized (LOCK) {
            // Only connections are closed: advertising and discovery go on, whereas the library's
            // stopAllEndpoints also stops both.
            for (Side s : new ArrayList<>(links.values())) leave(s);
        }
    }

    public Task<Void> sendPayload(String endpointId, Payload payload) {
        synchronized (LOCK) {
            Side s = links.get(endpointId);
            if (s == null || !s.connected()) return failed(CommonStatusCodes.ERROR);
            if (payload.getType() == Payload.Type.BYTES) {
                // Byte payloads of any length are carried here, with no MAX_BYTES_DATA_SIZE limit
                // as in the library.
                byte[] copy = payload.asBytes().clone();
                post(() -> {
                    if (!s.open()) return;
                    s.peer.payloads.onPayloadReceived(id, new Payload(payload.getId(), copy, null, null));
                    s.update(new PayloadTransferUpdate(payload.getId(), PayloadTransferUpdate.Status.SUCCESS,
                            copy.length, copy.length));
                });
            } else {
                Transfer t = new Transfer(s, payload);
                TRANSFERS.put(payload.getId(), t);
                post(t);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> cancelPayload(long payloadId) {
        synchronized (LOCK) {
            Transfer t = TRANSFERS.get(payloadId);
            if (t == null || (t.from.owner != this && t.from.peer.owner != this)) {
                return failed(CommonStatusCodes.ERROR);
            }
            t.canceled = true;
        }
        return Tasks.forResult(null);
    }

    /** Closes one connection; the other side hears onDisconnected, or a failed result if still pending. */
    private void leave(Side s) {
        boolean connected = s.connected();
        s.unlink();
        if (connected) {
            post(() -> s.peer.lifecycle.onDisconnected(id));
        } else {
            result(s.peer, CommonStatusCodes.ERROR);
        }
    }

    private static void result(Side s, int code) {
        post(() -> s.lifecycle.onConnectionResult(s.peerId, new ConnectionResolution(new Status(code))));
    }

    private static Task<Void> failed(int code) {
        return Tasks.forException(new ApiException(new Status(code)));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private record Advertising(String name, String serviceId, ConnectionLifecycleCallback callback) {
    }

    private record Discovery(String serviceId, EndpointDiscoveryCallback callback) {
    }

    /** One client's end of a connection; peerId is the other client's endpoint id. */
    private static final class Side {
        final ConnectionsClient owner;
        final String peerId;
        final ConnectionLifecycleCallback lifecycle;
        Side peer;
        PayloadCallback payloads;

        Side(ConnectionsClient owner, String peerId, ConnectionLifecycleCallback lifecycle) {
            this.owner = owner;
            this.peerId = peerId;
            this.lifecycle = lifecycle;
        }

        boolean connected() {
            return payloads != null && peer.payloads != null;
        }

        boolean open() {
            synchronized (LOCK) {
                return owner.links.get(peerId) == this;
            }
        }

        void unlink() {
            owner.links.remove(peerId);
            peer.owner.links.remove(owner.id);
        }

        /** Tells both ends (sender first) how a payload sent from this side is doing. */
        void update(PayloadTransferUpdate u) {
            payloads.onPayloadTransferUpdate(peerId, u);
            peer.payloads.onPayloadTransferUpdate(owner.id, u);
        }
    }

    /** A file on its way: first message announces it to the receiver, each later one copies a chunk. */
    private static final class Transfer implements Runnable {
        final Side from;
        final Payload payload;
        final File target;
        final byte[] buffer = new byte[CHUNK];
        InputStream in;
        FileOutputStream out;
        long done;
        boolean canceled;

        Transfer(Side from, Payload payload) {
            this.from = from;
            this.payload = payload;
            this.target = new File(from.peer.owner.inbox, Long.toString(payload.getId()));
        }

        @Override
        public void run() {
            int end;
            synchronized (LOCK) {
                end = canceled ? PayloadTransferUpdate.Status.CANCELED
                        : from.open() ? 0 : PayloadTransferUpdate.Status.FAILURE;
            }
            try {
                if (end == 0 && out == null) {
                    in = payload.in != null ? payload.in : new FileInputStream(payload.asFile().asJavaFile());
                    target.getParentFile().mkdirs();
                    out = new FileOutputStream(target);
                    Payload arrived = new Payload(payload.getId(), null, target, null);
                    from.peer.payloads.onPayloadReceived(from.owner.id, arrived);
                } else if (end == 0) {
                    int n = in.read(buffer);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        from.update(new PayloadTransferUpdate(payload.getId(), PayloadTransferUpdate.Status.IN_PROGRESS,
                                done, payload.size));
                    }
                    if (n < 0 || done >= payload.size) end = PayloadTransferUpdate.Status.SUCCESS;
                }
            } catch (IOException e) {
                end = PayloadTransferUpdate.Status.FAILURE;
            }
            if (end == 0) {
                post(this);
                return;
            }
            synchronized (LOCK) {
                TRANSFERS.remove(payload.getId());
            }
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
                // the copy is over either way
            }
            if (end != PayloadTransferUpdate.Status.SUCCESS) target.delete();
            from.update(new PayloadTransferUpdate(payload.getId(), end, done, payload.size));
        }
    }
}
