/*
 * Tests geofences created by tapping the star on a place row, the geofence tab that lists them,
 * and deletion one at a time or all at once. star and starred work on rows that are currently laid
 * out. starred reads a star's state from the resource its drawable was created from. geofenceTab
 * switches the pager to page 3 before reading names, so it changes the visible page as a side
 * effect. Registration is checked both in GeofenceController's list and in
 * GeofencingClient.registered().
 */
package com.zenrezo.trackr;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.location.GeofencingClient;
import com.zenrezo.trackr.geofences.GeofenceController;
import com.zenrezo.trackr.geofences.NamedGeofence;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofencesTest extends AppTestBase {

    private void listRestaurants() throws Exception {
        launch(48.8566, 2.3522);
        PlacesSearchTest.tapCategory(this, "Restaurants");
        PlacesSearchTest.listedPlaces(this);
    }

    private void star(int row) throws Exception {
        RecyclerView places = list(R.id.list_places_items);
        // The row must already be laid out, since findViewHolderForAdapterPosition gives no holder
        // for a row that is not bound.
        tap(places, places.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.place_favorite));
    }

    private boolean starred(int row) {
        ImageView star = (ImageView) list(R.id.list_places_items).findViewHolderForAdapterPosition(row)
                .itemView.findViewById(R.id.place_favorite);
        // A star counts as set only when its drawable was created from btn_star_big_on.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on;
    }

    private List<String> geofenceTab() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idle();
        RecyclerView geofences = list(R.id.geofence_list);
        List<String> names = new ArrayList<>();
        // Only child views that are currently laid out are read, in display order.
        for (int i = 0; i < geofences.getChildCount(); i++) {
            names.add(text((ViewGroup) geofences.getChildAt(i), R.id.geofence_name));
        }
        return names;
    }

    private MenuItem deleteAll() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete_all);
    }

    @Test
    public void starTwoPlacesThenDeleteOneThenAll() throws Exception {
        listRestaurants();
        star(0);
        assertEquals(activity.getString(R.string.message_geofence_success), ShadowToast.getTextOfLatestToast());
        star(1);
        assertTrue(starred(0) && starred(1));
        NamedGeofence first = GeofenceController.getInstance().getNamedGeofences().get(0);
        // The first geofence takes the place's id "p02" and a radius of 100.
        assertEquals("p02", first.id);
        assertEquals(100, first.radius);
        assertEquals(2, GeofencingClient.registered().size());

        assertEquals(PlacesSearchTest.listOf("Le Petit Bistro", "Pizzeria Roma"), geofenceTab());
        // The delete-all menu item is visible and the empty view is hidden while at least one
        // geofence exists.
        assertTrue(deleteAll().isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.geo_empty).getVisibility());

        RecyclerView geofences = list(R.id.geofence_list);
        geofences.getChildAt(0).findViewById(R.id.geo_button_delete).performClick();
        idle();
        assertEquals(PlacesSearchTest.listOf("Pizzeria Roma"), geofenceTab());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete_all, 0);
        idle();
        assertEquals(PlacesSearchTest.listOf(), geofenceTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.geo_empty).getVisibility());
        assertFalse(deleteAll().isVisible());
        assertTrue(GeofencingClient.registered().isEmpty());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        assertFalse(starred(0) || starred(1));
    }

    @Test
    public void theStarTogglesOffAndTheListIsKeptAcrossARestart() throws Exception {
        listRestaurants();
        star(0);
        star(1);
        // A second tap on the same star toggles it off and removes that geofence, leaving only the
        // bistro's.
        star(1);
        assertTrue(starred(0));
        assertFalse(starred(1));
        assertEquals(1, GeofenceController.getInstance().getNamedGeofences().size());
        // starred and unstarred again before the row is bound anew: the bistro's geofence stays
        View star = list(R.id.list_places_items).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.place_favorite);
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // The activity is destroyed and launched again, so the remaining geofence must be restored
        // from storage.
        controller.pause().stop().destroy();
        launch(48.8566, 2.3522);
        assertEquals(PlacesSearchTest.listOf("Le Petit Bistro"), geofenceTab());
    }

    @Test
    public void aRefusedRegistrationShowsTheErrorAndAddsNothing() throws Exception {
        listRestaurants();
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // With the network provider disabled, registration fails: an error toast appears, the star
        // stays unset and the geofence tab stays empty.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        star(0);
        assertEquals(activity.getString(R.string.message_geofence_error), ShadowToast.getTextOfLatestToast());
        assertFalse(starred(0));
        assertEquals(PlacesSearchTest.listOf(), geofenceTab());
    }
}
