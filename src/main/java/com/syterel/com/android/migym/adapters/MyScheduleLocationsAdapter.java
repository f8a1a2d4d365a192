/*
 * Shows a list of gyms in which tapping a row turns that gym's selection on or off, and records
 * which gyms were deselected. The constructor turns the given result ids into the starting
 * selection by matching them against the full gym list. Both getView and onClick decide whether a
 * gym is selected by comparing result ids, not object references. getView colours each row from
 * the shared selected list. onClick changes the lists and recolours only the tapped row, without
 * calling notifyDataSetChanged. Callers read the outcome through getSelectedLocations and
 * getRemovedLocations.
 */
package com.syterel.com.android.migym.adapters;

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
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleLocationsAdapter extends ArrayAdapter<Gym> implements View.OnClickListener {
    private Context context;
    /**
     * Holds Gym objects taken from locations or from tapped rows, so it works as a set keyed by
     * getGymResultId rather than by object identity.
     */
    private List<Gym> selectedLocations;
    /**
     * Gets each gym as it is deselected, and loses it again if the same gym is tapped back into
     * the selection.
     */
    private List<Gym> removedLocations;
    private List<Gym> locations;
    private int iconTintColor = -1;
    private int appTextColor = -1;
    private int buttonTextColor = -1;
    private String locale = "";
    /**
     * A private copy of the caller's id list, so later changes to that list do not affect
     * buildSelectedListUsingIds.
     */
    private List<String> previouslySelectedResultIds = null;
    GymConfig gymConfig;

    public MyScheduleLocationsAdapter(Context context, int resource,
                                      List<Gym> allLocations, ArrayList<String> selectedLocations) {
        super(context, resource, allLocations);
        this.context = context;
        locations = allLocations;
        // The device's country code, which getView checks to choose between miles and kilometres.
        locale = context.getResources().getConfiguration().locale.getCountry();
        if (selectedLocations != null) {
            this.previouslySelectedResultIds = new ArrayList<String>(selectedLocations);
        }
        this.selectedLocations = new ArrayList<Gym>();
        this.removedLocations = new ArrayList<Gym>();
        // Must run after locations, previouslySelectedResultIds and selectedLocations are set,
        // because it reads all three.
        buildSelectedListUsingIds();

        gymConfig = GymConfig.getInstance();
        appTextColor = gymConfig.getTheme_text_color();
        iconTintColor = gymConfig.getIconTintColor();
        buttonTextColor = Utilities.getTitleTextColor();
    }

    public List<Gym> getSelectedLocations() {
        return selectedLocations;
    }

    public List<Gym> getRemovedLocations() {
        return removedLocations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Reads from the list passed to the constructor, so positions match what the ArrayAdapter
        // was given.
        Gym rowGym = locations.get(position);

        if (rowView == null) {
            // The click listener is attached only when a row is first inflated, because a recycled
            // row already has it.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_myschedule_locations, null);
            rowView.setOnClickListener(this);

            Holder h = new Holder();
            h.name = (TextView) rowView.findViewById(R.id.myschedule_locations_item_name);
            h.name.setTextColor(appTextColor);
            h.distance = (TextView) rowView.findViewById(R.id.myschedule_locations_item_distance);
            h.distance.setTextColor(appTextColor);
            h.address = (TextView) rowView.findViewById(R.id.myschedule_locations_item_address);
            h.address.setTextColor(appTextColor);
            h.starImageView = (ImageView) rowView.findViewById(R.id.myschedule_locations_item_image);
            h.starImageView.setColorFilter(appTextColor);

            rowView.setTag(h);
        }
        Holder holder = (Holder) rowView.getTag();
        holder.name.setText(rowGym.getName());
        holder.address.setText(rowGym.getFullAddress(false));
        // A null or zero distance hides the label. INVISIBLE, rather than GONE, keeps the row
        // height the same.
        if (rowGym.getDistance() != null && rowGym.getDistance() != 0) {
            holder.distance.setVisibility(View.VISIBLE);

            String unitOfMeasure = "km";
            String cloudDbDirectory = GymConfig.getInstance().getCurrentChainName();

            // This chain check is made before the locale check, so that chain always shows km,
            // even in a country that would otherwise get miles.
            if (cloudDbDirectory != null && cloudDbDirectory.equalsIgnoreCase(GymConstants.CITY_OF_EDMONTON)) {
                unitOfMeasure = "km";
            } else if (Utilities.getLocalCodeArray().contains(locale)) {
                unitOfMeasure = "mi";
            }
            // For example, a distance of 3.456 with a matching country code is shown as "3.46 mi".
            holder.distance.setText(String.format("%.2f", rowGym.getDistance()) + " " + unitOfMeasure);
        } else {
            holder.distance.setVisibility(View.INVISIBLE);
        }
        // Set on every bind, so that onClick on a recycled row acts on the gym it now shows and
        // not on an earlier one.
        holder.currentGym = rowGym;

        // Both branches set every colour, because a recycled row may still carry the selected or
        // unselected colours of the gym it showed before.
        if (isGymSelected(rowGym)) {
            rowView.setBackgroundColor(Utilities.brandColor());
            holder.name.setTextColor(buttonTextColor);
            holder.address.setTextColor(buttonTextColor);
            holder.distance.setTextColor(buttonTextColor);
            holder.starImageView.setColorFilter(buttonTextColor);
        } else {
            rowView.setBackgroundColor(Utilities.getSecondaryColor());
            holder.name.setTextColor(appTextColor);
            holder.address.setTextColor(appTextColor);
            holder.distance.setTextColor(appTextColor);
            holder.starImageView.setColorFilter(appTextColor);
        }

        return rowView;
    }

    @Override
    public void onClick(View v) {
        Holder h = (Holder) v.getTag();

        // check if this has been selected already
        String thisGymId = h.currentGym.getGymResultId();
        Gym previouslySelectedGym = null;

        for (Gym selectedGym : selectedLocations) {
            String selectedGymId = selectedGym.getGymResultId();
            if (selectedGymId.equals(thisGymId)) {
                previouslySelectedGym = selectedGym;
                break;
            }
        }

        if (previouslySelectedGym != null) {
            selectedLocations.remove(previouslySelectedGym);
            removedLocations.add(previouslySelectedGym);
            v.setBackgroundColor(Utilities.getSecondaryColor());
            h.name.setTextColor(appTextColor);
            h.address.setTextColor(appTextColor);
            h.distance.setTextColor(appTextColor);
            h.starImageView.setColorFilter(appTextColor);
        } else {
            selectedLocations.add(h.currentGym);
            removedLocations.remove(h.currentGym);

            v.setBackgroundColor(Utilities.brandColor());
            h.name.setTextColor(buttonTextColor);
            h.address.setTextColor(buttonTextColor);
            h.distance.setTextColor(buttonTextColor);
            h.starImageView.setColorFilter(buttonTextColor);
        }
    }

    private boolean isGymSelected(Gym g) {
        for (Gym selectedGym : selectedLocations) {
            if (g.getGymResultId().equals(selectedGym.getGymResultId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each id, in order, adds the first gym in locations with that result id. An id with no
     * match is skipped, and a repeated id adds the same gym twice.
     */
    private void buildSelectedListUsingIds() {
        if (previouslySelectedResultIds != null) {
            for (String resultId : previouslySelectedResultIds) {
                for (Gym g : locations) {
                    if (resultId.equals(g.getGymResultId())) {
                        selectedLocations.add(g);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cached row views plus the gym now bound to the row, stored as the row's tag so it can be
     * reached from both getView and onClick.
     */
    private class Holder {
        public TextView name;
        public Gym currentGym;
        public TextView distance;
        public TextView address;
        public ImageView starImageView;
    }
}
