/*
 * Runs one carrier entitlement check for a tethering request and reports the outcome to the
 * caller's ResultReceiver. onCreate validates the intent and picks the CarrierEntitlement for the
 * subscription. It then finishes at once, shows the roaming prompt, or takes the wake lock and
 * starts the EntitlementCheckTask. The task and the dialog handlers end the activity through
 * setResultAndFinish and may set resultCode, which onStop turns into the code it sends.
 */
package com.google.android.tetheringentitlement;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.android.carriercommon.TelephonyUtils;
import com.google.common.flogger.GoogleLogger;

import java.time.Duration;
import java.util.Objects;

/** Activity that handles carrier provisioning app for tethering usage. */
public class CarrierEntitlementActivity extends Activity {

    public static final GoogleLogger logger = GoogleLogger.forInjectedClassName(
            "com/google/android/tetheringentitlement/CarrierEntitlementActivity");

    /** Result code of the entitlement check, reported to the result receiver when stopped. */
    public int resultCode = Activity.RESULT_CANCELED;

    /**
     * True only between onResume and onPause; the check task reads it to choose between an error
     * dialog and finishing straight away.
     */
    public boolean isForeground;

    /** A timeout for the WakeLock used during this activity. */
    private static final Duration WAKELOCK_TIMEOUT = Duration.ofSeconds(20);

    /**
     * Stays null when the intent carries no callback, and onStop then sends nothing.
     */
    private ResultReceiver resultReceiver;

    public CarrierEntitlement carrierEntitlement;
    public CarrierEntitlementActivity$EntitlementCheckTask entitlementCheckTask;
    private TelephonyManager telephonyManager;

    /**
     * Partial wake lock created in onCreate and held while the check runs. It is released in
     * onStop, in onDestroy, or when its 20 second timeout ends.
     */
    PowerManager.WakeLock wakeLock;

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String EXTRA_PROVISION_CALLBACK = "extraProvisionCallback";

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForeground = false;

        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "CarrierEntitlement:Activity");

        final Intent intent = getIntent();
        // Only an ACTION_MAIN intent is accepted; anything else finishes with RESULT_CANCELED, and
        // resultCode keeps its initial value.
        if (intent == null || !Objects.equals(intent.getAction(), Intent.ACTION_MAIN)) {
            logger.atSevere().log("Intent not received");
            setResultAndFinish(RESULT_CANCELED);
            return;
        }

        // Get the tethering choice carried by the intent
        final int tetherChoice = CarrierEntitlement.getTetherChoice(intent);
        if (tetherChoice == -1) {
            logger.atSevere().log("Invalid Intent received ");
            setResultAndFinish(RESULT_CANCELED);
            return;
        }

        if (intent.hasExtra(EXTRA_PROVISION_CALLBACK)) {
            resultReceiver = intent.getParcelableExtra(EXTRA_PROVISION_CALLBACK);
            logger.atConfig().log("ResultReceiver : %s", resultReceiver);
        }

        final int subId = intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX,
                SubscriptionManager.getDefaultDataSubscriptionId());
        carrierEntitlement = CarrierEntitlement.getCarrierEntitlement(this, subId, tetherChoice);
        telephonyManager = TelephonyUtils.createTelephonyManager(this, subId);

        // A null entitlement means this carrier needs no check. resultCode is set as well as the
        // activity result because onStop reports from resultCode.
        if (carrierEntitlement == null) {
            logger.atSevere().log("No Entitlement Check needed");
            resultCode = RESULT_OK;
            setResultAndFinish(RESULT_OK);
            return;
        }

        // Built here but started later, either below or by the roaming prompt's Continue button.
        entitlementCheckTask = new CarrierEntitlementActivity$EntitlementCheckTask(
                this, carrierEntitlement, tetherChoice);

        String promptTitle = getResources().getString(R.string.vzw_activate_roaming_title_text);
        String promptMessage = getResources().getString(R.string.vzw_activate_roaming_message_text);
        var dialogFragment = new CarrierEntitlementActivity$RoamingMhsDialogFragment();
        dialogFragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, promptTitle);
        args.putString(KEY_MESSAGE, promptMessage);
        dialogFragment.setArguments(args);
        // Only these two entitlement types prompt, and only while roaming. Returning here leaves
        // the task unstarted and the wake lock untaken until Continue is pressed.
        if ((carrierEntitlement instanceof VzwEntitlement
                || carrierEntitlement instanceof VzwEntitlementLegacy)
                && telephonyManager.isNetworkRoaming()) {
            // The roaming prompt is shown; its Continue button starts the check.
            dialogFragment.show(getFragmentManager(), "roaming_dialog");
            return;
        }

        acquireWakeLock();
        entitlementCheckTask.execute(new Void[0]);
    }

    @Override
    protected final void onDestroy() {
        if (entitlementCheckTask != null) {
            // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so no
            // result reaches a destroyed activity.
            entitlementCheckTask.cancel(true);
            entitlementCheckTask = null;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment roamingDialog = getFragmentManager().findFragmentByTag("roaming_dialog");
        if (roamingDialog != null) {
            ft.remove(roamingDialog);
        }
        ft.addToBackStack(null);

        Fragment errorDialog = getFragmentManager().findFragmentByTag("error_dialog");
        if (errorDialog != null) {
            ft.remove(errorDialog);
        }
        ft.addToBackStack(null);

        super.onDestroy();
        // Released here as well because onStop skips the release while the check is RUNNING.
        releaseWakeLock();
        // Drop the references held by this activity
        resultReceiver = null;
        carrierEntitlement = null;
    }

    @Override
    protected final void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected final void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected final void onStop() {
        // Don't report a result while the entitlement check is still running.
        if (resultReceiver != null && entitlementCheckTask != null
                && entitlementCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Only super.onStop runs, so the receiver gets nothing yet and the wake lock stays
            // held. A task still PENDING behind the roaming prompt does not count as RUNNING.
            super.onStop();
            return;
        }
        // Success is reported as 0, anything else as 11.
        final int requestOutcome = (resultCode == RESULT_OK) ? 0 : 11;
        if (resultReceiver != null) {
            // Sent with no result data on each stop that gets past the check above.
            resultReceiver.send(requestOutcome, null);
        }
        releaseWakeLock();
        super.onStop();
    }

    private void releaseWakeLock() {
        // isHeld avoids releasing a lock that was never taken or that its timeout has already
        // freed.
        if (wakeLock != null && wakeLock.isHeld()) {
            logger.atInfo().log("releaseWakeLock");
            try {
                // A RuntimeException from release is logged and swallowed so the rest of onStop or
                // onDestroy still runs.
                wakeLock.release();
            } catch (RuntimeException e) {
                logger.atWarning().withCause(e).log("WakeLock already released");
            }
        }
    }

    /**
     * Set Result code and finish activity
     */
    public void setResultAndFinish(int code) {
        // Only the activity result is set here. A caller that wants onStop to report success must
        // also set resultCode to RESULT_OK first.
        setResult(code);
        finish();
    }

    public void acquireWakeLock() {
        // Skipping a held lock keeps the reference-counted wake lock at one acquisition, so one
        // release frees it.
        if (wakeLock != null && !wakeLock.isHeld()) {
            logger.atInfo().log("acquireWakeLock");
            // The 20000 ms timeout frees the lock even if no release happens.
            wakeLock.acquire(WAKELOCK_TIMEOUT.toMillis());
        }
    }
}
