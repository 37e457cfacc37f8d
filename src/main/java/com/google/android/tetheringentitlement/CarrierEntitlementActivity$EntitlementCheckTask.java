/*
 * Runs the carrier entitlement check on a worker thread and hands the result back to the activity
 * on the main thread. Success finishes with RESULT_OK; a failure either shows an error dialog or
 * finishes cancelled. The task is built in the activity's onCreate and started there or by the
 * roaming prompt's Continue button. The activity's isForeground flag, kept by onResume and
 * onPause, chooses the failure path.
 */
package com.google.android.tetheringentitlement;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Objects;

final class CarrierEntitlementActivity$EntitlementCheckTask extends AsyncTask {
    /**
     * Held weakly so a running task does not keep a closed activity alive; onPostExecute drops the
     * result once the reference is cleared.
     */
    private final WeakReference activityReference;
    private final CarrierEntitlement carrierEntitlement;
    private final int tetherChoice;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        // Runs on the worker thread; the returned Integer reaches onPostExecute on the main
        // thread.
        return this.carrierEntitlement.doEntitlementCheck(this.tetherChoice);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object resultObject) {
        Integer result = (Integer) resultObject;
        CarrierEntitlementActivity carrierEntitlementActivity = (CarrierEntitlementActivity) this.activityReference.get();
        // A finishing or destroyed activity must not show a dialog or finish again, so the result
        // is then ignored.
        if (carrierEntitlementActivity != null && !carrierEntitlementActivity.isFinishing() && !carrierEntitlementActivity.isDestroyed()) {
            CarrierEntitlementActivity.logger.atConfig().withInjectedLogSite("com/google/android/tetheringentitlement/CarrierEntitlementActivity$EntitlementCheckTask", "onPostExecute", 215, "CarrierEntitlementActivity.java").log("Entitlement check result is : %d", result);
            // A result of 5 means the entitlement check passed
            if (!Objects.equals(result, 5)) {
                // A dialog is shown only while resumed. In the background a failure finishes at
                // once with RESULT_CANCELED.
                if (carrierEntitlementActivity.isForeground) {
                    int intValue = result.intValue();
                    CarrierEntitlement entitlement = carrierEntitlementActivity.carrierEntitlement;
                    // The error text comes from the activity's entitlement object, the same one
                    // passed to this task in onCreate.
                    String errorText = entitlement.getErrorText(intValue);
                    var alertDialogFragment = new CarrierEntitlementActivity$AlertDialogFragment();
                    // Not cancelable, so the OK button is the only way out of the dialog.
                    alertDialogFragment.setCancelable(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", errorText);
                    alertDialogFragment.setArguments(bundle);
                    alertDialogFragment.show(carrierEntitlementActivity.getFragmentManager(), "error_dialog");
                    return;
                }
                carrierEntitlementActivity.setResultAndFinish(Activity.RESULT_CANCELED);
                return;
            }
            // resultCode is set to RESULT_OK before finishing, so onStop sends 0 to the
            // receiver.
            carrierEntitlementActivity.resultCode = Activity.RESULT_OK;
            carrierEntitlementActivity.setResultAndFinish(Activity.RESULT_OK);
        }
    }

    public CarrierEntitlementActivity$EntitlementCheckTask(CarrierEntitlementActivity carrierEntitlementActivity, CarrierEntitlement carrierEntitlement, int tetherChoice) {
        this.activityReference = new WeakReference(carrierEntitlementActivity);
        this.carrierEntitlement = carrierEntitlement;
        this.tetherChoice = tetherChoice;
    }
}
