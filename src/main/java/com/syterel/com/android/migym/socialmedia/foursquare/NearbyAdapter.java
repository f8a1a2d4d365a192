/*
 * Feeds a ListView with FsqVenue rows. setData swaps the backing list and asks the list to redraw.
 * getView fills the platform's two-line row with the venue name on top and, below it, the
 * distance, preceded by the address when one is set.
 */
package com.syterel.com.android.migym.socialmedia.foursquare;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists nearby Foursquare venues: the name, and below it the address and distance.
 */
public class NearbyAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private ArrayList<FsqVenue> venues = new ArrayList<FsqVenue>();

	public NearbyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<FsqVenue> data) {
		// A null list becomes an empty one, so getCount and getView never meet a null list.
		venues = data == null ? new ArrayList<FsqVenue>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return venues.size();
	}

	@Override
	public FsqVenue getItem(int position) {
		return venues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is, and a new row is inflated only when the list offers
		// none.
		if (row == null) {
			row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		FsqVenue venue = venues.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(venue.name);

		String details = venue.distance + " m";
		if (!TextUtils.isEmpty(venue.address)) {
			// For a venue 120 m away with an address, the second line reads "<address> (120 m)".
			// With a null or empty address it is just "120 m".
			details = venue.address + " (" + details + ")";
		}
		((TextView) row.findViewById(android.R.id.text2)).setText(details);
		return row;
	}
}
