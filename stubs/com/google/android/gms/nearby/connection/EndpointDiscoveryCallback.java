// Stand-in for play-services-nearby's EndpointDiscoveryCallback: advertisers of the same service id
// appearing and going away, reported by ConnectionsClient on the main looper.
package com.google.android.gms.nearby.connection;

public abstract class EndpointDiscoveryCallback {
    public abstract void onEndpointFound(String endpointId, DiscoveredEndpointInfo info);

    public abstract void onEndpointLost(String endpointId);
}
