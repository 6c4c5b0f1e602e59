/* Stand-in for Google Play services (not to be had here): keeps what the app hands it and answers as the service would. */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
