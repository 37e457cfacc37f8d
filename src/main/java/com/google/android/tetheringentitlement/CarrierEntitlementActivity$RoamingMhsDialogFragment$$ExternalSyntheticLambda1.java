/*
 * Cancel-button handler of the roaming prompt, declining the check so the entitlement task is
 * never started.
 */
package com.google.android.tetheringentitlement;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of the roaming prompt. It finishes with RESULT_CANCELED and leaves resultCode
 * unchanged, so onStop reports 11.
 */
public final class CarrierEntitlementActivity$RoamingMhsDialogFragment$$ExternalSyntheticLambda1 implements DialogInterface.OnClickListener {
    public final CarrierEntitlementActivity$RoamingMhsDialogFragment fragment;

    public CarrierEntitlementActivity$RoamingMhsDialogFragment$$ExternalSyntheticLambda1(CarrierEntitlementActivity$RoamingMhsDialogFragment roamingMhsDialogFragment) {
        this.fragment = roamingMhsDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The activity is found through the fragment at click time. Because the task never ran,
        // onStop sees it as not RUNNING and reports at once.
        CarrierEntitlementActivity carrierEntitlementActivity = (CarrierEntitlementActivity) this.fragment.getActivity();
        carrierEntitlementActivity.setResultAndFinish(Activity.RESULT_CANCELED);
    }
}
