/*
 * Robolectric tests of the toolbar's text search. search() delivers an ACTION_SEARCH intent to the
 * running activity, the way the platform hands on a submitted query. The results reach the places
 * list asynchronously, so the tests wait on the adapter's count or idle in a loop before
 * asserting. Each submitted query is also kept as a recent suggestion, which recentQueries() reads
 * back from SuggestionsProvider.
 */
package com.zenrezo.trackr;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zenrezo.trackr.utils.PrefsUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TextSearchTest extends AppTestBase {

    /** Submits the query as the toolbar's search does: the platform hands it to MainActivity. */
    private void search(String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Confirms the menu offers a SearchView, although the query goes in through an intent
        // instead.
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).getActionView() instanceof SearchView);
        // ActivityController.newIntent hands the intent to the activity that is already running.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        idle();
    }

    private List<String> recentQueries() {
        List<String> queries = new ArrayList<>();
        // Sorting on the query column returns the suggestions alphabetically, not in the order
        // they were submitted.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://" + SuggestionsProvider.AUTHORITY
                + "/suggestions"), new String[]{"query"}, null, null, "query");
        while (cursor.moveToNext()) {
            queries.add(cursor.getString(0));
        }
        cursor.close();
        return queries;
    }

    @Test
    public void typedQueriesListTheMatchingPlacesNearbyAndBecomeRecentSuggestions() throws Exception {
        launch(48.8566, 2.3522);
        search("bistro");
        assertEquals(PlacesSearchTest.listOf("Le Petit Bistro 0.31 km"), PlacesSearchTest.listedPlaces(this));
        assertEquals("bistro", activity.getSupportActionBar().getSubtitle());
        assertTrue(new PrefsUtils(activity).getPrefBoolean("is_text_search"));

        search("rue saint");
        // Both words have to appear in a place's name, types or address, and two places match.
        waitUntil(() -> list(R.id.list_places_items).getAdapter().getItemCount() == 2);
        assertEquals(PlacesSearchTest.listOf("Le Petit Bistro 0.31 km", "Hotel Lumiere 1.87 km"),
                PlacesSearchTest.listedPlaces(this));

        // Saved suggestions can appear late, so the cursor is polled until it holds both.
        waitUntil(() -> recentQueries().size() == 2);
        assertEquals(PlacesSearchTest.listOf("bistro", "rue saint"), recentQueries());
    }

    @Test
    public void aQueryThatMatchesNothingLeavesTheListEmpty() throws Exception {
        launch(48.8566, 2.3522);
        search("bistro");
        // The first query's results are read before the second query, so the empty list checked
        // below follows a list that was not empty.
        PlacesSearchTest.listedPlaces(this);
        search("planetarium");
        // With no count to wait for, this gives any late result about half a second (50 rounds of
        // 10 ms, plus idle).
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(0, list(R.id.list_places_items).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_place).getVisibility());
    }
}
