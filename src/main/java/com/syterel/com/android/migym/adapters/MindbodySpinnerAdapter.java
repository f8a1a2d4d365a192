package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * Spinner adapter for gyms. The closed spinner and the dropdown draw the same row layout.
 */
public class MindbodySpinnerAdapter extends ArrayAdapter<Gym> {

	private ArrayList<Gym> gymList;
	private LayoutInflater minflater;

	private final GymConfig gymConfig;

	public MindbodySpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<Gym> objects) {
		super(context, textViewResourceId, objects);
		// The same list goes to the superclass and to gymList. getCount and getItem read gymList.
		gymList = objects;
		gymConfig = GymConfig.getInstance();
	}

	/**
	 * Must be called before the spinner first draws, because minflater is not null-checked.
	 */
	public void setInflater(LayoutInflater minflater) {
		this.minflater = minflater;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		Gym gym = getItem(position);

		/*
		 * Get a reference for the row
		 */
		View row = convertView;

		/*
		 * Used data structures - holder and viewholder objects to optimize the
		 * inflation process
		 * 
		 * 1. A holder object references and holds all the views present in the
		 * row. Also it is tagged to the row. 2. We obtain the holder object from
		 * row object using getTag() method whenever we get access to the row
		 * using row argument as shown below.
		 */
		ViewDataHolder holder;

		if (row == null) {
			/*
			 * Create a new holder, as the row is null And create a new view
			 */
			holder = new ViewDataHolder();
			// Passing parent with attachToRoot false keeps the row's layout params without adding
			// it to parent.
			row = minflater.inflate(com.syterel.com.migym.memberme.R.layout.try_us_spinner_list_item, parent,
					false);
			holder.gymName = (TextView) row
					.findViewById(com.syterel.com.migym.memberme.R.id.spinnerGymName);
			holder.locationIcon = (ImageView) row
					.findViewById(com.syterel.com.migym.memberme.R.id.locationIcon);
			// The tint is applied only once per inflated row, from the GymConfig singleton.
			holder.locationIcon.setColorFilter(gymConfig.getIconTintColor());

			/*
			 * Set this holder on the view
			 */
			row.setTag(holder);
		} else {
			/*
			 * Recycling the view with its set viewHolder and update the views
			 * with new data
			 */
			holder = (ViewDataHolder) row.getTag();
		}

		/*
		 * Rows are recycled, so the icon and text are set again on every
		 * getView call
		 */
		holder.locationIcon.setImageResource(com.syterel.com.migym.memberme.R.drawable.drop_down);
		holder.gymName.setText(gym.getName());
		// The Gym is stored on the name view so code holding only that view can get it back.
		holder.gymName.setTag(gym);
		return row;
	}

	@Override
	public int getCount() {
		return gymList.size();
	}

	@Override
	public Gym getItem(int position) {
		return gymList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewDataHolder {

		// Row Views
		private TextView gymName;
		private ImageView locationIcon;

	}

}
