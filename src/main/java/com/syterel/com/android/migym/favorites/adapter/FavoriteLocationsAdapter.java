/*
 * Shows gyms in a ListView as rows with name, address, distance and a star, and lets the user
 * toggle each gym as a favorite. getView inflates a row only when none is recycled, caches its
 * child views in a Holder tag, then refills the texts and recolors the row by whether the gym is
 * in the selected list. onClick flips that state, redraws the row at once, updates the shared
 * selected list and reports the change and the new count to the listener.
 */
package com.syterel.com.android.migym.favorites.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteLocationsListener;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is being set as adapter to the ListView to show all available locations to the User.
 */
public class FavoriteLocationsAdapter extends ArrayAdapter<Gym> implements View.OnClickListener {
    private Context context;
    /**
     * When the caller passes a list, this field holds that same list object, so adds and removes
     * made on clicks also change the caller's list.
     */
    private List<Gym> totalSelectedLocations = null;
    private List<Gym> allLocations;
    private final FavoriteLocationsListener locationsListener;
    private int highlightColor = -1;
    private int mainBackgroundColor = -1;
    private int iconTintColor = -1;
    private int appTextColor = -1;
    /**
     * Country code of the device locale, read once in the constructor and compared in
     * getDistanceText to pick miles or kilometres.
     */
    private String locale = "";

    GymConfig gymConfig;
    // Constructor
    public FavoriteLocationsAdapter(Context context, int textViewResourceId, List<Gym> locations, ArrayList<Gym> selectedResultIds, FavoriteLocationsListener locationsListener) {
        super(context, textViewResourceId, locations);
        this.context = context;
        allLocations = locations;

        locale = context.getResources().getConfiguration().locale.getCountry();

        // If there are any preselected locations selected
        if (selectedResultIds != null) {
            totalSelectedLocations = selectedResultIds;
        } else {
            totalSelectedLocations = new ArrayList<>();
        }

        gymConfig = GymConfig.getInstance();
        appTextColor = gymConfig.getTheme_text_color();
        iconTintColor = gymConfig.getIconTintColor();

        mainBackgroundColor = Utilities.getBackgroundColor();
        highlightColor = Utilities.getSecondaryColor();

        this.locationsListener = locationsListener;
    }

    /**
     * Binds the gym at this position to a new or recycled row; the row's look is always rebuilt
     * from the data, never from its previous state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Gym gym = allLocations.get(position);

        // Only a freshly inflated row gets the click listener, text colors and icon tint; recycled
        // rows keep them from their first inflation.
        if (rowView == null) {
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_favorite_locations, null);
            rowView.setOnClickListener(this); // so Row can handle own clicks

            Holder holder = new Holder();

            holder.locationNameTextView = (TextView) rowView.findViewById(R.id.favorite_locations_item_name);
            holder.locationNameTextView.setTextColor(appTextColor);

            holder.distanceTextView = (TextView) rowView.findViewById(R.id.favorite_locations_item_distance);
            holder.distanceTextView.setTextColor(appTextColor);

            holder.addressTextView = (TextView) rowView.findViewById(R.id.favorite_locations_item_address);
            holder.addressTextView.setTextColor(appTextColor);

            holder.favoriteLocationImageView = (ImageView) rowView.findViewById(R.id.favorite_locations_item_image);
            holder.favoriteLocationImageView.setColorFilter(iconTintColor);

            holder.imageViewStarIcon = (ImageView) rowView.findViewById(R.id.favorite_locations_star_image);
            holder.imageViewStarIcon.setColorFilter(iconTintColor);

            rowView.setTag(holder);
        }

        // Read data from Holder and set to adapter
        Holder holder = (Holder) rowView.getTag();

        // if gym shortName is not set - it defaults to name
        String locationName;
        // A null or empty short name falls back to the full name, so a gym whose short name is
        // empty shows its full name.
        if (gym.getShortName() != null && !gym.getShortName().equals("")) {
            locationName = gym.getShortName();
        } else {
            locationName = gym.getName();
        }

        holder.locationNameTextView.setText(locationName);
        holder.addressTextView.setText(gym.getAddress());
        // A null or zero distance is hidden with INVISIBLE, which keeps the text's layout space,
        // rather than GONE.
        if (gym.getDistance() != null && gym.getDistance() != 0) {
            holder.distanceTextView.setVisibility(View.VISIBLE);
            holder.distanceTextView.setText(getDistanceText(gym.getDistance()));
        } else {
            holder.distanceTextView.setVisibility(View.INVISIBLE);
        }

        // onClick reads the gym from here, so a recycled row always reports the gym it shows now,
        // not the one it was inflated for.
        holder.currentGym = gym;

        //To Retain user selection on scrolling up and down.
        boolean isRowSelectedAlready = isRowAlreadySelected(holder.currentGym);
        // Redrawing on every bind clears a highlight left on a recycled row by a previously shown
        // selected gym.
        setupRowViewBackground(isRowSelectedAlready, rowView, holder);

        return rowView;
    }

    /**
     * Formats with two decimals: 3.14159 becomes "3.14 km", or "3.14 mi" when the locale is in the
     * code list. The chain check runs first, so for the CITY_OF_EDMONTON chain kilometres are kept
     * even for a listed locale. The format uses the default locale, so the decimal separator can
     * differ by device.
     */
    private String getDistanceText(Double distance) {
        String unitOfMeasure = "km";

        // current chain name, used to keep kilometres for Edmonton
        String cloudDbDirectory = GymConfig.getInstance().getCurrentChainName();

        if (cloudDbDirectory != null && cloudDbDirectory.equalsIgnoreCase(GymConstants.CITY_OF_EDMONTON)) {
            unitOfMeasure = "km";
        } else if (Utilities.getLocalCodeArray().contains(locale)) {
            unitOfMeasure = "mi";
        }

        return String.format("%.2f", distance) + " " + unitOfMeasure;
    }

