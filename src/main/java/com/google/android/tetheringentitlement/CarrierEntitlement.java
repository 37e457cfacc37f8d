/*
 * Base for carrier tethering entitlement checks: a subclass supplies the carrier, the check itself
 * and error text, while this class wraps the check in network setup and teardown, times it, and
 * records the outcome in a protobuf log message. The constructor seeds that message with the
 * carrier and, for Activity or Service contexts, a start manner; doEntitlementCheck adds duration,
 * result and reason, logs a summary line and broadcasts the serialized bytes to a log receiver.
 * getCarrierEntitlement picks the subclass from the SIM's carrier id, with a Gservices flag
 * choosing between the two Verizon classes.
 */
package com.google.android.tetheringentitlement;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.carriercommon.CarrierCommonHelpers;
import com.google.android.carriercommon.NetworkConnection;
import com.google.android.carriercommon.TelephonyUtils;
import com.google.android.gsf.Gservices;
import com.google.android.gsf.GservicesConstants;
import com.google.android.gsf.GservicesQueryCachingDelegate;
import com.google.android.gsf.GservicesQueryCachingDelegate$QueryDelegateException;
import com.google.android.gsf.GservicesValue;
import com.google.common.flogger.GoogleLogger;
import com.google.protobuf.ByteOutput;
import com.google.protobuf.GeneratedMessageLite$Builder;

import java.io.IOException;

public abstract class CarrierEntitlement {
    private static final GoogleLogger logger = GoogleLogger.forInjectedClassName("com/google/android/tetheringentitlement/CarrierEntitlement");
    protected final Context context;
    public final int tetherType;
    /**
     * Set up before and torn down after each check in doEntitlementCheck.
     */
    private final NetworkConnection network;
    /**
     * Created once per instance, so fields written by one doEntitlementCheck call remain for the
     * next unless overwritten; each write first copies the message when it is no longer mutable.
     */
    private final GeneratedMessageLite$Builder serverLog;

    /**
     * Runs the carrier-specific check once the network is up; the returned Result supplies the
     * logged and returned codes.
     */
    public abstract CarrierEntitlement$Result carrierEntitlementCheck(int tetherType);

    /**
     * Called from the base constructor before subclass fields are initialized, so implementations
     * must not rely on instance state.
     */
    public abstract int getCarrier();

    public abstract String getErrorText(int checkResult);

    /**
     * Uses -1 as the tether type, the same value getTetherChoice returns when no type is given.
     */
    public CarrierEntitlement(Context context, NetworkConnection network) {
        this(context, network, -1);
    }

    public CarrierEntitlement(Context context, NetworkConnection network, int tetherType) {
        GeneratedMessageLite$Builder builder = (GeneratedMessageLite$Builder) TetheringEntitlementProtos$TetheringEntitlement.DEFAULT_INSTANCE.dynamicMethod(5);
        this.context = context;
        this.network = network;
        this.tetherType = tetherType;
        // Guard repeated before every direct field write: copies the message if it can no longer
        // be changed in place.
        if (!builder.instance.isMutable()) {
            builder.copyOnWriteInternal();
        }
        int carrier = getCarrier();
        TetheringEntitlementProtos$TetheringEntitlement tetheringEntitlement = (TetheringEntitlementProtos$TetheringEntitlement) builder.instance;
        // Round-trips the carrier through the helper's enum conversion before storing it; OR-ing 1
        // into bitField0_ marks the field present, and later writes use 2, 4, 8 and 16 for the
        // other fields.
        tetheringEntitlement.carrier_ = CarrierCommonHelpers.getCarrierNumber(CarrierCommonHelpers.forCarrierNumber(carrier));
        tetheringEntitlement.bitField0_ |= 1;
        this.serverLog = builder;
        // Start manner is set only for an Activity or Service context, with a distinct value for
        // each; any other context leaves it unset, so its stored 0 later prints as 1.
        if (context instanceof Activity) {
            if (!builder.instance.isMutable()) {
                builder.copyOnWriteInternal();
            }
            tetheringEntitlement = (TetheringEntitlementProtos$TetheringEntitlement) builder.instance;
            tetheringEntitlement.startManner_ = CarrierCommonHelpers.getStartMannerNumber(2);
            tetheringEntitlement.bitField0_ |= 2;
        } else if (context instanceof Service) {
            if (!builder.instance.isMutable()) {
                builder.copyOnWriteInternal();
            }
            tetheringEntitlement = (TetheringEntitlementProtos$TetheringEntitlement) builder.instance;
            tetheringEntitlement.startManner_ = CarrierCommonHelpers.getStartMannerNumber(3);
            tetheringEntitlement.bitField0_ |= 2;
        }
    }

