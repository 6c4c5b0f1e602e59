/*
 * Keeps recent search queries for search suggestions, registered under AUTHORITY, saving only each
 * query's text.
 */
package com.zenrezo.trackr;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionsProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "com.zenrezo.trackr.SuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
