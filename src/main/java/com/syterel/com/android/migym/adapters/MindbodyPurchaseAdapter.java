package com.syterel.com.android.migym.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.view.MindbodyPurchaseRequiredFragment;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * Adapter for purchase options. A tap on a row hands its item to the owning fragment.
 */
public class MindbodyPurchaseAdapter extends BaseAdapter {

	private ArrayList<MindbodyPurchaseItems> purchaseItems;
	public MindbodyPurchaseRequiredFragment act;
	private LayoutInflater minflater;
	private View row;

	/*
	 * This constructor initializes data members with values returned from
	 * Activity or fragment - on which Listview is working
	 */

	public MindbodyPurchaseAdapter(
			ArrayList<MindbodyPurchaseItems> purchaseItems,
			MindbodyPurchaseRequiredFragment activity) {
		// The list is kept by reference, not copied.
		this.purchaseItems = purchaseItems;
		act = activity;
	}

	@Override
	public int getCount() {
		return purchaseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return purchaseItems.get(position);
	}

	/*
	 * Instance member hold the inflater sent by the activity It is used to
	 * inflate View set as row
	 */
	public void setInflater(LayoutInflater minflater) {
		// Must be called before the first getView, because minflater is used without a null check.
		this.minflater = minflater;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*
		 * Get the object for the adapter to set on the row
		 */
		final MindbodyPurchaseItems purchaseItem = (MindbodyPurchaseItems) getItem(position);

		/*
		 * Get a reference for the row
		 */
		row = convertView;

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
			// With a null root, the layout_* attributes of the item's root view are ignored.
			row = minflater.inflate(
					R.layout.mindbody_purchase_required_list_item, null);

			/**
			 * Setting TextViews for Class name , and Expiry date and its price
			 * of class
			 **/

			holder.className = (TextView) row
					.findViewById(R.id.text_class_name);
			holder.expireDate = (TextView) row
					.findViewById(R.id.text_class_expiry_date);
			holder.price = (TextView) row.findViewById(R.id.text_class_price);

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
		// Set on every call so that, on a recycled row, the click handler reads the current item
		// from the tag.
		holder.mindbodyPurchaseItems = purchaseItem;

		// Refresh the recycled row and its children
		((ViewGroup) row).requestTransparentRegion(row);

		// In the following part , the data is set on the views

		holder.className.setText((purchaseItem.itemName));
		holder.expireDate.setText(("Expiration Date 4/22/2014"));
		// The price is appended as given, so 19.99 shows as "$19.99" with no currency formatting.
		holder.price.setText("$" + (purchaseItem.price));

		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewDataHolder clickedHolder = (ViewDataHolder) v.getTag();
				act.gotoPurchaseConfirmView(clickedHolder.mindbodyPurchaseItems);

			}
		});

		/*
		 * Return the created row to the listview
		 */
		return row;
	}

	public static class ViewDataHolder {

		// Row Views
		private TextView price;
		private TextView className;
		private TextView expireDate;
		private MindbodyPurchaseItems mindbodyPurchaseItems;

	}

}
