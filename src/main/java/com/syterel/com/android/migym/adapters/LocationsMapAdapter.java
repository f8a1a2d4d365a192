package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the gym location list. A tap on a row's right side selects or deselects that gym,
 * and the selection is tracked through the static previouslySelectedGymResultID. Favourite pins
 * come from preferences that are read once, in the constructor.
 */
public class LocationsMapAdapter extends BaseAdapter {
	private LocationItemListener listener;
	public ArrayList<Gym> gyms;

	public Context context;
	private LayoutInflater inflater;

	private int appTextColorWithAlpha = 0xffffffff;
	private int iconTintColor = 0xffffffff;
	private int mainBgColor = 0xffffffff;
	private int appTextColor = 0xffffffff;
	private GymConfig gymConfig;
	private String locale;
	private ArrayList<String> favoritedGymResultIDList;
	/**
	 * Gym result id of the highlighted row. It is "-1" after construction and "" after a deselect.
	 * It is static, so every instance shares it, and each new adapter clears it.
	 */
	private static String previouslySelectedGymResultID = "-1";

	/*
	 * Constructor, taking a list of gyms
	 */
	public LocationsMapAdapter(Context context, List<Gym> gymList) {
		gyms = new ArrayList<Gym>();
		this.context = context;
		// The list is copied, so later changes to the caller's list are not seen here. The Gym
		// objects themselves are shared, so click counts set in this adapter also change the
		// caller's objects.
		this.gyms.addAll(gymList);

		// Reset the previously selected location
		previouslySelectedGymResultID = "-1";

		// Country code of the device locale. It is matched against Utilities.getLocalCodeArray()
		// to choose miles over kilometres.
		locale = context.getResources().getConfiguration().locale.getCountry();
		favoritedGymResultIDList = new ArrayList<String>();
		// Favourites are read only here, so pins change only when a new adapter is created.
		if (Preferences.doesMyScheduleSettingsExist(context)) {
			Map<String, String[]> prefs = Preferences
					.getMyScheduleObjects(context);
			if (prefs != null) {
				favoritedGymResultIDList.addAll(Arrays.asList(prefs
						.get("location_ids")));
			}
		}

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Theme Colors
		gymConfig = GymConfig.getInstance();
		// Names are drawn fully opaque (1f). Address, distance and go label are drawn at half
		// alpha (0.5f).
		appTextColor = Utilities.setAlphaToColor(
				gymConfig.getTheme_text_color(), 1f);
		appTextColorWithAlpha = Utilities.setAlphaToColor(
				gymConfig.getTheme_text_color(), 0.5f);
		mainBgColor = Utilities.getBackgroundColor();
		iconTintColor = gymConfig.getIconTintColor();
	}

	/*
	 * Listener for location item is passed
	 */
	public void setListener(LocationItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return gyms.size();
	}

	@Override
	public Object getItem(int position) {
		return gyms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Called everytime a single row is drawn on screen
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the Gym object for this row and a handle to the views
		View row = convertView;
		final Gym data = (Gym) getItem(position);

		// Tint and text colours are applied only when a row is inflated. Recycled rows keep them,
		// because these colours are fixed for the adapter's lifetime.
		if (row == null) {
			// Inflate the rows layout
			row = inflater.inflate(R.layout.location_list_item, null);

			/*
			 * Initialize a row holder instance, which represents all the views
			 * for a row
			 */
			final RowHolder rowHolder = new RowHolder();

			rowHolder.location = data;
			rowHolder.disclosureIndicator = (ImageView) row
					.findViewById(R.id.disclosureIndicator);
			rowHolder.disclosureIndicator.setColorFilter(iconTintColor);
			rowHolder.directionsButton = (ImageView) row
					.findViewById(R.id.directionsButton);
			rowHolder.directionsButton.setColorFilter(iconTintColor);
			rowHolder.nameLabel = (TextView) row.findViewById(R.id.name);
			rowHolder.addressLabel = (TextView) row.findViewById(R.id.address);
			rowHolder.goButtonLabel = (TextView) row
					.findViewById(R.id.textview_go_button);
			rowHolder.goButtonLayout = (LinearLayout) row
					.findViewById(R.id.go_button_layout);
			rowHolder.distanceLabel = (TextView) row
					.findViewById(R.id.distance);
			rowHolder.rightSideClickableContainer = row
					.findViewById(R.id.right_side_container);

			// Apply styling to labels
			setRowViewStyling(rowHolder);

			/*
			 * Set the initialized row holder on the row for future usage
			 */
			row.setTag(rowHolder);
		} else {
			final RowHolder rowHolder = (RowHolder) row.getTag();
		}

		/* Set All Click Listeners to the Row, and set its data to it */
		setRowClickListeners(row, data, position);
		setRowViewData(row, data, position);

		return row;
	}

