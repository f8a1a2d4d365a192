/*
 * Spinner adapter that shows screen names, using the same row layout for the closed spinner and
 * its drop-down. The names are kept in a field of its own, and getCount and getItem read from that
 * field rather than from the ArrayAdapter's own storage. Rows are inflated with a LayoutInflater
 * supplied through setInflater, so that call must come before the spinner first asks for a view.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syterel.com.migym.memberme.R;

import java.util.List;

public class SettingsSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater minflater;
    private List<String> defaultScreens;

    public SettingsSpinnerAdapter(Context context, int resource, List<String> data) {
        // The data is not passed to super, so the ArrayAdapter's own list stays empty and the
        // overridden getCount and getItem are what the spinner uses.
        super(context, resource);
        this.defaultScreens = data;
    }

    /**
     * Must be called before the first getView or getDropDownView, because getCustomView inflates
     * with this inflater.
     */
    public void setInflater(LayoutInflater inflater) {
        this.minflater = inflater;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // Builds the view for a single row
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewDataHolder holder;
        String defaultScreenName = getItem(position);
        View row = convertView;
        if (row == null) {
            holder = new ViewDataHolder();

            // Inflated with the parent but not attached, so the spinner can add the row itself.
            row = minflater.inflate(R.layout.list_item_settings, parent, false);
            holder.defaultScreenName = (TextView) row.findViewById(R.id.text_screen_name_spinner);

            row.setTag(holder);
        } else {
            holder = (ViewDataHolder) row.getTag();
        }

        holder.defaultScreenName.setText(defaultScreenName);
        // The screen name is also stored as the label's tag, so a listener can read it from the
        // view.
        holder.defaultScreenName.setTag(defaultScreenName);
        return row;

    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor, so a change the caller makes to that list shows
        // here.
        return defaultScreens.size();
    }

    @Override
    public String getItem(int position) {
        return defaultScreens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewDataHolder {
        private TextView defaultScreenName;
    }
}