    /**
     * Returns the check's result code, or the preset code 1 with reason 65535 when setup fails; in
     * both cases the outcome is logged and broadcast. Only SoftBankEntitlement asks setUp to wait
     * for connectivity.
     */
    public final int doEntitlementCheck(int tetherType) {
        CarrierEntitlement$Result result = new CarrierEntitlement$Result(1, 65535);
        // Uptime excludes deep sleep, so the logged duration counts only awake time.
        long startUptimeMillis = SystemClock.uptimeMillis();
        try {
            if (this.network.setUp(this instanceof SoftBankEntitlement)) {
                result = carrierEntitlementCheck(tetherType);
            } else {
                logger.atSevere().withInjectedLogSite("com/google/android/tetheringentitlement/CarrierEntitlement", "doEntitlementCheck", 119, "CarrierEntitlement.java").log("Setup network failed");
            }
        } finally {
            // Runs even if the check throws, so the connection is always released; an exception
            // then skips logging, the broadcast and the return.
            this.network.tearDown();
        }
        GeneratedMessageLite$Builder builder = this.serverLog;
        long uptimeMillis = SystemClock.uptimeMillis() - startUptimeMillis;
        if (!builder.instance.isMutable()) {
            builder.copyOnWriteInternal();
        }
        TetheringEntitlementProtos$TetheringEntitlement tetheringEntitlement = (TetheringEntitlementProtos$TetheringEntitlement) builder.instance;
        tetheringEntitlement.bitField0_ |= 16;
        tetheringEntitlement.timeDuration_ = uptimeMillis;
        // The result passes through the check-result enum and back before it is stored.
        int checkResult = CarrierCommonHelpers.forCheckResultNumber(result.result);
        if (!builder.instance.isMutable()) {
            builder.copyOnWriteInternal();
        }
        tetheringEntitlement = (TetheringEntitlementProtos$TetheringEntitlement) builder.instance;
        tetheringEntitlement.checkResult_ = CarrierCommonHelpers.getCheckResultNumber(checkResult);
        tetheringEntitlement.bitField0_ |= 4;
        if (!builder.instance.isMutable()) {
            builder.copyOnWriteInternal();
        }
        tetheringEntitlement = (TetheringEntitlementProtos$TetheringEntitlement) builder.instance;
        tetheringEntitlement.bitField0_ |= 8;
        tetheringEntitlement.reason_ = result.reason;
        TetheringEntitlementProtos$TetheringEntitlement message = (TetheringEntitlementProtos$TetheringEntitlement) builder.build();
        StringBuilder stringBuilder = new StringBuilder();
        // A carrier that converts to 0 is printed as 1; the check result below gets the same
        // substitution.
        int carrier = CarrierCommonHelpers.forCarrierNumber(message.carrier_);
        stringBuilder.append("TetheringEntitlement{carrier:").append(CarrierCommonHelpers.getCarrierNumber(carrier == 0 ? 1 : carrier)).append(",start_manner:");
        int startManner = message.startManner_;
        // Maps the stored start manner 0 to 1, 1 to 2, 2 to 3 and anything else to 1; for example,
        // a stored 1 prints as 2.
        stringBuilder = stringBuilder.append(CarrierCommonHelpers.getStartMannerNumber(startManner != 0 ? startManner != 1 ? startManner != 2 ? 1 : 3 : 2 : 1)).append(",check_result:");
        int loggedCheckResult = CarrierCommonHelpers.forCheckResultNumber(message.checkResult_);
        if (loggedCheckResult == 0) {
            loggedCheckResult = 1;
        }
        logger.atInfo().withInjectedLogSite("com/google/android/tetheringentitlement/CarrierEntitlement", "doEntitlementCheck", 130, "CarrierEntitlement.java")
                .log("%s", stringBuilder.append(CarrierCommonHelpers.getCheckResultNumber(loggedCheckResult)).append(",reason:").append(message.reason_).append(",time_duration:").append(message.timeDuration_).append(",}").toString());
        // Explicitly addressed to the carrier log package's LogDataReceiver and tagged with the
        // TETHERING_ENTITLEMENT source.
        Intent intent = new Intent("com.google.android.apps.carrier.log.action.LOG");
        intent.putExtra("com.google.android.apps.carrier.log.extra.LOG_SOURCE", "TETHERING_ENTITLEMENT");
        try {
            // Serialized size is memoized in the low 31 bits; Integer.MAX_VALUE there means not yet computed.
            int serializedSize;
            if (message.isMutable()) {
                serializedSize = message.computeSerializedSize(null);
                if (serializedSize < 0) {
                    throw new IllegalStateException("serialized size must be non-negative, was " + serializedSize);
                }
            } else {
                serializedSize = message.memoizedSerializedSize & 0x7fffffff;
                if (serializedSize == Integer.MAX_VALUE) {
                    serializedSize = message.computeSerializedSize(null);
                    if (serializedSize < 0) {
                        throw new IllegalStateException("serialized size must be non-negative, was " + serializedSize);
                    }
                    message.memoizedSerializedSize = message.memoizedSerializedSize & 0x80000000 | serializedSize;
                }
            }
            // The array is sized exactly, so any space left over or overrun means the size
            // computation and the write disagreed.
            byte[] bytes = new byte[serializedSize];
            ByteOutput output = new ByteOutput(bytes, serializedSize);
            message.writeTo(output);
            if (output.spaceLeft() > 0) {
                throw new IllegalStateException("Did not write as much data as expected.");
            }
            if (output.spaceLeft() < 0) {
                throw new IllegalStateException("Wrote more data than expected.");
            }
            intent.putExtra("com.google.android.apps.carrier.log.extra.LOG_BYTES", bytes);
            intent.setClassName("com.google.android.apps.carrier.log", "com.google.android.apps.carrier.log.LogDataReceiver");
            context.sendBroadcast(intent);
            // Reached only after the broadcast has been sent.
            return result.result;
        } catch (IOException e) {
            // Wraps the checked exception so callers need not handle it.
            throw new RuntimeException("Serializing " + message.getClass().getName() + " to a byte array threw an IOException (should never happen).", e);
        }
    }

