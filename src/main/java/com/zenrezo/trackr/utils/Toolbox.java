package com.zenrezo.trackr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Static helpers shared by the screens and tasks.
 */
public class Toolbox {

    /**
     * Google's web services, unless the "api_url" preference points elsewhere.
     */
    public static String getApiUrl(Context context) {
        String url = new PrefsUtils(context).getPrefString("api_url");
        return url != null ? url : "https://maps.googleapis.com/maps/api/";
    }

    public static void setTranslucentStatus(boolean on, Activity activity) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static boolean isNetworkOn(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a message to the user. A null message, as an interrupted task gives, shows nothing.
     */
    public static void parseMessage(Context context, String message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void launchGpsSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Kilometres are returned as they are when isKilometers is true, otherwise converted to miles.
     */
    public static double KiloToMiles(double distance, boolean isKilometers) {
        return isKilometers ? distance : distance * 0.621371;
    }

    /**
     * The units parameter of the web services: unit preference 1 is metric, any other imperial.
     */
    public static String getUnit(Context context) {
        return Integer.valueOf(new PrefsUtils(context).getPrefString("unit")) == 1 ? "metric" : "imperial";
    }
}
