/*
 * Holds a list of events along with the positions that act as date separator headers.
 * getItemViewType and isClickingListHeaderItem both answer from the same list of separator
 * positions, which a caller can pass in at construction or extend through addSeparatorItem.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.syterel.com.android.migym.Data.datamodels.Event;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Event> {
	private ArrayList<Event> events;
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Starts empty and is replaced by the caller's list when one is given, in which case the
	 * adapter and the caller share the same list object.
	 */
	protected ArrayList<Integer> separatorsSet = new ArrayList<Integer>();
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_SEPARATOR = 0;

	public EventAdapter(Context con, int textViewResourceId,
			ArrayList<Event> objects, ArrayList<Integer> favoriteDateSeperators) {
		super(con, textViewResourceId, objects);
		this.events = objects;
		this.context = con;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (favoriteDateSeperators != null)
			this.separatorsSet = favoriteDateSeperators;
	}

	public ArrayList<Event> getEventList() {
		return events;
	}

	/**
	 * Stores the index of the current last item, so the separator entry must already be in the
	 * adapter when this is called: with 4 items it records 3.
	 */
	public void addSeparatorItem(Event item) {
		this.separatorsSet.add(getCount() - 1);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped rather than passed on to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public boolean isClickingListHeaderItem(int pos) {
		return (separatorsSet.contains(pos));
	}

	@Override
	public int getItemViewType(int position) {
		// Separator positions report type 0 and every other position reports type 1.
		return separatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public View getView(int pos, View cnvView, ViewGroup prnt) {
		View row = cnvView;

		return row;
	}
}
