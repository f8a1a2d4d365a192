/*
 * Shows time filter strings as a tappable list in which each row turns on or off. A row's
 * selection is keyed by the first two characters of its string, and those keys are stored in a
 * list shared with the caller. Each tap flips the row's highlight and icon, updates that list, and
 * passes the whole list to the TimeFilterListener. getView applies the same colours when binding,
 * so recycled rows match the selection.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.TimeFilterListener;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class TimeFilterAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private List<String> allTimeFilters;
	/**
	 * When the caller supplies a list it is used directly, not copied, so taps here change the
	 * caller's list.
	 */
	private List<String> totalSelectedTimeFilters = null;
	private Context context;
	private int iconTintColor = -1;
	private int highlightColor = -1;
	private int mainBackgroundColor = -1;
	private int appTextColor = -1;
	private final TimeFilterListener timeFilterListener;


	public TimeFilterAdapter(Context context, int resource, List<String> objects,List<String> selectedObjects,
			TimeFilterListener listener) {
		super(context, resource, objects);
		this.context = context;
		this.allTimeFilters = objects;
		if (selectedObjects != null){
			this.totalSelectedTimeFilters = selectedObjects;
		} else {
			totalSelectedTimeFilters = new ArrayList<String>();
		}

		appTextColor = GymConfig.getInstance().getTheme_text_color();
		iconTintColor = GymConfig.getInstance().getIconTintColor();
		mainBackgroundColor = Utilities.getBackgroundColor();
		highlightColor = Utilities.getSecondaryColor();
		this.timeFilterListener = listener;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		String rowString = allTimeFilters.get(position);
		// The click listener and the icon tint are set once per inflated row; later binds only
		// change the text, tag state and background.
		if (rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.time_filter_selection_item, null);
			rowView.setOnClickListener(this);

			Holder h = new Holder();
			h.label = (TextView) rowView.findViewById(R.id.list_item_single_label);
			h.label.setTextColor(appTextColor);
			h.timefiltericon = (ImageView) rowView.findViewById(R.id.timefilter_image);
			h.timefiltericon.setColorFilter(iconTintColor);
			rowView.setTag(h);
		}
		Holder holder = (Holder) rowView.getTag();

		holder.label.setText(Utilities.getConvertedDisplayTimeForTimeFilter(rowString, context));
		// Stored on the holder so that onClick on a recycled row toggles the filter the row now
		// shows.
		holder.currentString = rowString;
		boolean isRowSelectedNow = isRowAlreadySelected(rowString);
		setupRowViewBackground(isRowSelectedNow, rowView, holder);

		return rowView;
	}

	@Override
	public void onClick(View view) {
	Holder holder = (Holder) view.getTag();
	String currentString = holder.currentString;
	// The row's new state is the opposite of what is stored now, and the highlight is updated
	// before the list changes.
	boolean isRowSelectedNow = !isRowAlreadySelected(currentString);
	//change status
	setupRowViewBackground(isRowSelectedNow, view, holder);
	addOrRemoveTimeFiltersToSelectedList(isRowSelectedNow,currentString);

	}

	private void addOrRemoveTimeFiltersToSelectedList(boolean isRowSelectedNow, String currentString) {
		if(isRowSelectedNow){
			// Keys are the first two characters, so two strings that start the same toggle
			// together, and a string shorter than two characters throws
			// StringIndexOutOfBoundsException.
			if(!totalSelectedTimeFilters.contains(currentString.substring(0,2))){
				totalSelectedTimeFilters.add(currentString.substring(0,2));
			}
		}else{
			// Removing a key that is not present leaves the list unchanged.
			totalSelectedTimeFilters.remove(currentString.substring(0,2));
		}
		// The listener gets the same list object after every tap, not a snapshot.
		this.timeFilterListener.timeFilterSelected(totalSelectedTimeFilters);
	}

	private void setupRowViewBackground(boolean isRowSelectedNow, View view, Holder holder) {
		if(isRowSelectedNow){
			setupSelectedRowViewBackground(view,holder);
		}else{
			setupUnSelectedRowViewBackground(view,holder);
		}
	}

	private void setupSelectedRowViewBackground(View view, Holder holder){
		view.setBackgroundColor(highlightColor);
		holder.timefiltericon.setImageResource(R.drawable.time_filter_basic_on);
		holder.timefiltericon.setColorFilter(iconTintColor);
	}
	private void setupUnSelectedRowViewBackground(View view, Holder holder){
		view.setBackgroundColor(mainBackgroundColor);
		holder.timefiltericon.setImageResource(R.drawable.time_filter_basic_off);
		holder.timefiltericon.setColorFilter(iconTintColor);

	}
	private boolean isRowAlreadySelected(String rowString){
		// Selection is checked by the two-character key, not by the whole string.
		return totalSelectedTimeFilters.contains(rowString.substring(0,2));

	}

	public List<String> getSelectedTimeFilterList(){
		// Returns the live list, which later taps go on changing.
		return this.totalSelectedTimeFilters;
	}
	
	private class Holder {
		public String currentString;
		public TextView label;
		public ImageView timefiltericon;
	}

}
