/*
 * Continue-button handler of the roaming prompt. It takes the wake lock and then starts the
 * entitlement check task, which onCreate built but did not start while the prompt was shown.
 */
package com.google.android.tetheringentitlement;

import android.content.DialogInterface;

public final class CarrierEntitlementActivity$RoamingMhsDialogFragment$$ExternalSyntheticLambda0 implements DialogInterface.OnClickListener {
    public final CarrierEntitlementActivity$RoamingMhsDialogFragment fragment;

    public CarrierEntitlementActivity$RoamingMhsDialogFragment$$ExternalSyntheticLambda0(CarrierEntitlementActivity$RoamingMhsDialogFragment roamingMhsDialogFragment) {
        this.fragment = roamingMhsDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        CarrierEntitlementActivity carrierEntitlementActivity = (CarrierEntitlementActivity) this.fragment.getActivity();
        carrierEntitlementActivity.acquireWakeLock();
        // The result later arrives in the task's onPostExecute, which decides how the activity
        // finishes.
        carrierEntitlementActivity.entitlementCheckTask.execute(new Void[0]);
    }
}