    /**
     * Returns the implementation for the SIM on subId, or null when its carrier id is not listed,
     * so callers must handle null. AttEntitlement gets the carrier id and tether type, the Verizon
     * classes the carrier id, and SprintEntitlement and SoftBankEntitlement only the context and
     * subId.
     */
    public static CarrierEntitlement getCarrierEntitlement(Context context, int subId, int tetherType) {
        int carrierId = TelephonyUtils.getCarrierId(context, subId);
        int operatorCarrierId = TelephonyUtils.getCarrierId(context, subId);
        // Maps the SIM's carrier id to the carrier's entitlement implementation.
        switch (operatorCarrierId) {
            case 1187:
            case 1779:
            case 1964:
            case 2025:
            case 2027:
            case 2028:
            case 2031:
            case 2119:
            case 2120:
            case 2504:
            case 2525:
            case 2526:
            case 2527:
            case 2534:
            case 2538:
            case 2539:
            case 2575:
            case 2584:
            case 2585:
            case 2586:
            case 2587:
            case 2588:
            case 2589:
            case 2590:
            case 2591:
            case 2592:
            case 2593:
            case 2606:
            case 2607:
            case 2608:
            case 2609:
            case 2610:
            case 2611:
            case 2628:
            case 10000:
            case 10012:
            case 10022:
                return new AttEntitlement(context, subId, carrierId, tetherType);
            case 1788:
            case 1853:
            case 1951:
            case 2128:
            case 10004:
                return new SprintEntitlement(context, subId);
            case 1839:
            case 1910:
            case 10008:
                // Verizon carrier ids use the legacy class only when the Gservices flag reads
                // true.
                if (useVerizonLegacySolution()) {
                    return new VzwEntitlementLegacy(context, subId, carrierId);
                }
                return new VzwEntitlement(context, subId, carrierId);
            case 1894:
                return new SoftBankEntitlement(context, subId);
            default:
                // Logged through the TelephonyUtils logger under its log site.
                TelephonyUtils.logger.atSevere().withInjectedLogSite("com/google/android/carriercommon/TelephonyUtils", "getCurrentOperator", 310, "TelephonyUtils.java").log("Unknown SIM operator : %d", operatorCarrierId);
                return null;
        }
    }

