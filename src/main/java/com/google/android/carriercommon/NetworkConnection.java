/*
 * Binds the whole process to a network requested for one telephony subscription, and later
 * releases it. setUp files a network request narrowed by the subscription's network
 * specifier. It then blocks up to five seconds until NetworkConnection$1 reports the network
 * available and binds the process to it. tearDown unbinds and unregisters. The callback field is
 * the shared state: setUp sets it and tearDown clears it. close delegates to tearDown, so
 * the class can be used in try-with-resources.
 */
package com.google.android.carriercommon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.google.common.flogger.GoogleLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkConnection implements AutoCloseable {
    /**
     * Non-null between setUp and tearDown; tearDown uses it as the sign that there is
     * anything to release.
     */
    ConnectivityManager.NetworkCallback networkCallback = null;
    public final ConnectivityManager connectivityManager;
    private final String networkSpecifier;
    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/carriercommon/NetworkConnection");

    public final void close() throws Exception {
        tearDown();
    }

    public boolean setUp(boolean bypassPrivateDns) {
        logger.atConfig().withInjectedLogSite("com/google/android/carriercommon/NetworkConnection", "setUp", 56, "NetworkConnection.java")
            .log("Start to setup network, and bypass private DNS is %b", Boolean.valueOf(bypassPrivateDns));
        final CountDownLatch doneSignal = new CountDownLatch(1);
        // Cellular transport, the internet capability and the subscription's specifier limit which
        // network the system may offer.
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(this.networkSpecifier).build();
        this.networkCallback = new NetworkConnection$1(this, bypassPrivateDns, doneSignal);
        this.connectivityManager.requestNetwork(networkRequest, this.networkCallback);
        try {
            // Returns true only once the callback has bound the process. On false the request
            // stays registered, so tearDown is still needed, and a later onAvailable can still
            // bind the process.
            if (doneSignal.await(5000, TimeUnit.MILLISECONDS)) {
                return true;
            }
            logger.atInfo().withInjectedLogSite("com/google/android/carriercommon/NetworkConnection", "setUp", 81, "NetworkConnection.java")
                .log("setUp() timeout.");
            return false;
        } catch (InterruptedException e) {
            logger.atInfo().withInjectedLogSite("com/google/android/carriercommon/NetworkConnection", "setUp", 84, "NetworkConnection.java")
                .log("setUp() interrupted.");
            return false;
        }
    }

    public void tearDown() {
        logger.atConfig().withInjectedLogSite("com/google/android/carriercommon/NetworkConnection", "tearDown", 96, "NetworkConnection.java")
            .log("tearDown");
        if (this.networkCallback != null) {
            // Unbinding comes first so that sockets opened afterwards no longer go to the released
            // network; unregistering also lets the system drop the request.
            this.connectivityManager.bindProcessToNetwork(null);
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.networkCallback = null;
        }
    }

    public NetworkConnection(Context context, int subId) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        // Resolved once here, so the specifier reflects the subscription as it was at construction
        // time.
        this.networkSpecifier = TelephonyUtils.createTelephonyManager(context, subId).getNetworkSpecifier();
    }
}
