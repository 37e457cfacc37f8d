/*
 * Checks tethering entitlement for AT&T-family carriers by sending an HTTP request to a carrier
 * endpoint and mapping the response code to a status, and picks the user-facing error text for a
 * failed check. carrierEntitlementCheck chooses the URL from the tether type and carrier id, then
 * checkNetworkConnection fetches the response code. getErrorText and getNetworkErrorText then
 * choose string resources by status, carrier id and tether type, using the tetherType field kept
 * by the superclass.
 */
package com.google.android.tetheringentitlement;

import android.content.Context;

import com.google.android.carriercommon.NetworkConnection;
import com.google.android.carriercommon.TelephonyUtils;
import com.google.common.flogger.GoogleLogger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class AttEntitlement extends CarrierEntitlement {
    private static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/tetheringentitlement/AttEntitlement");
    /**
     * Carrier id kept from construction; it selects both the endpoint host and the error strings.
     */
    private final int carrierId;
    protected AttEntitlement(Context context, int subId, int carrierId, int tetherType) {
        super(context, new NetworkConnection(context, subId), tetherType);
        logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/AttEntitlement", "<init>", 55, "AttEntitlement.java").log("AT&T tethering entitlement : %d", tetherType);
        this.carrierId = carrierId;
    }

    private final boolean carrierIsCricket() {
        // Carrier id 1779 is the one that selects the cricket_* string resources in getErrorText
        // and getNetworkErrorText.
        return carrierId == 1779;
    }

    /**
     * Returns the HTTP status code. It returns 0 when the URL is malformed or when opening the
     * connection or reading the code throws, so 0 stands for a network failure to callers.
     */
    protected static final int checkNetworkConnection(String endpoint) {
        logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/AttEntitlement", "checkNetworkConnection", 119, "AttEntitlement.java").log("AT&T tethering entitlement URL: %s", endpoint);
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException ignored) {
            return 0;
        }
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, at 5000 ms.
            client.setConnectTimeout(5000);
            // getResponseCode sends the request and blocks until the status line is read.
            return client.getResponseCode();
        } catch (Exception e) {
            logger.atSevere().withCause(e).withInjectedLogSite("com/google/android/tetheringentitlement/AttEntitlement", "checkNetworkConnection", 136, "AttEntitlement.java").log("URL connection Exception");
            return 0;
        } finally {
            if (client != null) {
                // Runs on both success and failure, releasing the connection once the code is read
                // or the exception is logged.
                client.disconnect();
            }
        }
    }

    @Override
    public final CarrierEntitlement$Result carrierEntitlementCheck(int tetherType) {
        logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/AttEntitlement", "carrierEntitlementCheck", 66, "AttEntitlement.java").log("Att entitlement request start");
        String url;
        // tetherType 0 uses the mhs1 path and any other value uses the teth path, while carrier id
        // 2504 switches the host. Example: carrierId 2504 with tetherType 1 gives the lla.com teth
        // URL.
        if (tetherType == 0) {
            url = carrierId == 2504 ? "http://ases-pr.mobilecore.lla.com/mhs1" : "http://entitlement.mobile.att.net/mhs1";
        } else {
            url = carrierId == 2504 ? "http://ases-pr.mobilecore.lla.com/teth" : "http://entitlement.mobile.att.net/teth";
        }

        int responseCode = checkNetworkConnection(url);
        logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/AttEntitlement", "carrierEntitlementCheck", 71, "AttEntitlement.java").log("AT&T entitlement response code: %d", responseCode);

        int status;
        // The mapping is 200 to status 5, 403 to status 2, 0 (a failure in checkNetworkConnection)
        // to status 1, and anything else to status 4 with the code kept. For example, a 503
        // response yields Result(4, 503).
        if (responseCode == 200) {
            status = 5;
        } else if (responseCode == 403) {
            status = 2;
        } else if (responseCode == 0) {
            status = 1;
            responseCode = 0;
        } else {
            status = 4;
        }

        return new CarrierEntitlement$Result(status, responseCode);
    }

    @Override
    public final int getCarrier() {
        // Constant 1 whatever the carrierId.
        return 1;
    }

    @Override
    public final String getErrorText(int status) {
        // Both branches have the same shape: status 1 gets network error text, status 2 gets an
        // upgrade message chosen by carrier, and any other status gets generic text. The MVNO
        // check decides which set of upgrade messages applies.
        if (TelephonyUtils.isMvnoNeedErrorTextOverwrite(carrierId)) {
            if (status != 1) {
                if (status != 2) {
                    return getGenericErrorText();
                }
                // Ids 2119 and 2120 get the firstnet message. Otherwise the Cricket id is checked
                // first, then USB tethering (tetherType 1), and the tracfone default comes last.
                if (carrierId != 2119 && carrierId != 2120) {
                    if (carrierIsCricket()) {
                        return context.getString(R.string.cricket_att_service_upgrade_msg);
                    } else if (tetherType == 1) {
                        return context.getString(R.string.tracfone_service_upgrade_msg_for_usb_tethering);
                    } else {
                        return context.getString(R.string.tracfone_service_upgrade_msg);
                    }
                } else {
                    return context.getString(R.string.firstnet_att_service_upgrade_msg);
                }
            } else {
                return getNetworkErrorText();
            }
        } else {
            if (status != 1) {
                if (status != 2) {
                    return getGenericErrorText();
                }
                // Only carrier id 1187 gets the att messages, with a USB variant for tetherType 1;
                // other ids in this branch share the generic MNO/MVNO text.
                if (carrierId == 1187) {
                    if (tetherType == 1) {
                        return context.getString(R.string.att_service_upgrade_msg_for_usb_tethering);
                    }

                    return context.getString(R.string.att_service_upgrade_msg);
                } else {
                    return context.getString(R.string.generic_mno_mvno_att_service_upgrade_msg);
                }
            } else {
                return getNetworkErrorText();
            }
        }
    }

    @Override
    protected final String getNetworkErrorText() {
        // Cricket gets its own network error string; every other carrier handled here gets the att
        // one.
        return carrierIsCricket() ? context.getString(R.string.cricket_att_generic_network_error) : context.getString(R.string.att_generic_network_error);
    }
}
