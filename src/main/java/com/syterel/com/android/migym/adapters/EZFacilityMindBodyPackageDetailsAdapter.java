/*
 * Renders each purchased package as a list or spinner row that shows its name and either a
 * remaining count or an unlimited label. getView and getDropDownView both hand off to
 * getCustomView, which inflates a row once, keeps its child views in a ViewDataHolder stored as
 * the row's tag, and rebinds the text on every call. Theme colours are read once in the
 * constructor and are applied only when a row is first inflated, so recycled rows keep the styling
 * they already have.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.List;

public class EZFacilityMindBodyPackageDetailsAdapter extends BaseAdapter {

	private List<MindbodyPurchaseItems> bookingList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Starts as opaque white but is always replaced in the constructor by the theme's title text
	 * colour before any row is built.
	 */
	private int buttonTextColor = 0xffffffff;

	
	public EZFacilityMindBodyPackageDetailsAdapter(Context context,List<MindbodyPurchaseItems> bookingLis){
		this.context = context;
		this.bookingList = bookingLis;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buttonTextColor = Utilities.getTitleTextColor();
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
	    MindbodyPurchaseItems booking = getItem(position);
	    View row = convertView;
	    ViewDataHolder holder;
		// Colours and tints are set only here, at inflation; the else branch gets a recycled row's
		// holder back from the tag set below.
		if (row == null) {
			holder = new ViewDataHolder();
			row = mInflater.inflate(R.layout.ezfacility_package_details , parent, false);
			holder.packageLabel = (TextView) row.findViewById(R.id.package_name);
			holder.packageLabel.setTextColor(buttonTextColor);
			holder.countLabel = (TextView) row.findViewById(R.id.count);
			holder.countLabel.setTextColor(buttonTextColor);
			holder.packageDetailsMainLayout = (RelativeLayout)row.findViewById(R.id.package_details_main_layout);
			holder.packageDetailsMainLayout.setBackgroundColor(Utilities.brandColor());
			holder.rightArrowIcon = (ImageView)row.findViewById(R.id.package_right_icon);
			holder.rightArrowIcon.setColorFilter(buttonTextColor);
			row.setTag(holder);
		}else{
			holder = (ViewDataHolder)row.getTag();
		}
		holder.packageLabel.setText(booking.getName());
		// The package ID and name are stored as view tags so that code holding only the views can
		// read them back.
		holder.packageLabel.setTag(booking.getID());
		// count stays 0 when getCount() cannot be parsed as an integer, so a value such as "abc"
		// still takes the remaining branch and is shown as "(abc  ...)".
		int count = 0;
		try{
			count = Integer.valueOf(booking.getCount());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// A limited package with "3" shows "(3", two spaces, the remaining text and ")"; a
		// negative count such as "-1", or any unlimited package, shows the unlimited label
		// instead.
		if(count >= 0 && !booking.isUnlimited())
			holder.countLabel.setText("(" + booking.getCount() + "  " + context.getString(R.string.packages_remaining_text)+")");
		else
			holder.countLabel.setText(context.getString(R.string.unlimited_package_text));
		holder.countLabel.setTag(booking.getName());
		return row;
	}

	@Override
	public int getCount() {
		return bookingList.size();
	}

	@Override
	public MindbodyPurchaseItems getItem(int position) {
		return bookingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public static class ViewDataHolder {
		private TextView packageLabel;
		private TextView countLabel;
		private RelativeLayout packageDetailsMainLayout;
		private ImageView rightArrowIcon;
	}
}