	/**
	 * Applies the appropriate font, color, size to the views lying in the
	 * holder object.
	 * 
	 * @param rowHolder
	 */
	private void setRowViewStyling(final RowHolder rowHolder) {
		rowHolder.nameLabel.setTextColor(appTextColor);
		rowHolder.addressLabel.setTextColor(appTextColorWithAlpha);
		rowHolder.distanceLabel.setTextColor(appTextColorWithAlpha);
		rowHolder.goButtonLabel.setTextColor(appTextColorWithAlpha);
	}

	/**
	 * Method resposible for setting the row object data, to the row
	 * 
	 * @param row
	 * @param data
	 */
	private void setRowViewData(View row, Gym data, int position) {
		final RowHolder h = (RowHolder) row.getTag();

		// Setting Background color
		row.setBackgroundColor(mainBgColor);
		row.getBackground().clearColorFilter();
		row.invalidate();
		// A row is highlighted if its gym has a nonzero click count or is the recorded selection.
		if (data.getClickCount() > 0
				|| previouslySelectedGymResultID.equals(data.getGymResultId())) {
			Utilities.setLowLightEffectToView(row, mainBgColor);
		}

		// Name label
		h.nameLabel.setText(data.getName());

		// Address label
		String bottomAddress = "";

		String Comma = " , ";

		String city = data.getCity();
		String state = data.getState();
		// With city "Austin" and state "TX" the label reads "12 Main St Austin , TX". With only
		// one of them set, that one is shown alone.
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {
			bottomAddress = city + Comma + state;
		} else if (!TextUtils.isEmpty(data.getCity())) {
			bottomAddress = data.getCity();
		} else if (!TextUtils.isEmpty(data.getState())) {
			bottomAddress = bottomAddress.concat(data.getState());
		} else
			bottomAddress = "";

		h.addressLabel.setText(data.getAddress() + " " + bottomAddress);

		// Distance label
		String mUnitOfMeasure = "km";
		String currentChainName = GymConfig.getInstance().getCurrentChainName();
		// The default unit is "km", and the CITY_OF_EDMONTON chain always uses it. Otherwise "mi"
		// is used when the country is in the local code array. Only the label changes, not the
		// number.
		if (currentChainName != null
				&& currentChainName
						.equalsIgnoreCase(GymConstants.CITY_OF_EDMONTON)) {
			mUnitOfMeasure = "km";
		} else if (Utilities.getLocalCodeArray().contains(locale)) {
			mUnitOfMeasure = "mi";
		}
		Log.d("Distance", data.getDistance() + "");
		if (data.getDistance() != null) {
			h.distanceLabel.setVisibility(View.VISIBLE);
			// Two decimals in the default locale, so 3.14159 shows as "3.14 km". A null distance
			// hides the label but keeps its space.
			h.distanceLabel.setText(String.format("%.2f", data.getDistance())
					+ " " + mUnitOfMeasure);
		} else {
			h.distanceLabel.setVisibility(View.INVISIBLE);
		}

		// Location Icon
		if (!(data.getCustomIconURL().equals(""))
				&& !(data.getCustomIconURL().equalsIgnoreCase("null"))) {
			h.directionsButton
					.setColorFilter(android.graphics.Color.TRANSPARENT);
			Glide.with(context).load(data.getCustomIconURL())
					.placeholder(R.drawable.location_pin_generic)
					.fitCenter().into(h.directionsButton);
		} else {
			// The tint is set again here because a recycled row may still carry the transparent
			// filter from a custom icon.
			if (favoritedGymResultIDList.size() > 0
					&& favoritedGymResultIDList.contains(data.getGymResultId())) {
				h.directionsButton
						.setImageResource(R.drawable.favorite_location_pin_generic);
				h.directionsButton.setColorFilter(iconTintColor);
			} else {
				h.directionsButton
						.setImageResource(R.drawable.location_pin_generic);
				h.directionsButton.setColorFilter(iconTintColor);
			}

		}

	}

