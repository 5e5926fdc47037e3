// Stand-in for play-services-nearby's PayloadCallback: incoming payloads and transfer progress of
// one connection, reported by ConnectionsClient on the main looper.
package com.google.android.gms.nearby.connection;

public abstract class PayloadCallback {
    public abstract void onPayloadReceived(String endpointId, Payload payload);

    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
