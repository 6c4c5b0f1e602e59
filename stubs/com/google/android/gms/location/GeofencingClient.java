/* Stand-in for Google Play services (not to be had here): keeps what the app hands it and answers as the service would. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered geofences live as long as the process, like the device's. As the service does, it
 * refuses every request while the network location provider is off (GEOFENCE_NOT_AVAILABLE).
 */
public class GeofencingClient {
    private static final Map<String, Geofence> sRegistered = new HashMap<>();
    private final Context mContext;

    GeofencingClient(Context context) {
        mContext = context;
    }

    public static Map<String, Geofence> registered() {
        return sRegistered;
    }

    private Exception check() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? null : new Exception("1000: GEOFENCE_NOT_AVAILABLE");
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Exception error = check();
        if (error == null) {
            for (Geofence geofence : request.geofences) {
                sRegistered.put(geofence.getRequestId(), geofence);
            }
        }
        return new Task<>(error);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        Exception error = check();
        if (error == null) {
            sRegistered.keySet().removeAll(requestIds);
        }
        return new Task<>(error);
    }
}
