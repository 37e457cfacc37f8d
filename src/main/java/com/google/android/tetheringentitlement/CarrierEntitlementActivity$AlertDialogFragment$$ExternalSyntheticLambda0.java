/*
 * Click handler for the error dialog's positive button. It keeps only the fragment and finds the
 * hosting activity when the button is pressed, so it holds no activity reference of its own.
 */
package com.google.android.tetheringentitlement;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the error dialog. It finishes with RESULT_CANCELED, leaving resultCode
 * unchanged, so onStop reports 11.
 */
public final class CarrierEntitlementActivity$AlertDialogFragment$$ExternalSyntheticLambda0 implements DialogInterface.OnClickListener {
    public final CarrierEntitlementActivity$AlertDialogFragment fragment;

    public CarrierEntitlementActivity$AlertDialogFragment$$ExternalSyntheticLambda0(CarrierEntitlementActivity$AlertDialogFragment alertDialogFragment) {
        this.fragment = alertDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The activity is read from the fragment at click time and cast, so the fragment must then
        // be attached to a CarrierEntitlementActivity.
        CarrierEntitlementActivity carrierEntitlementActivity = (CarrierEntitlementActivity) this.fragment.getActivity();
        carrierEntitlementActivity.setResultAndFinish(Activity.RESULT_CANCELED);
    }
}
