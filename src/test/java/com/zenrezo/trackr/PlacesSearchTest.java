/*
 * Tests category search. Tapping a home row switches the pager to page 1, sets the subtitle and
 * fills the places list with each place's name and its distance from the device. The static
 * helpers tapCategory, listedPlaces, shows and listOf are shared by the other test classes, which
 * pass in their own test instance. Further tests check that distances are recomputed after the
 * device moves, that miles are used when the unit is not kilometres, that a snackbar appears when
 * location, GPS or the network is missing, and that a tap is refused while a search runs.
 */
package com.zenrezo.trackr;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrezo.trackr.adapters.HomeListAdapter;
import com.zenrezo.trackr.adapters.PlaceListAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacesSearchTest extends AppTestBase {

    /** Taps the home category with this title. */
    static void tapCategory(AppTestBase test, String title) {
        RecyclerView home = test.list(R.id.list_home_items);
        HomeListAdapter adapter = (HomeListAdapter) home.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Titles must match exactly. If none matches, an AssertionError carrying the title
            // names the missing category.
            if (adapter.get(i).getTitle().equals(title)) {
                tapRow(home, i);
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** Name and distance of each place listed, once the search has filled the list. */
    static List<String> listedPlaces(AppTestBase test) throws Exception {
        final RecyclerView places = test.list(R.id.list_places_items);
        // The test waits for both adapter items and laid-out children, because rows are read from
        // the child views. Each row becomes "name distance" joined by a space.
        waitUntil(() -> places.getAdapter().getItemCount() > 0 && places.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < places.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) places.getChildAt(i);
            rows.add(text(row, R.id.place_name) + " " + text(row, R.id.place_distance));
        }
        return rows;
    }

    static boolean shows(View view, String text) {
        // Depth-first search of the view tree. A TextView with this exact text counts only if it
        // is shown, and a hidden match returns false so that the search continues with its
        // siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void home() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        idle();
    }

    @Test
    public void eachCategoryListsItsPlacesNearTheDeviceWithTheirDistance() throws Exception {
        launch(48.8566, 2.3522);
        tapCategory(this, "Restaurants");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Restaurants", activity.getSupportActionBar().getSubtitle());
        assertEquals(listOf("Le Petit Bistro 0.31 km", "Pizzeria Roma 4.63 km"), listedPlaces(this));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_place).getVisibility());

        home();
        tapCategory(this, "Cafés and bars");
        // The test waits until the first item starts with "Cafe", because the list keeps the
        // restaurants until the new results arrive.
        waitUntil(() -> ((PlaceListAdapter) list(R.id.list_places_items).getAdapter()).get(0).getName().startsWith("Cafe"));
        assertEquals(listOf("Cafe de la Gare 0.07 km"), listedPlaces(this));
    }

    @Test
    public void distancesAreFromWhereTheDeviceIsWhenTheRowsAreShown() throws Exception {
        // From 48.8606, 2.3376 the café is 1.20 km away.
        launch(48.8606, 2.3376);
        tapCategory(this, "Cafés and bars");
        assertEquals(listOf("Cafe de la Gare 1.20 km"), listedPlaces(this));
        android.location.Location moved = new android.location.Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(48.9195);
        moved.setLongitude(2.4490);
        // After this simulated move, the second search reports a different bar at 0.09 km, so
        // distances come from the updated device position.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        home();
        tapCategory(this, "Cafés and bars");
        waitUntil(() -> listedPlaces(this).get(0).startsWith("Le Bar"));
        assertEquals(listOf("Le Bar Lointain 0.09 km"), listedPlaces(this));
    }

    @Test
    public void distancesShowInMilesWhenTheUnitIsNotKilometres() throws Exception {
        launch(48.8566, 2.3522);
        // With unit "2", 0.31 km shows as 0.19 mi and 4.63 km as 2.88 mi (4.63 / 1.609 ≈ 2.877).
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("unit", "2").commit();
        tapCategory(this, "Restaurants");
        assertEquals(listOf("Le Petit Bistro 0.19 mi", "Pizzeria Roma 2.88 mi"), listedPlaces(this));
    }

    @Test
    public void withoutLocationTheSnackbarSaysWhyAndOffersTheGpsSettings() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The activity is built directly instead of through launch, so the first tap finds no
        // location information.
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();

        tapCategory(this, "Banks");
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_no_location_info)));

        // With GPS disabled, the snackbar's action opens the location source settings, and the
        // places list stays empty.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapCategory(this, "Banks");
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_gps_no_gps)));
        View action = activity.findViewById(android.support.design.R.id.snackbar_action);
        action.performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, list(R.id.list_places_items).getAdapter().getItemCount());
    }

    @Test
    public void noNetworkOrARunningSearchStopsTheSearch() {
        launch(48.8566, 2.3522);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network info is kept so that it can be restored for the running-search
        // case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapCategory(this, "Banks");
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_no_internet)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the running-search flag set in fragment 1's arguments, the tap is refused and the
        // pager stays on page 0.
        activity.getSupportFragmentManager().getFragments().get(1).getArguments().putBoolean("search_running", true);
        tapCategory(this, "Banks");
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_ongoing_search)));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    static List<String> listOf(String... items) {
        // Arrays.asList gives a fixed-size list, and List.equals compares it element by element
        // with any other List.
        return java.util.Arrays.asList(items);
    }
}
