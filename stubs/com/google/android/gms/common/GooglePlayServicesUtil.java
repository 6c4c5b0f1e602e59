/* Stand-in for Google Play services (not to be had here): keeps what the app hands it, draws nothing. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    private static int sStatus = ConnectionResult.SUCCESS;

    /** Only a test's own call makes Play services unavailable. */
    public static void setStatusForTest(int status) {
        sStatus = status;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sStatus;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
