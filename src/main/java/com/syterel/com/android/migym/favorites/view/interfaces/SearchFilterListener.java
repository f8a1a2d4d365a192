package com.syterel.com.android.migym.favorites.view.interfaces;

/**
 * Receives the actions of the search filter bar (SearchFilterView).
 */
public interface SearchFilterListener {

    /**
     * The user asked to search for the given text.
     */
    void onSearchButtonClicked(String searchKeyword);

    /**
     * The user cancelled the search; the full list should be shown again.
     */
    void onCancelSearchClicked();
}
