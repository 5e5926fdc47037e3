// Stand-in for play-services-nearby's ConnectionInfo: the other endpoint's name as ConnectionsClient knows it.
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
    private final String endpointName;

    ConnectionInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
