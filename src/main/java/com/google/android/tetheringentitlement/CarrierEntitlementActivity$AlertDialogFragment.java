/*
 * Builds the error dialog from the "message" string in the fragment arguments, with a single OK
 * button wired to the click handler that finishes the activity; the entitlement check task creates
 * the fragment and supplies the arguments.
 */
package com.google.android.tetheringentitlement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public final class CarrierEntitlementActivity$AlertDialogFragment extends DialogFragment {
    @Override // android.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog)).setMessage(getArguments().getString("message")).setPositiveButton(android.R.string.ok, new CarrierEntitlementActivity$AlertDialogFragment$$ExternalSyntheticLambda0(this)).create();
    }
}
