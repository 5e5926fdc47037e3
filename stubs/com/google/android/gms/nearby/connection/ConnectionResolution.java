// Stand-in for play-services-nearby's ConnectionResolution: the outcome of a connection request
// (status code 0 when both sides accepted, 8004 when one rejected).
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

public final class ConnectionResolution {
    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
