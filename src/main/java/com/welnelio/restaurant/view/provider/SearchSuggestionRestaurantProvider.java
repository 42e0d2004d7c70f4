/*
 * Registers a recent-search-suggestions provider whose AUTHORITY must match the provider authority
 * declared in the manifest; DATABASE_MODE_QUERIES stores only the query text.
 */
package com.welnelio.restaurant.view.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionRestaurantProvider extends SearchRecentSuggestionsProvider {
	
    public final static String AUTHORITY = "com.welnelio.restaurant.SearchSuggestionRestaurantProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionRestaurantProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
