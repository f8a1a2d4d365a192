package com.syterel.com.android.migym.favorites.view.interfaces;

import com.syterel.com.android.migym.Data.datamodels.Gym;

/**
 * Told about the choice of favorite locations during favorites setup.
 */
public interface FavoriteLocationsListener {

    /**
     * A location row was selected or deselected.
     */
    void favoriteLocationSelected(boolean isLocationSelected, Gym currentGym);

    /**
     * How many locations are selected now.
     */
    void selectedLocationsCount(int selectedLocationCount);

    /**
     * The user confirmed the selected locations.
     */
    void locationsChosen();

    /**
     * The user confirmed with no location selected.
     */
    void allLocationsCleared();
}