	/**
	 * Method responsible for setting listeners to all the views in the row
	 * 
	 * @param row
	 * @param data
	 * @param position
	 */
	private void setRowClickListeners(View row, final Gym data,
			final int position) {
		// Create a reference to the row's holder instance
		RowHolder h = (RowHolder) row.getTag();

		// Set the click listener on the right side container
		h.rightSideClickableContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean updateMapView = false;
				String currentGymResultID = data.getGymResultId();
				String previouslySelectedGymResultIC = previouslySelectedGymResultID;
				// Before the tapped gym is toggled, the click count of the old selection is
				// cleared, so only one row stays highlighted. The loop stops at the first matching
				// id.
				if (!previouslySelectedGymResultIC.equals(currentGymResultID)) {
					for (int i = 0; i < gyms.size(); i++) {
						Gym tmp = gyms.get(i);
						if (tmp.getGymResultId().equals(
								previouslySelectedGymResultID)) {
							tmp.setClickCount(0);
							break;
						}

					}
				}
				// A click on an unselected gym records it and asks the map to update. A second
				// click deselects it and stores "", so no row matches and the map is left as it
				// is.
				if (data.getClickCount() == 0) {
					data.setClickCount(data.getClickCount() + 1);
					gyms.get(position).setClickCount(
							data.getClickCount() + 1);
					previouslySelectedGymResultID = data.getGymResultId();
					updateMapView = true;
				} else {
					data.setClickCount(0);
					gyms.get(position).setClickCount(0);
					previouslySelectedGymResultID = "";
				}

				// Redraws every row, so the old highlight is removed.
				LocationsMapAdapter.this.notifyDataSetChanged();
				// setListener must be called before any row can be clicked, because listener is
				// used without a null check.
				if (updateMapView)
					listener.onLocationSelected(data, gyms);

			}
		});

		// Click listener on the go button
		h.goButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGoButtonClicked(data);
			}
		});

		// Click listener on the directions button
		h.directionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onRequestDirections(data);
			}
		});

	}

	/**
	 * Class corresponding to a single row in the list. This takes up all the
	 * views associated with the row, and provides its methods with direct
	 * access to them
	 * 
	 */
	private class RowHolder {
		private Gym location;
		private TextView nameLabel;
		private TextView addressLabel;
		private TextView distanceLabel;
		private ImageView disclosureIndicator;
		private ImageView directionsButton;
		private TextView goButtonLabel;
		private LinearLayout goButtonLayout;
		private View rightSideClickableContainer;
	}

	/* Listener to all location item clicks */
	public static interface LocationItemListener {
		public void onGoButtonClicked(Gym gym);

		public void onRequestDirections(Gym gym);

		public void onFavoritedLocation(Gym gym);

		public void onLocationSelected(Gym gym, ArrayList<Gym> gyms);
		
		public void onUnSubscribePubNUb(String unsubChannel);
	}

}
