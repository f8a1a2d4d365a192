/*
 * Lists gyms for a clubs screen, both as plain rows and as spinner drop-down rows, using one
 * shared row builder. Each row shows the gym name, prefixed with "(QA) " for QA gyms, plus an
 * address line. The row also carries the gym's result id and chain name as view tags. In edit mode
 * each row shows an edit area whose tap passes that row's position back to the owning
 * MyClubsActivity through getSwipeItem(true, position).
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.View.Views.MyClubsActivity;
import com.syterel.com.migym.memberme.R;

import java.util.List;

public class MyClubsAdapter extends BaseAdapter  {
	private LayoutInflater mInflater;
	private List<Gym> gymList;
	private Context context;
	/**
	 * Set only by the constructor, so switching edit mode means building a new adapter.
	 */
	private boolean isEdit;
	private MyClubsActivity favouriteActivity;

	public MyClubsAdapter(Context context, List<Gym> gymList,
			boolean isEdit, MyClubsActivity favouriteActivity) {
		this.context = context;
		this.gymList = gymList;
		this.isEdit = isEdit;
		this.favouriteActivity = favouriteActivity;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(final int position, View convertView,
			ViewGroup parent) {
		final ViewDataHolder holder;
		final Gym gym = getItem(position);
		View row = convertView;
		if (row == null) {
			holder = new ViewDataHolder();
			row = mInflater.inflate(R.layout.list_item_favourite, parent,
					false);
			holder.addressLabel = (TextView) row
					.findViewById(R.id.address);
			holder.cityStateLabel = (TextView) row
					.findViewById(R.id.city_state);
			holder.editLayout = (RelativeLayout) row
					.findViewById(R.id.editLayout);
			row.setTag(holder);
		} else {
			holder = (ViewDataHolder) row.getTag();
		}
		if (gym.isQA()) {
			holder.addressLabel.setText("(QA) " + gym.getName());
		} else {
			holder.addressLabel.setText(gym.getName());
		}
		holder.cityStateLabel.setText(gym.getAddress() + ", " + gym.getCity()
				+ ", " + gym.getState());
		// These tags are set again on every bind so that a recycled row carries the ids of the gym
		// it now shows.
		holder.addressLabel.setTag(gym.getGymResultId());
		holder.cityStateLabel.setTag(gym.getChainName());
		if(this.isEdit){
			holder.editLayout.setVisibility(View.VISIBLE);
		}else{
			holder.editLayout.setVisibility(View.GONE);
		}
		// The listener is set again on every bind because it captures position, and a recycled row
		// may now show a different position.
		holder.editLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				favouriteActivity.getSwipeItem(true, position);
			}
		});

		return row;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The list is held by reference, so changes the caller makes appear here after
		// notifyDataSetChanged.
		return gymList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Gym getItem(int position) {
		return gymList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewDataHolder {
		private TextView addressLabel;
		private TextView cityStateLabel;
		private RelativeLayout editLayout;
	}

}