    /* setup background color & corresponding icon for rowView */
    private void setupRowViewBackground(boolean isRowSelectedNow, View rowView, Holder holder) {
        if (isRowSelectedNow)   // select
            setupSelectedRowViewBackground(rowView, holder);
        else
            setupUnSelectedRowViewBackground(rowView, holder);
    }

    /* set-up for selection */
    private void setupSelectedRowViewBackground(View rowView, Holder holder)
    {
        rowView.setBackgroundColor(highlightColor);

        holder.imageViewStarIcon.setImageResource(R.drawable.favorite_filled);
        holder.imageViewStarIcon.setColorFilter(iconTintColor);
    }

    /* set-up for unselection */
    private void setupUnSelectedRowViewBackground(View rowView, Holder holder)
    {
        rowView.setBackgroundColor(mainBackgroundColor);

        holder.imageViewStarIcon.setImageResource(R.drawable.favorite_unfilled_depressed);
        holder.imageViewStarIcon.setColorFilter(iconTintColor);
    }

    /**
     * Matching relies on Gym's equals, both here and in the contains and remove calls that edit
     * the selected list.
     */
    private boolean isRowAlreadySelected(Gym currentGym) {
        return (totalSelectedLocations.contains(currentGym)) ? true : false;
    }

    /**
     * v is the row view itself, because the listener was set on the row in getView, so its tag is
     * the Holder.
     */
    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        Gym currentGymSelected = holder.currentGym;
        // Set the value
        boolean isRowSelectedNow = !isRowAlreadySelected(currentGymSelected);

        /**
         * This setupRowViewBackground is to immediately update the rowView selection/unselection.
         */
        setupRowViewBackground(isRowSelectedNow, v, holder);

        // The list is changed before the listener calls, so selectedLocationsCount receives the
        // size after this click.
        addOrRemoveLocationsToSelectedList(isRowSelectedNow, currentGymSelected);
        locationsListener.favoriteLocationSelected(isRowSelectedNow, currentGymSelected);
        locationsListener.selectedLocationsCount(totalSelectedLocations.size());
    }

    /**
     * Adds the current gym to or removes it from 'totalSelectedLocations'.
     */
    private void addOrRemoveLocationsToSelectedList(boolean isRowSelectedNow, Gym currentGymSelected) {
        if (isRowSelectedNow) {
            // The contains check keeps a gym from being added twice; remove drops only the first
            // equal entry.
            if (!totalSelectedLocations.contains(currentGymSelected))
                totalSelectedLocations.add(currentGymSelected);
        } else {
            totalSelectedLocations.remove(currentGymSelected);
        }
    }

    /**
     * Per-row cache of child views and the bound gym, stored as the row's tag to avoid repeated
     * findViewById calls.
     */
    private class Holder {
        public Gym currentGym;
        public TextView locationNameTextView, distanceTextView, addressTextView;
        public ImageView favoriteLocationImageView, imageViewStarIcon;
    }
}
