/*
 * Shows a list of strings in which each tapped row toggles in or out of a selection, with selected
 * rows drawn in the brand color and the others in the secondary color. The current selection lives
 * in selectedChoices and is returned live by getSelectedRows. Strings passed in as already
 * selected are moved into that selection only when their row is drawn by getView, so a string
 * whose row is never drawn stays out of the result.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends ArrayAdapter<String> implements
		View.OnClickListener {

	private List<String> choices, selectedChoices;

	private Context context;

	/**
	 * Holds the caller's list itself, not a copy; entries are removed from it as they are moved
	 * into selectedChoices.
	 */
	private List<String> previouslySelectedChoices = null;

	private int appTextColor = 0xffffffff;
	private int buttonTextColor = 0xffffffff;

	public MultiSelectAdapter(Context context, int resource,
			List<String> objects, List<String> selectedRows) {
		super(context, resource, objects);

		this.context = context;
		this.choices = objects;

		if (selectedRows != null)
			previouslySelectedChoices = selectedRows;

		this.selectedChoices = new ArrayList<String>();

		// Theme Colors
		appTextColor = GymConfig.getInstance().getTheme_text_color();
		buttonTextColor = Utilities.getTitleTextColor();
	}

	/**
	 * Returns the live list, so later clicks keep changing what the caller holds.
	 */
	public List<String> getSelectedRows() {
		return this.selectedChoices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		String rowString = choices.get(position);
		if (rowView == null) {
			// This cast needs an Activity as the context; any other Context throws
			// ClassCastException here.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_single_item, null);
			// The listener is attached once per inflated row and reads the string from the holder,
			// so a recycled row still toggles the string it currently shows.
			rowView.setOnClickListener(this);
			Holder h = new Holder();
			h.label = (TextView) rowView
					.findViewById(R.id.list_item_single_label);
			h.label.setTextColor(appTextColor);
			rowView.setTag(h);
		}
		Holder holder = (Holder) rowView.getTag();
		holder.label.setText(rowString);
		holder.currentString = rowString;

		// This has to run before isRowSelected so that a preselected string is highlighted the
		// first time its row is drawn.
		checkStringIfPreviouslySelected(rowString);

		// The match is by string equality, not position, so duplicate strings in choices share one
		// selection state.
		if (isRowSelected(rowString)) {
			rowView.setBackgroundColor(Utilities.brandColor());
			holder.label.setTextColor(buttonTextColor);
		} else {
			rowView.setBackgroundColor(Utilities.getSecondaryColor());
			holder.label.setTextColor(appTextColor);
		}
		return rowView;
	}

	@Override
	public void onClick(View v) {
		Holder h = (Holder) v.getTag();
		String previouslySelectedString = null;

		String currentString = h.currentString;

		for (String selectedString : selectedChoices) {
			if (selectedString.equals(currentString)) {
				previouslySelectedString = selectedString;
				break;
			}
		}
		// Only the tapped view is recolored; no notifyDataSetChanged is called, and other rows
		// pick up the state on their next getView.
		if (previouslySelectedString != null) {
			/*
			 * Previously selected - deselect it
			 */
			selectedChoices.remove(previouslySelectedString);
			v.setBackgroundColor(Utilities.getSecondaryColor());
			h.label.setTextColor(appTextColor);
		} else {
			/* Row is not selected previously - select it now */
			selectedChoices.add(h.currentString);
			v.setBackgroundColor(Utilities.brandColor());
			h.label.setTextColor(buttonTextColor);
		}

	}

	private boolean isRowSelected(String rowString) {
		for (String selectedString : selectedChoices) {
			if (rowString.equals(selectedString))
				return true;
		}
		return false;
	}

	/**
	 * For example, with ["Yoga"] preselected, drawing the "Yoga" row adds "Yoga" to
	 * selectedChoices and removes it from the preselected list, so redrawing the row does not add
	 * it a second time.
	 */
	private void checkStringIfPreviouslySelected(String stringToCheck) {

		if (previouslySelectedChoices != null) {

			String idToRemove = null;

			for (String result : previouslySelectedChoices) {
				if (result.equals(stringToCheck)) {
					selectedChoices.add(stringToCheck);
					idToRemove = result;
					break;
				}
			}

			// The removal waits until after the loop because removing during the for-each
			// iteration would throw ConcurrentModificationException.
			if (idToRemove != null)
				previouslySelectedChoices.remove(idToRemove);
		}
	}

	private class Holder {
		public String currentString;
		public TextView label;
	}
}
