package com.zenrezo.trackr.directions;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Asks the Distance Matrix web service how long the trip between two points takes.
 */
public class GoogleMatrix {

    private String mParams;

    public interface DistanceMatrixReceivedListener {
        void OnDistanceMatrixReceived(String text);
    }

    public void setParams(LatLng from, LatLng to, String mode, String unit) {
        mParams = String.format(Locale.US, "origins=%f,%f&destinations=%f,%f&mode=%s&units=%s",
                from.latitude, from.longitude, to.latitude, to.longitude, mode, unit);
    }

    /**
     * The duration text of the first element, or null on failure.
     */
    public String getDurationString(Context context) {
        JSONObject json = GoogleDirections.request(context, "distancematrix", mParams);
        try {
            return json == null ? null : json.getJSONArray("rows").getJSONObject(0).getJSONArray("elements")
                    .getJSONObject(0).getJSONObject("duration").getString("text");
        } catch (Exception e) {
            return null;
        }
    }
}
