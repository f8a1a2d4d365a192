/*
 * Fills rows with a gym's name, an address/city/state line and a formatted distance, for both
 * spinner drop-downs and plain lists. Rows are recycled through a tag holder. Each row's labels
 * also carry the gym's result id and chain name as view tags, so code outside this adapter can
 * read them from the views. The distance unit depends on the current chain and on the device
 * country, each time a row is bound.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<Gym> gymList;
    private LayoutInflater mInflater;

    public SearchAdapter(Context context, List<Gym> gymList) {
        this.context = context;
        this.gymList = gymList;
        // The inflater is fetched once here and reused for every row.
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows and the closed view share one builder, so they look the same.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Builds the view for a single row
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewDataHolder holder;
        Gym gym = getItem(position);
        View row = convertView;
        // A new row and holder are made only when there is no view to recycle; otherwise the
        // holder is read back from the row's tag.
        if (row == null) {
            holder = new ViewDataHolder();

            row = mInflater.inflate(R.layout.list_item_search, parent, false);
            holder.addressLabel = (TextView) row.findViewById(R.id.address);
            holder.cityStateLabel = (TextView) row.findViewById(R.id.city_state);
            holder.tvDistance = (TextView) row.findViewById(R.id.distance);

            row.setTag(holder);
        } else {
            holder = (ViewDataHolder) row.getTag();
        }
        holder.addressLabel.setText(gym.getName());
        holder.cityStateLabel.setText(gym.getAddress() + ", " + gym.getCity() + ", " + gym.getState());
        // The result id and chain name are stored as tags on the labels, so whoever reads this row
        // can tell which gym it shows without going back to the list.
        holder.addressLabel.setTag(gym.getGymResultId());
        holder.cityStateLabel.setTag(gym.getChainName());

        //set distance
        String unitOfMeasure = "km";

        String cloudDbDirectory = GymConfig.getInstance().getCurrentChainName();

        // The chain check comes before the locale check, so that chain always shows km; otherwise
        // a country code found in Utilities.getLocalCodeArray switches the unit to mi.
        if (cloudDbDirectory != null && cloudDbDirectory.equalsIgnoreCase(GymConstants.CITY_OF_EDMONTON)) {
            unitOfMeasure = "km";
        } else if (Utilities.getLocalCodeArray().contains(context.getResources().getConfiguration().locale.getCountry())) {
            unitOfMeasure = "mi";
        }

        // The newline puts the unit under the number, e.g. "12.30 \n km".
        holder.tvDistance.setText(String.format("%.2f", gym.getDistance()) + " \n " + unitOfMeasure);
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
        // The row id is simply the position, so ids are not stable if gymList is reordered.
        return position;
    }

    public static class ViewDataHolder {
        private TextView addressLabel;
        private TextView cityStateLabel;
        private TextView tvDistance;
    }
}
