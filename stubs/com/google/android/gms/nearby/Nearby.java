// Stand-in for play-services-nearby's Nearby: hands out in-process ConnectionsClients, each a new
// endpoint that finds and talks to the other clients of this process (see ConnectionsClient).
package com.google.android.gms.nearby;

import android.content.Context;
import com.google.android.gms.nearby.connection.ConnectionsClient;

public final class Nearby {
    private Nearby() {
    }

    public static ConnectionsClient getConnectionsClient(Context context) {
        return new ConnectionsClient(context);
    }
}
