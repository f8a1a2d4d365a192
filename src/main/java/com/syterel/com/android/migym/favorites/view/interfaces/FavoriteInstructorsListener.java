package com.syterel.com.android.migym.favorites.view.interfaces;

/**
 * Told about the choice of favorite instructors during favorites setup.
 */
public interface FavoriteInstructorsListener {

    /**
     * An instructor row was selected or deselected.
     */
    void favoriteInstructorSelected(boolean isInstructorSelected, String instructorName);

    /**
     * How many instructors are selected now.
     */
    void selectedInstructorsCount(int selectedInstructorsCount);

    /**
     * The user confirmed the selected instructors.
     */
    void onFavoriteInstructorsSelected();
}
