// Stand-in for play-services-nearby's DiscoveredEndpointInfo: the other endpoint's name as ConnectionsClient knows it.
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {
    private final String endpointName;

    DiscoveredEndpointInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
