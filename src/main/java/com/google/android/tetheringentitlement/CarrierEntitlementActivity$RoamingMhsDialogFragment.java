/*
 * Builds the roaming prompt from the "title" and "message" arguments that onCreate supplies.
 * Continue starts the entitlement check and Cancel finishes the activity, each through its own
 * click handler class. onCreate also makes the dialog non-cancelable, so only these buttons close
 * it.
 */
package com.google.android.tetheringentitlement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public final class CarrierEntitlementActivity$RoamingMhsDialogFragment extends DialogFragment {
    @Override // android.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(getArguments().getString("title")).setMessage(getArguments().getString("message")).setPositiveButton(getResources().getString(R.string.continue_hotspot), new CarrierEntitlementActivity$RoamingMhsDialogFragment$$ExternalSyntheticLambda0(this)).setNegativeButton(getResources().getString(R.string.cancel), new CarrierEntitlementActivity$RoamingMhsDialogFragment$$ExternalSyntheticLambda1(this)).create();
    }
}
