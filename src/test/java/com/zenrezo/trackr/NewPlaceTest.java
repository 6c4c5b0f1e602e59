/*
 * Drives the add-place form opened from the main toolbar. The form's fields are filled, a type is
 * picked, and the form is submitted from its own toolbar. MMOActivity is then built from the
 * intent the form starts, to read the confirmation. The form field holds the activity built by
 * openForm, so openForm must run before field or fill. The tests also check that added places come
 * back from a search near them, that invalid input sets field errors, and that without a network
 * nothing is sent.
 */
package com.zenrezo.trackr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewPlaceTest extends AppTestBase {

    /**
     * Null until openForm builds the form activity from the intent the main activity started.
     */
    private NewPlaceActivity form;

    private void openForm() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_place, 0);
        form = Robolectric.buildActivity(NewPlaceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private EditText field(int id) {
        return (EditText) form.findViewById(id);
    }

    private void fill(String name, String latitude, String phone, String website, int type) {
        // editText01 holds the name, 02 the latitude, 04 the phone and 05 the website. editText03
        // is left alone, and addPlace checks that it is prefilled with the device longitude.
        field(R.id.editText01).setText(name);
        field(R.id.editText02).setText(latitude);
        field(R.id.editText04).setText(phone);
        field(R.id.editText05).setText(website);
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(type);
        // The test idles after selecting the spinner item so that the selection settles before the
        // form is submitted.
        idle();
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
    }

    private String addPlace(String name, String latitude, int type) throws Exception {
        openForm();
        assertEquals("2.3522", field(R.id.editText03).getText().toString());
        fill(name, latitude, "01 23 45 67 89", "http://example.com", type);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent answer = shadowOf(form).getNextStartedActivity();
        MMOActivity mmo = Robolectric.buildActivity(MMOActivity.class, answer).setup().get();
        // The confirmation text is the first child of MMOActivity's content view.
        return ((TextView) ((ViewGroup) mmo.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void addedPlacesComeBackFromASearchNearThem() throws Exception {
        launch(48.8566, 2.3522);
        // Type 0 files the place under Restaurants and type 1 under Cafés and bars. Each
        // confirmation names the place and the id it was given.
        assertEquals("Place added: Chez Test (added12)", addPlace("Chez Test", "48.8567", 0));
        assertEquals("Place added: Cafe Neuf (added13)", addPlace("Cafe Neuf", "48.8568", 1));

        PlacesSearchTest.tapCategory(this, "Restaurants");
        // Rows come nearest first. Chez Test, at latitude 48.8567, is 0.01 km from the device and
        // leads the list ahead of the two existing restaurants.
        assertEquals(PlacesSearchTest.listOf("Chez Test 0.01 km", "Le Petit Bistro 0.31 km", "Pizzeria Roma 4.63 km"),
                PlacesSearchTest.listedPlaces(this));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        idle();
        PlacesSearchTest.tapCategory(this, "Cafés and bars");
        waitUntil(() -> list(R.id.list_places_items).getAdapter().getItemCount() == 2);
        assertEquals(PlacesSearchTest.listOf("Cafe Neuf 0.02 km", "Cafe de la Gare 0.07 km"), PlacesSearchTest.listedPlaces(this));
    }

    @Test
    public void anInvalidFormShowsItsErrorsAndSendsNothing() throws Exception {
        launch(48.8566, 2.3522);
        openForm();
        // An empty name and a malformed website both get errors, while the valid latitude gets
        // none.
        fill("", "48.8567", "01 23", "not a url", 0);
        waitUntil(() -> field(R.id.editText05).getError() != null);
        assertNotNull(field(R.id.editText01).getError());
        assertNull(field(R.id.editText02).getError());
        // A latitude written with a decimal comma is rejected, and the form starts no activity.
        fill("Chez Test", "48,8567", "01 23", "http://example.com", 0);
        waitUntil(() -> field(R.id.editText02).getError() != null);
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheFormSaysSo() throws Exception {
        launch(48.8566, 2.3522);
        openForm();
        // The network is dropped after the form opens, so the submit shows the no-internet toast
        // and starts nothing.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill("Chez Test", "48.8567", "01 23", "http://example.com", 0);
        waitUntil(() -> form.getString(R.string.message_no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
