/*
 * Shows the Google Play services error dialog for the error code passed in the fragment arguments,
 * and tells the hosting MainActivity when that dialog is dismissed.
 */
package com.zenrezo.trackr.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenrezo.trackr.MainActivity;

/**
 * DialogFragement, used as Google Play services as problem message box
 */
public class DialogErrorFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle saveInstance) {
        super.onCreateDialog(saveInstance);
        int errorCode = this.getArguments().getInt("dialog_error");
        // The arguments must hold an int under "dialog_error", and 1001 is the request code handed
        // to the Play services dialog.
        return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), 1001);
    }

    /**
     * The host activity must be a MainActivity, or this cast throws ClassCastException.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        ((MainActivity) getActivity()).onDialogDismissed();
    }

}
