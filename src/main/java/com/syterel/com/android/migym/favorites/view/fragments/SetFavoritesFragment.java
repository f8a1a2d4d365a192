package com.syterel.com.android.migym.favorites.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main page of the favorites setup ("Set Favorites"): one row each for the favorite
 * locations, classes and instructors chosen so far, each opening its picker in the setup flow,
 * and, where the chain offers it, a switch to show only free classes. Classes and instructors can
 * be chosen once at least one location is chosen. Done saves the favorites (setFavoriteSchedule).
 */
public class SetFavoritesFragment extends FavoritesSetupParentFragment {

    /**
     * Key for whether any location is chosen. It is read only while the shared locations list is
     * null.
     */
    private static final String EXTRA_LOCATIONS_CHOSEN = "locationsChosen";

    /**
     * locationsChosen is the fallback that enables the classes and instructors rows until a
     * locations list is held.
     */
    public static SetFavoritesFragment newInstance(boolean locationsChosen) {
        SetFavoritesFragment fragment = new SetFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_LOCATIONS_CHOSEN, locationsChosen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init(this);
        View view = inflater.inflate(R.layout.set_favorites_fragment, container, false);
        view.setBackgroundColor(backgroundColor);

        // the lists may have changed in a picker since the page was first opened
        boolean locationsChosen = ALL_SELECTED_LOCATIONS_LIST != null && ALL_SELECTED_LOCATIONS_LIST.size() > 0;
        // A loaded but empty list keeps locationsChosen false. Only a list that is still null
        // falls back to the argument, which defaults to false.
        if (ALL_SELECTED_LOCATIONS_LIST == null && getArguments() != null) {
            locationsChosen = getArguments().getBoolean(EXTRA_LOCATIONS_CHOSEN, false);
        }

        View locationsRow = view.findViewById(R.id.set_favorites_locations_row);
        // a chain with one gym has that gym preselected, so there is nothing to choose
        if (gymConfig.isOnlyOneGym()) {
            locationsRow.setVisibility(View.GONE);
        }
        // The locations row always takes the enabled color, because choosing locations is what
        // unlocks the other two rows.
        setupRow(view, R.id.set_favorites_locations_title, R.id.set_favorites_locations_summary,
                R.string.myschedule_select_favorite_locations_title, locationNames(), true);
        locationsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is looked up at click time. When this page is not inside the setup
                // flow, the click does nothing.
                FavoritesSetupParentFragment host = host();
                if (host != null) {
                    host.goToFavoriteLocationsFragment();
                }
            }
        });

        setupRow(view, R.id.set_favorites_classes_title, R.id.set_favorites_classes_summary,
                R.string.myschedule_select_favorite_classes_title, ALL_SELECTED_CLASSES_LIST, locationsChosen);
        View classesRow = view.findViewById(R.id.set_favorites_classes_row);
        // A disabled row does not fire its click listener, so the listener needs no check of its
        // own. setupRow has already greyed the row's text to match.
        classesRow.setEnabled(locationsChosen);
        classesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesSetupParentFragment host = host();
                if (host != null) {
                    host.goToFavoriteClassesFragment();
                }
            }
        });

        setupRow(view, R.id.set_favorites_instructors_title, R.id.set_favorites_instructors_summary,
                R.string.myschedule_select_favorite_instructors_title, ALL_SELECTED_INSTRUCTORS_LIST, locationsChosen);
        View instructorsRow = view.findViewById(R.id.set_favorites_instructors_row);
        instructorsRow.setEnabled(locationsChosen);
        instructorsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesSetupParentFragment host = host();
                if (host != null) {
                    host.goToFavoriteInstructorsFragment();
                }
            }
        });

        CheckBox onlyFree = (CheckBox) view.findViewById(R.id.set_favorites_only_free);
        // The saved choice is read only when the chain offers the filter. Otherwise the flag is
        // forced to false, whatever was saved before.
        if (gymConfig.isFavoritesFreeClassFilterEnabled()) {
            isOnlyFreeSelected = Preferences.isOnlyShownFreeClasses(getActivity());
            onlyFree.setVisibility(View.VISIBLE);
            onlyFree.setTextColor(appTextColor);
            onlyFree.setChecked(isOnlyFreeSelected);
            onlyFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the field changes here. Nothing is stored until Done saves the
                    // favorites.
                    isOnlyFreeSelected = isChecked;
                }
            });
        } else {
            isOnlyFreeSelected = false;
            onlyFree.setVisibility(View.GONE);
        }
        return view;
    }

    /** The gyms of the chain arrived: the setup flow (host()) opens this page again itself. */
    @Override
    protected void chainGymsFromAPIAsyncTaskCompleted() {
    }

    /** Done (or the home button) on this page saves the favorites and opens My Schedule. */
    public void onGoBackKeyPressed() {
        dismissProgressDialog();
        setFavoriteSchedule();
    }

    /** The setup flow that holds this page and swaps the pickers in. */
    private FavoritesSetupParentFragment host() {
        Fragment parent = getParentFragment();
        // Null when the page is not held by the setup flow, for example when it is shown on its
        // own or already detached.
        return parent instanceof FavoritesSetupParentFragment ? (FavoritesSetupParentFragment) parent : null;
    }

    /**
     * Names in selection order, skipping null gyms, gyms without a name and repeated names. Gyms
     * named A, B, A give [A, B].
     */
    private List<String> locationNames() {
        List<String> names = new ArrayList<>();
        if (ALL_SELECTED_LOCATIONS_LIST != null) {
            for (Gym gym : ALL_SELECTED_LOCATIONS_LIST) {
                if (gym != null && !TextUtils.isEmpty(gym.getName()) && !names.contains(gym.getName())) {
                    names.add(gym.getName());
                }
            }
        }
        return names;
    }

    /** Shows the row's title and what is chosen (a class is "category\nsubcategory"). */
    private void setupRow(View view, int titleId, int summaryId, int titleText, List<String> chosen, boolean enabled) {
        TextView title = (TextView) view.findViewById(titleId);
        TextView summary = (TextView) view.findViewById(summaryId);
        title.setText(titleText);
        // The enabled flag only picks the text color here; whether the row takes clicks is set on
        // the row itself.
        int color = enabled ? appTextColor : disabledColor;
        title.setTextColor(color);
        summary.setTextColor(color);
        if (chosen == null || chosen.isEmpty()) {
            summary.setText("None chosen");
        } else {
            summary.setText(TextUtils.join(", ", chosen).replace("\n", " - "));
        }
    }
}
