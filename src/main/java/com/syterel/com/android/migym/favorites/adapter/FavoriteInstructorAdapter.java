package com.syterel.com.android.migym.favorites.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteInstructorsListener;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is being set as adapter to the ListView to show all the class instructors to
 * the user.
 */
public class FavoriteInstructorAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    private Context context;
    private List<String> allInstructorsList;
    private List<String> totalSelectedInstructors = null;
    private int iconTintColor = -1;
    private int highlightColor = -1;
    private int mainBackgroundColor = -1;
    private int appTextColor = -1;
    private final FavoriteInstructorsListener instructorListener;

    // Constructor
    public FavoriteInstructorAdapter(Context context, int textViewResourceId, List<String> objects, List<String> selectedObjects, FavoriteInstructorsListener listener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Rows are read from this list by position; it must match what the ArrayAdapter holds.
        allInstructorsList = objects;

        // selectedObjects can be null here, meaning there are no pre-selected instructors.
        if (selectedObjects != null)
            totalSelectedInstructors = selectedObjects;
        else
            totalSelectedInstructors = new ArrayList<>();

        appTextColor = GymConfig.getInstance().getTheme_text_color();
        iconTintColor = GymConfig.getInstance().getIconTintColor();
        instructorListener = listener;

        mainBackgroundColor = Utilities.getBackgroundColor();
        highlightColor = Utilities.getSecondaryColor();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        String rowString = allInstructorsList.get(position);

        if (rowView == null) {
            // The context must be an Activity or this cast throws.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.favorite_selection_list_item, null);
            // One shared listener; the clicked row is identified through the Holder tag.
            rowView.setOnClickListener(this); // so Row can handle own clicks

            // implement holder pattern
            Holder h = new Holder();
            h.label = (TextView) rowView.findViewById(R.id.list_item_single_label);
            h.imageViewStarIcon = (ImageView) rowView.findViewById(R.id.favorite_locations_star_image);
            h.imageViewStarIcon.setColorFilter(iconTintColor);
            // Per-view styling is done only once, at inflation, because recycled views keep it.
            h.label.setTextColor(appTextColor);                              // setting label color

            rowView.setTag(h);
        }

        // Read data from Holder and set to adapter
        Holder holder = (Holder) rowView.getTag();
        holder.label.setText(rowString);            //set the string in label
        // Must be refreshed on every bind, otherwise a recycled row would toggle the instructor it
        // showed before.
        holder.currentString = rowString;

        //To Retain user selection on scrolling up and down.
        boolean isRowSelectedAlready = isRowAlreadySelected(holder.currentString);
        // Reapplied on every bind, because a recycled view still shows the previous row's state.
        setupRowViewBackground(isRowSelectedAlready, rowView, holder);

        return rowView;
    }

    /** utility methods **/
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

    private boolean isRowAlreadySelected(String currentString) {
        // Matching is by String.equals, so duplicate names toggle together.
        return (totalSelectedInstructors.contains(currentString)) ? true : false;
    }

    /**
     * Toggles the row selection and notifies the listener about the change
     */
    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        String currentString = holder.currentString;
        // Set the value
        boolean isRowSelectedNow = !isRowAlreadySelected(currentString);

        /**
         * This setupRowViewBackground is to immediately update the rowView selection/unselection.
         */
        setupRowViewBackground(isRowSelectedNow, v, holder);

        // Updated before notifying, so the count passed to the listener reflects this click.
        addOrRemoveClassesToSelectedList(isRowSelectedNow, currentString);
        instructorListener.favoriteInstructorSelected(isRowSelectedNow, currentString);
        instructorListener.selectedInstructorsCount(totalSelectedInstructors.size());
    }

    /**
     * Adds the current instructor string to or removes it from 'totalSelectedInstructors'.
     */
    private void addOrRemoveClassesToSelectedList(boolean isRowSelectedNow, String currentString) {
        if (isRowSelectedNow) {
            // Prevents duplicates, so size() is the number of distinct selected instructors.
            if (!totalSelectedInstructors.contains(currentString))
                totalSelectedInstructors.add(currentString);
        } else {
            totalSelectedInstructors.remove(currentString);
        }
    }


    private class Holder {
        public TextView label;
        public String currentString;
        public ImageView imageViewStarIcon;
    }
}
