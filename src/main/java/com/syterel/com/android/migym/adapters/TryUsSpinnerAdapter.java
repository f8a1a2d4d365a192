/*
 * Supplies the rows of a spinner that lists gyms, drawing the closed spinner and its drop-down
 * list with the same row layout. Both view callbacks delegate to getCustomView. That method reuses
 * a recycled row through a tag holder and writes a localized prefix followed by the gym name.
 * setInflater must be called before the spinner first asks for a view, because rows are inflated
 * only through that inflater.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.text.Html;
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

public class TryUsSpinnerAdapter extends ArrayAdapter<Gym> {

    /**
     * Null until setInflater is called; getCustomView uses it whenever it has to inflate a new
     * row.
     */
    private LayoutInflater minflater;
    /**
     * Same list reference handed to the superclass; getCount and getItem read from it directly.
     */
    private ArrayList<Gym> gymList;
    private Context context;

    public TryUsSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Gym> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        gymList = objects;
    }

    public void setInflater(LayoutInflater inflater) {
        minflater = inflater;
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
        ViewDataHolder holder;
        View rowView = convertView;

        // A new row is inflated, its views are looked up and the icon is tinted once, and the
        // holder is stored as the row's tag. A recycled row keeps its holder and its tint.
        if (rowView == null) {
            holder = new ViewDataHolder();
            rowView = minflater.inflate(R.layout.try_us_spinner_list_item, parent, false);
            holder.gymName = (TextView) rowView.findViewById(R.id.spinnerGymName);
            holder.locationIcon = (ImageView)rowView.findViewById(R.id.locationIcon);
            holder.locationIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
            rowView.setTag(holder);
        } else {
            holder = (ViewDataHolder) rowView.getTag();
        }

        holder.gymName.setText(context.getResources().getString(R.string
                .try_us_location_spinner) + Html.fromHtml("<b>" + gym.getName
                () + "</b>"));
        // The Gym object is stored on the name view's tag, so code holding that view can get back
        // the gym it shows.
        holder.gymName.setTag(gym);

        return rowView;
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
        // The id is just the position, so ids change if the list is reordered.
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public static class ViewDataHolder {
        private TextView gymName;
        private ImageView locationIcon;
    }
}
