/*
 * A NetworkConnection whose setUp reports success at once, ignoring the wait flag, and whose
 * tearDown does nothing, so a check proceeds on whatever network is current.
 */
package com.google.android.tetheringentitlement;

import android.content.Context;

import com.google.android.carriercommon.NetworkConnection;

final class CarrierEntitlement$NoOpNetworkConnection extends NetworkConnection {
    @Override
    public final boolean setUp(boolean waitForConnectivity) {
        return true;
    }

    @Override
    public final void tearDown() {
    }

    public CarrierEntitlement$NoOpNetworkConnection(Context context, int subId) {
        super(context, subId);
    }
}
