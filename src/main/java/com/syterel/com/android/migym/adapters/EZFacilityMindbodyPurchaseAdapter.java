/*
 * Lists purchasable items with their name and dollar price, and passes the tapped item to the
 * owning fragment's gotoPurchaseConfirmView. getView inflates rows with the inflater supplied
 * through setInflater, so that call has to happen before the list is first drawn. Each row's
 * ViewDataHolder, kept as the row's tag, holds both its child views and the item currently bound
 * to it, and the click listener reads that item back from the tag.
 */
package com.syterel.com.android.migym.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseRequiredFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

public class EZFacilityMindbodyPurchaseAdapter extends BaseAdapter {
	private ArrayList<MindbodyPurchaseItems> purchaseItems;
	private LayoutInflater minflater;
	public EZFacilityMindbodyPurchaseRequiredFragment act;
	/**
	 * Holds the last row handed out by getView and is used only as a working variable inside that
	 * method.
	 */
	private View row;

	public EZFacilityMindbodyPurchaseAdapter(
			ArrayList<MindbodyPurchaseItems> purchaseItems,EZFacilityMindbodyPurchaseRequiredFragment act) {
		this.purchaseItems = purchaseItems;
		this.act = act;
	}

	@Override
	public int getCount() {
		return purchaseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return purchaseItems.get(position);
	}

	public void setInflater(android.view.LayoutInflater mInflater) {
		this.minflater = mInflater;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View cnvView, ViewGroup prnt) {

		MindbodyPurchaseItems item = (MindbodyPurchaseItems) getItem(pos);
		row = cnvView;
		ViewDataHolder holder;
		if (row == null) {
			holder = new ViewDataHolder();
			// The row is inflated without a parent, so the root layout params from the XML are not
			// applied.
			row = minflater.inflate(R.layout.mindbody_purchase_required_list_item, null);

			holder.className = (TextView) row.findViewById(R.id.text_class_name);
			holder.expireDate = (TextView) row.findViewById(R.id.text_class_expiry_date);
			holder.price = (TextView) row.findViewById(R.id.text_class_price);
			row.setTag(holder);

		} else {
			holder = (ViewDataHolder) row.getTag();
		}
		// The item is rebound on every call, so a recycled row clicks through to the item it now
		// shows rather than the one it was inflated for.
		holder.mindbodyPurchaseItems = item;
		((ViewGroup)row).requestTransparentRegion(row);
		holder.className.setText(item.itemName);
		holder.expireDate.setText("Expiration Date 4/22/2014");
		// The price gets a dollar sign in front and is otherwise shown as stored, so a price of 25
		// appears as $25.
		holder.price.setText("$"+item.price);

		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// v is the row itself, whose tag is the holder, so this reads the item bound to
				// the row at the moment of the tap.
				act.gotoPurchaseConfirmView(((ViewDataHolder) v.getTag()).mindbodyPurchaseItems);
			}
		});
		return row;
	}

	public static class ViewDataHolder {
		private TextView price, className, expireDate;
		private MindbodyPurchaseItems mindbodyPurchaseItems;
	}

}
