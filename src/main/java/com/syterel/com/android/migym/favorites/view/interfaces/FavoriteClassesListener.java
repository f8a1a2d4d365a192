package com.syterel.com.android.migym.favorites.view.interfaces;

/**
 * Told about the choice of favorite classes during favorites setup.
 */
public interface FavoriteClassesListener {

    /**
     * A class row was selected or deselected.
     */
    void favoriteClassSelected(boolean isClassSelected, String className);

    /**
     * How many classes are selected now.
     */
    void selectedClassesCount(int selectedClassesCount);

    /**
     * The user confirmed the selected classes.
     */
    void onFavoriteClassesSelected();
}
