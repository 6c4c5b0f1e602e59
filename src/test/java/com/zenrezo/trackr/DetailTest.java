/*
 * Drives the place-detail screen through the main activity's pager. Each test lists a category,
 * taps a place row and waits for page 2 to show the details before it checks the fields, reviews,
 * markers, route, sharing and info-window intent. The helpers read the detail TextViews and take
 * the map from the third fragment, so they rely on the fragment manager holding the pager's
 * fragments in tab order. The last two tests check that a tap is refused while a search runs or
 * without a network, and that the route and distance tasks fail against an unreachable service
 * URL.
 */
package com.zenrezo.trackr;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenrezo.trackr.directions.DistanceMatrixTask;
import com.zenrezo.trackr.directions.GoogleDirections;
import com.zenrezo.trackr.directions.RouteListTask;
import com.zenrezo.trackr.models.MapPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {

    /**
     * Returns the current text of the activity's TextView with this id; a detail that was never
     * filled reads as "".
     */
    private String detail(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GoogleMap map() {
        // Index 2 is taken as the detail page, and the map fragment is looked up in that page's
        // child fragment manager because it is nested inside it.
        android.support.v4.app.Fragment detail = activity.getSupportFragmentManager().getFragments().get(2);
        return ((SupportMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.map_detail)).getMap();
    }

    /** Lists the category, taps the place's row, waits for the details and the travel time. */
    private void showDetails(String category, int row) throws Exception {
        PlacesSearchTest.tapCategory(this, category);
        PlacesSearchTest.listedPlaces(this);
        tapRow(list(R.id.list_places_items), row);
        // All three conditions are needed because the page switch, the travel time and the route
        // appear separately after the tap. Requiring exactly one polyline also catches a stale
        // route that was not removed.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == 2
                && !detail(R.id.detail_duration).isEmpty() && map().getPolylines().size() == 1);
    }

    @Test
    public void aTappedPlaceShowsItsDetailsRouteAndTravelTime() throws Exception {
        // The device is placed in central Paris, and the coordinates, travel time and route start
        // below all depend on this position.
        launch(48.8566, 2.3522);
        showDetails("Restaurants", 0);
        assertEquals("Le Petit Bistro", detail(R.id.detail_name));
        // The place's coordinates read "lat , lng" with trailing zeros dropped, for example 48.859
        // and 2.35.
        assertEquals("48.859 , 2.35", detail(R.id.detail_LatLng));
        assertEquals("10 Rue Saint-Martin, 75004 Paris, France", detail(R.id.detail_Vicinity));
        assertEquals("01 42 00 00 02", detail(R.id.detail_phone));
        assertEquals("http://petitbistro.example", detail(R.id.detail_web));
        assertEquals("CLOSED", detail(R.id.detail_opened));
        // Only the prefix is checked, so the remaining days of the opening hours do not affect the
        // test.
        assertTrue(detail(R.id.detail_hours).startsWith("SUNDAY 12:00 -- SUNDAY 22:30"));
        assertEquals("1 mins by car", detail(R.id.detail_duration));
        RecyclerView reviews = list(R.id.list_review_items);
        assertEquals(1, reviews.getAdapter().getItemCount());
        // The review author is shown with " :" appended to the name.
        assertEquals("Chloe :", text((ViewGroup) reviews.getChildAt(0), R.id.detail_review_author));

        GoogleMap map = map();
        // The place's marker is the second of the two, and the camera is centred on its latitude.
        assertEquals(2, map.getMarkers().size());
        assertEquals("Le Petit Bistro", map.getMarkers().get(1).getTitle());
        assertEquals(48.859, map.getCameraTarget().latitude, 1e-9);
        // The route has 11 points, and its first point is the device position 48.8566 within 1e-5.
        assertEquals(11, map.getPolylines().get(0).getPoints().size());
        assertEquals(48.8566, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-5);

        View share = activity.findViewById(R.id.detail_share);
        // A touch-down event, not a click, triggers sharing. The started intent must be
        // ACTION_SEND with the share message formatted from the place's coordinates.
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.message_geofence_share, 48.859, 2.35), sent.getStringExtra(Intent.EXTRA_TEXT));

        // a second place replaces the first one's details, markers and route
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The map and reviews list captured above are reused, so the checks below show that the
        // same map and list are cleared and refilled for the second place.
        tapRow(list(R.id.list_places_items), 1);
        waitUntil(() -> detail(R.id.detail_name).equals("Pizzeria Roma") && map.getPolylines().size() == 1
                && detail(R.id.detail_duration).equals("6 mins by car"));
        assertEquals("Thin crust", text((ViewGroup) reviews.getChildAt(0), R.id.detail_review_text));
        assertEquals(2, map.getMarkers().size());

        // a place without reviews shows none of the last place's
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        PlacesSearchTest.tapCategory(this, "Parks");
        // The test waits on the first row's name because the list keeps showing restaurants until
        // the parks search replaces them.
        waitUntil(() -> PlacesSearchTest.listedPlaces(this).get(0).startsWith("Jardin"));
        tapRow(list(R.id.list_places_items), 0);
        waitUntil(() -> detail(R.id.detail_name).equals("Jardin Vert"));
        assertEquals(0, reviews.getAdapter().getItemCount());
    }

    @Test
    public void theTravelModeSettingChoosesTheModeAndAllModesShowTheBar() throws Exception {
        // The preferences are committed before launch. Mode "2" gives a walking time, and
        // all_modes_enabled shows the modes bar and hides the single-mode row.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("travel_mode", "2")
                .putBoolean("all_modes_enabled", true).commit();
        launch(48.8566, 2.3522);
        showDetails("Restaurants", 1);
        assertEquals("56 mins on foot", detail(R.id.detail_duration));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modes_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.single_mode_row).getVisibility());
    }

    @Test
    public void aPlaceWithoutPhoneWebsiteOrReviewsShowsTheFallbacks() throws Exception {
        // Travel mode "3" gives the time by bicycle.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("travel_mode", "3").commit();
        launch(48.8566, 2.3522);
        showDetails("Parks", 0);
        assertEquals("Jardin Vert", detail(R.id.detail_name));
        // A missing phone, website, opening state or hours leaves each field showing its default
        // string resource.
        assertEquals(activity.getString(R.string.detail_phone), detail(R.id.detail_phone));
        assertEquals(activity.getString(R.string.detail_web), detail(R.id.detail_web));
        assertEquals(activity.getString(R.string.detail_opened), detail(R.id.detail_opened));
        assertEquals(activity.getString(R.string.detail_hours), detail(R.id.detail_hours));
        assertEquals("6 mins by bicycle", detail(R.id.detail_duration));
        assertEquals(0, list(R.id.list_review_items).getAdapter().getItemCount());
    }

    @Test
    public void anInfoWindowTapOpensTheMapOnThatMarker() throws Exception {
        launch(48.8566, 2.3522);
        showDetails("Restaurants", 0);
        Marker place = map().getMarkers().get(1);
        // Clicking the info window starts an intent. A MapActivity built from that intent must
        // show the same title, snippet and camera target, and the intent must carry the MapPoint
        // under "points".
        map().clickInfoWindow(place);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        GoogleMap map = ((SupportMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals("Le Petit Bistro", map.getMarkers().get(0).getTitle());
        assertEquals(place.getSnippet(), map.getMarkers().get(0).getSnippet());
        assertEquals(48.859, map.getCameraTarget().latitude, 1e-9);
        assertEquals(2.35, ((MapPoint) intent.getSerializableExtra("points")).getLng(), 1e-9);
    }

    @Test
    public void aTapWhileASearchRunsOrWithoutNetworkFetchesNoDetails() throws Exception {
        launch(48.8566, 2.3522);
        PlacesSearchTest.tapCategory(this, "Restaurants");
        PlacesSearchTest.listedPlaces(this);
        // Fragment 1's argument bundle holds the "search_running" flag, and setting it to true
        // makes a tap show the ongoing-search message instead of fetching details.
        android.os.Bundle places = activity.getSupportFragmentManager().getFragments().get(1).getArguments();
        places.putBoolean("search_running", true);
        tapRow(list(R.id.list_places_items), 0);
        View window = activity.getWindow().getDecorView();
        assertTrue(PlacesSearchTest.shows(window, activity.getString(R.string.message_ongoing_search)));

        places.putBoolean("search_running", false);
        // With no active network the tap shows the no-internet message, the pager stays on page 1
        // and the detail name stays empty.
        shadowOf((android.net.ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tapRow(list(R.id.list_places_items), 0);
        assertTrue(PlacesSearchTest.shows(window, activity.getString(R.string.message_no_internet)));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("", detail(R.id.detail_name));
    }

    @Test
    public void unreachableServicesGiveNoRouteNorDurationAndTheTasksSaySo() throws Exception {
        launch(48.8566, 2.3522);
        // Port 1 on loopback makes every request fail. getPointList returns null, and each task
        // must report the failure by toast without calling its callback, which would fail().
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("api_url", "http://127.0.0.1:1/").commit();
        LatLng from = new LatLng(48.8566, 2.3522);
        LatLng to = new LatLng(48.859, 2.35);
        GoogleDirections directions = new GoogleDirections();
        directions.setParams(from, to, "driving", "metric");
        assertNull(directions.getPointList(activity));
        new RouteListTask(activity, from, to, "driving", points -> fail()).execute();
        waitUntil(() -> "Error downloading direction !".equals(ShadowToast.getTextOfLatestToast()));
        new DistanceMatrixTask(activity, from, to, "driving", text -> fail()).execute();
        waitUntil(() -> "No Matrix definition found !".equals(ShadowToast.getTextOfLatestToast()));
    }
}
