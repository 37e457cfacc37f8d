/*
 * Network callback created by NetworkConnection.setUp. When the requested network becomes
 * available, it binds the owning connection's process to it and releases the latch that
 * setUp waits on.
 */
package com.google.android.carriercommon;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

final class NetworkConnection$1 extends ConnectivityManager.NetworkCallback {
    
    final boolean bypassPrivateDns;
    final CountDownLatch doneSignal;
    final NetworkConnection networkConnection;

    public NetworkConnection$1(NetworkConnection connection, boolean bypassPrivateDns, CountDownLatch doneSignal) {
        super();
        this.bypassPrivateDns = bypassPrivateDns;
        this.doneSignal = doneSignal;
        Objects.requireNonNull(connection);
        this.networkConnection = connection;
    }

    public final void onAvailable(Network network) {
        super.onAvailable(network);
        NetworkConnection.logger.atConfig().withInjectedLogSite("com/google/android/carriercommon/NetworkConnection$1", "onAvailable", 71, "NetworkConnection.java")
                .log("Network available: %s", network);

        if (bypassPrivateDns) {
            // The bypassing copy makes lookups on the bound network skip private DNS. The original
            // object is replaced before binding, so the choice applies process-wide.
            network = network.getPrivateDnsBypassingCopy();
        }
        networkConnection.connectivityManager.bindProcessToNetwork(network);
        // Counted down after binding, so a true return from setUp means the binding is
        // already in place. Later calls only rebind, since the latch is already at zero.
        doneSignal.countDown();
    }
}
