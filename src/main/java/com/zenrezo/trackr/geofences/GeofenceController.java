/*
 * Keeps one process-wide list of named geofences. init must run before the other methods: it binds
 * the preferences file, the Play services client and a PendingIntent that opens MainActivity, then
 * reloads the list from saved JSON. addGeofence and removeGeofences ask Play services first and
 * change the list only if that task succeeds. done then rewrites the whole saved array and
 * notifies the listener, or calls onError and leaves both list and file unchanged.
 */
package com.zenrezo.trackr.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenrezo.trackr.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the geofences, keeps them in preferences across restarts and registers them with Play
 * services. Set up with the app's context before the first use.
 */
public class GeofenceController {

    /**
     * Made by the first getInstance call and kept for the process; its other fields stay null
     * until init.
     */
    private static GeofenceController sInstance;
    private final List<NamedGeofence> mNamedGeofences = new ArrayList<>();
    private SharedPreferences mPrefs;
    private GeofencingClient mClient;
    private PendingIntent mPendingIntent;

    public interface GeofenceControllerListener {
        void onGeofencesUpdated();

        void onError();
    }

    public static GeofenceController getInstance() {
        if (sInstance == null) {
            sInstance = new GeofenceController();
        }
        return sInstance;
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("geofences", Context.MODE_PRIVATE);
        mClient = LocationServices.getGeofencingClient(context);
        // Transitions open MainActivity through this intent; request code 0 with
        // FLAG_UPDATE_CURRENT makes every init reuse the same PendingIntent.
        mPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cleared first because init runs on every MainActivity creation; without this the saved
        // entries would be loaded twice.
        mNamedGeofences.clear();
        try {
            // A missing entry reads as an empty array; malformed JSON or a missing field aborts
            // init with IllegalStateException.
            JSONArray array = new JSONArray(mPrefs.getString("list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                NamedGeofence geofence = new NamedGeofence();
                geofence.id = json.getString("id");
                geofence.name = json.getString("name");
                geofence.latitude = json.getDouble("latitude");
                geofence.longitude = json.getDouble("longitude");
                geofence.radius = json.getInt("radius");
                mNamedGeofences.add(geofence);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The live list: it changes as geofences are added and removed.
     */
    public List<NamedGeofence> getNamedGeofences() {
        return mNamedGeofences;
    }

    public void addGeofence(final NamedGeofence namedGeofence, final GeofenceControllerListener listener) {
        // A circle of radius metres that never expires and fires only on entry; its request id is
        // the NamedGeofence id, which removeGeofences later passes to unregister it.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(namedGeofence.id)
                .setCircularRegion(namedGeofence.latitude, namedGeofence.longitude, namedGeofence.radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofence(geofence).build();
        mClient.addGeofences(request, mPendingIntent).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Added only after Play services accepts it, so the list matches what is
                    // registered.
                    mNamedGeofences.add(namedGeofence);
                }
                done(task, listener);
            }
        });
    }

    /**
     * Unregisters by id, then removes the given objects from the list. NamedGeofence defines no
     * equals, so removeAll matches by identity and only drops instances taken from
     * getNamedGeofences.
     */
    public void removeGeofences(final List<NamedGeofence> namedGeofences, final GeofenceControllerListener listener) {
        List<String> ids = new ArrayList<>();
        for (NamedGeofence geofence : namedGeofences) {
            ids.add(geofence.id);
        }
        mClient.removeGeofences(ids).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    mNamedGeofences.removeAll(namedGeofences);
                }
                done(task, listener);
            }
        });
    }

    public void removeAllGeofences(GeofenceControllerListener listener) {
        // A copy, so the ids and the later removeAll cover the geofences present at this call even
        // as the live list changes.
        removeGeofences(new ArrayList<>(mNamedGeofences), listener);
    }

    private void done(Task<Void> task, GeofenceControllerListener listener) {
        if (!task.isSuccessful()) {
            listener.onError();
            return;
        }
        // The whole list is serialised again with the field names init reads, so after each
        // success the file matches the list.
        JSONArray array = new JSONArray();
        try {
            for (NamedGeofence geofence : mNamedGeofences) {
                array.put(new JSONObject().put("id", geofence.id).put("name", geofence.name)
                        .put("latitude", geofence.latitude).put("longitude", geofence.longitude)
                        .put("radius", geofence.radius));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes in the background; the listener is told right after.
        mPrefs.edit().putString("list", array.toString()).apply();
        listener.onGeofencesUpdated();
    }
}
