/*
 * Builds a Directions query from two points, a travel mode and a unit system, sends it as a
 * blocking HTTP GET and decodes the first route's encoded overview polyline into points. setParams
 * must run before getPointList. The static request helper, which GoogleMatrix shares, returns the
 * parsed JSON only when its status is OK and turns every failure into null.
 */
package com.zenrezo.trackr.directions;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.zenrezo.trackr.R;
import com.zenrezo.trackr.utils.Toolbox;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Asks the Directions web service for the route between two points.
 */
public class GoogleDirections {

    private String mParams;

    public interface DirectionReceivedListener {
        void OnDirectionListReceived(List<LatLng> pointList);
    }

    public void setParams(LatLng from, LatLng to, String mode, String unit) {
        // Locale.US keeps the decimal separator a dot whatever the device language; %f gives six
        // places, so (48.8566, 2.3522) becomes 48.856600,2.352200.
        mParams = String.format(Locale.US, "origin=%f,%f&destination=%f,%f&mode=%s&units=%s",
                from.latitude, from.longitude, to.latitude, to.longitude, mode, unit);
    }

    /**
     * Sends GET service/json?params and returns the answer when its status is OK, else null.
     */
    static JSONObject request(Context context, String service, String params) {
        try {
            URL url = new URL(String.format("%s%s/json?%s&key=%s", Toolbox.getApiUrl(context), service,
                    params, context.getString(R.string.app_api_key)));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes the whole body a single token; an empty body throws, and
                // the catch below turns that into null.
                JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
                return json.getString("status").equals("OK") ? json : null;
            } finally {
                // Runs after the stream and scanner are closed, whether parsing succeeded or not.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The points of the first route's overview polyline, or null on failure.
     */
    public List<LatLng> getPointList(Context context) {
        JSONObject json = request(context, "directions", mParams);
        try {
            // A missing or empty routes array throws and ends as null, the same result as a
            // network failure.
            return json == null ? null : PolyUtil.decode(json.getJSONArray("routes").getJSONObject(0)
                    .getJSONObject("overview_polyline").getString("points"));
        } catch (Exception e) {
            return null;
        }
    }
}
