/*
 * Checks the main screen right after launch: the pager has four pages with icon tabs, the home
 * categories start with Banks and are sorted case-insensitively, and the launch location is stored
 * in preferences as raw double bits.
 */
package com.zenrezo.trackr;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrezo.trackr.adapters.HomeListAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zenrezo.trackr.utils.PrefsUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithFourTabsTheSortedCategoriesAndTheDeviceLocation() {
        launch(48.8566, 2.3522);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        ViewGroup tab = (ViewGroup) activity.findViewById(R.id.tab);
        // The SmartTabLayout is the first child of the tab container, and each of its four tab
        // views must be an ImageView.
        SmartTabLayout tabs = (SmartTabLayout) tab.getChildAt(0);
        for (int i = 0; i < 4; i++) {
            assertTrue(tabs.getTabAt(i) instanceof android.widget.ImageView);
        }

        RecyclerView home = list(R.id.list_home_items);
        assertEquals("Banks", text((ViewGroup) home.getChildAt(0), R.id.category));
        HomeListAdapter adapter = (HomeListAdapter) home.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.get(i).getTitle());
        }
        assertEquals(9, titles.size());
        List<String> sorted = new ArrayList<>(titles);
        // A copy of the titles is sorted case-insensitively, and equality means the adapter
        // already holds them in that order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles);

        PrefsUtils prefs = new PrefsUtils(activity);
        // The coordinates are stored as long bits, so longBitsToDouble restores the exact value
        // and a delta of 0 applies.
        assertEquals(48.8566, Double.longBitsToDouble(prefs.getPrefFLong("current_latitude")), 0);
        assertEquals(2.3522, Double.longBitsToDouble(prefs.getPrefFLong("current_longitude")), 0);
    }
}
