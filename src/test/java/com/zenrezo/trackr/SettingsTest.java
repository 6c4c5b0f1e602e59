/*
 * Robolectric tests of the settings that change how places are searched and shown: the priority
 * and radar preferences, the search-radius dialog, and the settings screen reached from the
 * toolbar menu. Each test launches the app through AppTestBase at the same latitude and longitude,
 * so the expected distances hold in every test. Preferences that must be in place at start are
 * written with set() before launch(). The dialog is reached only through openRadiusDialog(), which
 * fires the toolbar's menu item.
 */
package com.zenrezo.trackr;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrezo.trackr.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * commit() writes synchronously, so the value is stored before launch() or the next step reads
     * it.
     */
    private void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(key, value).commit();
    }

    private AlertDialog openRadiusDialog() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_radius, 0);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void priorityOtherThanThreeRanksByDistanceWithoutTheRadius() throws Exception {
        set("priority", "1");
        // Priority "1" was written before launch, so the app starts with it.
        launch(48.8566, 2.3522);
        PlacesSearchTest.tapCategory(this, "Restaurants");
        // Three restaurants come back nearest first, including one at 14.03 km, which the radius
        // is expected to leave out; with this priority the radius is not applied.
        assertEquals(PlacesSearchTest.listOf("Le Petit Bistro 0.31 km", "Pizzeria Roma 4.63 km",
                "Restaurant du Lac 14.03 km"), PlacesSearchTest.listedPlaces(this));
    }

    @Test
    public void radarFindsThePlacesInTheRadiusByPositionOnly() throws Exception {
        launch(48.8566, 2.3522);
        // This preference is written after launch and still takes effect on the tap below.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("radar_enabled", true).commit();
        PlacesSearchTest.tapCategory(this, "Restaurants");
        // Radar results carry only an id and a position, so each row has no name before the
        // distance; the 14.03 km place is missing because radar applies the radius.
        assertEquals(PlacesSearchTest.listOf(" 0.31 km", " 4.63 km"), PlacesSearchTest.listedPlaces(this));
    }

    @Test
    public void theRadiusDialogStoresOnOkOnlyAndTheSearchUsesIt() throws Exception {
        set("unit", "2");
        launch(48.8566, 2.3522);
        PrefsUtils prefs = new PrefsUtils(activity);
        AlertDialog dialog = openRadiusDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar);
        // With unit "2" the dialog opens at progress 5 and shows its text in miles.
        assertEquals(5, seekBar.getProgress());
        assertEquals("Search radius: 3 mi", ((TextView) dialog.findViewById(R.id.seek_bar_text)).getText().toString());
        seekBar.setProgress(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Progress 0, confirmed with OK, is stored as 1.
        assertEquals(1, prefs.getPrefInteger("seek_bar_value"));

        dialog = openRadiusDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(20);
        // Cancelling after moving the bar to 20 must leave the stored 1 unchanged.
        dialog.cancel();
        idle();
        assertEquals(1, prefs.getPrefInteger("seek_bar_value"));

        PlacesSearchTest.tapCategory(this, "Restaurants");
        // Radius value 1 in miles leaves only the nearest restaurant, and unit "2" shows its 0.31
        // km as 0.19 mi.
        assertEquals(PlacesSearchTest.listOf("Le Petit Bistro 0.19 mi"), PlacesSearchTest.listedPlaces(this));
    }

    @Test
    public void theSettingsOpenFromTheMenuWithEveryPreference() {
        launch(48.8566, 2.3522);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds SettingsActivity from
        // it.
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(6, settings.getPreferenceScreen().getPreferenceCount());
        // This test never writes priority, yet "3" is expected.
        assertEquals("3", new PrefsUtils(activity).getPrefString("priority"));
    }
}
