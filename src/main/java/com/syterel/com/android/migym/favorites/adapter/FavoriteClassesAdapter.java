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
import com.syterel.com.android.migym.favorites.view.interfaces.FavoriteClassesListener;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is being set as adapter to the ListView to show/populate all the available
 * class categories in the currently selected gym locations(all) to the user.
 */
public class FavoriteClassesAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    private Context context;
    private List<String> allClasses;
    private List<String> totalSelectedClasses = null;
    private final FavoriteClassesListener classesListener;
    private int iconTintColor = -1;
    private int highlightColor = -1;
    private int mainBackgroundColor = -1;
    private int appTextColor = -1;

    // Constructor
    public FavoriteClassesAdapter(Context context, int textViewResourceId, List<String> objects,
                                  List<String> selectedObjects, FavoriteClassesListener listener) {

        super(context, textViewResourceId, objects);
        this.context = context;
        // The adapter reads this list by position; changes made to it elsewhere show only after
        // the adapter is notified.
        allClasses = objects;

        /**
         * selectedObjects can be null here, meaning there are no pre-selected classes.
         */
        if (selectedObjects != null)
            totalSelectedClasses = selectedObjects;
        else
            totalSelectedClasses = new ArrayList<>();

        // Colours are read once here; a theme change later is not picked up by this adapter.
        appTextColor = GymConfig.getInstance().getTheme_text_color();
        iconTintColor = GymConfig.getInstance().getIconTintColor();
        mainBackgroundColor = Utilities.getBackgroundColor();
        highlightColor = Utilities.getSecondaryColor();

        classesListener = listener;
    }

    /**
     * Gets the view of each row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * Get the TextView label which 'position'-string
         * and fill into the row
         * As soon as row gets added into the list
         * Need to check if that rows[category-value] is being a preference or not.
         * If That 'position'-row is a preference -> then color the row
         */
        View rowView = convertView;
        String rowString = allClasses.get(position);
        String categoryName, subCategoryName;

        // First line -> category-name
        // Second line -> sub-category name <---> if not exist -> GONE
        if (rowString.contains("\n")) {
            // Only the first newline splits the string: "Yoga\nHot\nFlow" gives category "Yoga"
            // and sub-category "Hot\nFlow".
            categoryName = rowString.substring(0, rowString.indexOf("\n"));
        } else {
            categoryName = rowString;
        }

        // new split point
        if (rowString.contains("\n")) {
            // A trailing newline, as in "Yoga\n", gives an empty sub-category, which is then
            // hidden.
            subCategoryName = rowString.substring(rowString.indexOf("\n") + 1, rowString.length());
        } else {
            subCategoryName = "";
        }

        if (rowView == null) {
            // Assumes the context is an Activity; any other Context type throws ClassCastException
            // here.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.favorite_category_selection_list_item, null);
            // One listener serves every row; onClick finds the row's string through the Holder in
            // the view tag.
            rowView.setOnClickListener(this); // so Row can handle own clicks

            // implement holder pattern
            Holder holder = new Holder();

            holder.categoryName = (TextView) rowView.findViewById(R.id.category_name);
            // Text colours and the tint are set once per inflated view, since recycled views keep
            // them.
            holder.categoryName.setTextColor(appTextColor);                           // setting label color

            holder.subCategoryName = (TextView) rowView.findViewById(R.id.subcategory_name);
            holder.subCategoryName.setTextColor(appTextColor);                           // setting label color

            holder.imageViewStarIcon = (ImageView) rowView.findViewById(R.id.favorite_locations_star_image);
            holder.imageViewStarIcon.setColorFilter(iconTintColor);

            rowView.setTag(holder);

        }

        // Read data from Holder and set to adapter
        Holder holder = (Holder) rowView.getTag();

        holder.categoryName.setText(categoryName);
        // The sub-category line is hidden when it is empty or repeats the category name.
        if (!subCategoryName.equals("") && !categoryName.equals(subCategoryName)) {
            holder.subCategoryName.setVisibility(View.VISIBLE);
            holder.subCategoryName.setText(subCategoryName);
        } else {
            holder.subCategoryName.setVisibility(View.GONE);
        }

        // Recycled views carry a stale string until this is set; onClick relies on it being
        // current.
        holder.currentString = rowString;

        //To Retain user selection on scrolling up and down.
        boolean isRowSelectedAlready = isRowAlreadySelected(holder.currentString);
        // Recycled views keep the previous row's colours, so the state is reapplied on every bind.
        setupRowViewBackground(isRowSelectedAlready, rowView, holder);

        return rowView;
    }

    /**
     * Toggles the row selection and notifies the listener about the change
     */
    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        String currentString = holder.currentString;
        // Selection is looked up in the list rather than the view, so it stays correct after
        // recycling.
        boolean isRowSelectedNow = !isRowAlreadySelected(currentString);

        /**
         * This setupRowViewBackground is to immediately update the rowView selection/unselection.
         */
        setupRowViewBackground(isRowSelectedNow, v, holder);

        // The list is updated before the listener is called, so the count passed below already
        // includes this click.
        addOrRemoveClassesToSelectedList(isRowSelectedNow, currentString);

        classesListener.favoriteClassSelected(isRowSelectedNow, currentString);
        classesListener.selectedClassesCount(totalSelectedClasses.size());
    }

    /**
     * Adds the current class string to or removes it from 'totalSelectedClasses'.
     */
    private void addOrRemoveClassesToSelectedList(boolean isRowSelectedNow, String currentString) {
        if (isRowSelectedNow) {
            // The contains check keeps each string in the list at most once, so the count stays a
            // count of distinct classes.
            if (!totalSelectedClasses.contains(currentString))
                totalSelectedClasses.add(currentString);
        } else {
            // List.remove(Object) drops only the first equal entry.
            totalSelectedClasses.remove(currentString);
        }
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
     * Checks whether any particular row is being selected(true) or unselected(false)
     */
    private boolean isRowAlreadySelected(String currentString) {
        // Matching uses String.equals, so two rows with identical text share one selection state.
        return (totalSelectedClasses.contains(currentString)) ? true : false;
    }

    /**
     * Cached child views of one row plus the string it currently shows.
     */
    private class Holder {

        public TextView categoryName;
        public TextView subCategoryName;
        public String currentString;
        public ImageView imageViewStarIcon;
    }
}