    /** Reads the Gservices flag ce.tn.use_verizon_legacy_solution through the query cache; defaults to false. */
    private static boolean useVerizonLegacySolution() {
        String key = "ce.tn.use_verizon_legacy_solution";
        ContentResolver contentResolver = GservicesValue.sContentResolver;
        GservicesQueryCachingDelegate delegate = (GservicesQueryCachingDelegate) Gservices.sDelegate;
        delegate.checkContentResolver(contentResolver);
        delegate.ensureCacheInitialized(contentResolver);
        Object versionToken;
        Boolean cachedBoolean;
        // First tries the boolean cache under the read lock; the version token captured here lets
        // the final cache write be skipped if the cache was reset in between. The default sentinel
        // reads as false.
        delegate.mReadLock.lock();
        try {
            versionToken = delegate.mVersionToken;
            Object cached = delegate.mBooleanCache.get(key);
            cachedBoolean = (Boolean) (cached == GservicesQueryCachingDelegate.BOOLEAN_DEFAULT_VALUE_SENTINEL ? Boolean.FALSE : cached);
        } finally {
            delegate.mReadLock.unlock();
        }
        // A cached boolean, including a cached default, ends the lookup without querying the
        // provider.
        if (cachedBoolean != null) {
            return cachedBoolean;
        }

        // Falls back to the string cache, then to a provider query.
        String value = null;
        delegate.checkContentResolver(contentResolver);
        delegate.ensureCacheInitialized(contentResolver);
        Object stringVersionToken;
        String cachedString;
        delegate.mReadLock.lock();
        try {
            stringVersionToken = delegate.mVersionToken;
            cachedString = (String) delegate.mStringCache.get(key);
            if (cachedString != null) {
                value = GservicesQueryCachingDelegate.getCachedStringReturnValue(cachedString);
            }
        } finally {
            delegate.mReadLock.unlock();
        }
        if (cachedString == null) {
            try {
                Uri uri = GservicesConstants.CONTENT_URI;
                // An unstable client keeps this process alive if the provider's process dies.
                ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri);
                if (client == null) {
                    throw new GservicesQueryCachingDelegate$QueryDelegateException("Unable to acquire ContentProviderClient");
                }
                String queried = null;
                // The key travels as a selection argument; the value comes from column 1 of the
                // first row, and an empty cursor leaves it null.
                try (Cursor cursor = client.query(uri, null, null, new String[]{key}, null)) {
                    if (cursor == null) {
                        throw new GservicesQueryCachingDelegate$QueryDelegateException("ContentProvider query returned null cursor");
                    }
                    if (cursor.moveToFirst()) {
                        queried = cursor.getString(1);
                    }
                } catch (RemoteException e) {
                    throw new GservicesQueryCachingDelegate$QueryDelegateException(e);
                } finally {
                    // Released whether the query succeeds or throws.
                    client.release();
                }
                if (queried != null && queried.equals(null)) {
                    queried = null;
                }
                delegate.mReadLock.lock();
                try {
                    // Caches the string only if the version token is unchanged since the read; a
                    // missing value is cached as the string default sentinel.
                    if (stringVersionToken == delegate.mVersionToken) {
                        delegate.mStringCache.put(key, queried == null ? GservicesQueryCachingDelegate.STRING_DEFAULT_VALUE_SENTINEL : queried);
                    }
                } finally {
                    delegate.mReadLock.unlock();
                }
                value = queried;
            } catch (GservicesQueryCachingDelegate$QueryDelegateException e) {
                // The provider could not be queried; the default value applies.
            }
        }

        boolean useLegacySolution;
        Boolean parsed;
        // Missing, empty or unrecognized values all yield false; for example, a value matching
        // TRUE_PATTERN yields true and caches Boolean.TRUE, while an unrecognized value also logs
        // a warning.
        if (value != null && !value.isEmpty()) {
            if (GservicesConstants.TRUE_PATTERN.matcher(value).matches()) {
                useLegacySolution = true;
                parsed = Boolean.TRUE;
            } else if (GservicesConstants.FALSE_PATTERN.matcher(value).matches()) {
                useLegacySolution = false;
                parsed = Boolean.FALSE;
            } else {
                Log.w("Gservices", "attempt to read Gservices key " + key + " (value \"" + value + "\") as boolean");
                useLegacySolution = false;
                parsed = null;
            }
        } else {
            useLegacySolution = false;
            parsed = null;
        }
        // The parsed boolean replaces the string entry under the write lock, again only when the
        // token from the first read still matches; values that yield no boolean are cached as the
        // default sentinel, so they are not read or parsed again.
        delegate.mWriteLock.lock();
        try {
            if (versionToken == delegate.mVersionToken) {
                delegate.mBooleanCache.put(key, parsed == null ? GservicesQueryCachingDelegate.BOOLEAN_DEFAULT_VALUE_SENTINEL : parsed);
                delegate.mStringCache.remove(key);
            }
        } finally {
            delegate.mWriteLock.unlock();
        }
        return useLegacySolution;
    }

    /**
     * Returns the TETHER_TYPE extra, or -1 when the intent is null or the extra is absent.
     */
    public static int getTetherChoice(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra("TETHER_TYPE", -1);
    }

    /**
     * Final, unlike getNetworkErrorText below, which subclasses may override to give
     * carrier-specific network error text.
     */
    protected final String getGenericErrorText() {
        return this.context.getString(R.string.generic_error);
    }

    protected String getNetworkErrorText() {
        return this.context.getString(R.string.generic_network_error);
    }
}
