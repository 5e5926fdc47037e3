// Stand-in for play-services-nearby's Strategy: the one topology the app asks for; the in-process
// engine has a single transport, so the value is only carried along.
package com.google.android.gms.nearby.connection;

public final class Strategy {
    public static final Strategy P2P_POINT_TO_POINT = new Strategy();

    private Strategy() {
    }
}
