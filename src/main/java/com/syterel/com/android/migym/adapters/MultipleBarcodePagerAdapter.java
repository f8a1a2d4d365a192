/*
 * Hands the pager a fragment list the caller builds, one page per entry in list order.
 */
package com.syterel.com.android.migym.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per membership barcode (a MultipleBarcodeFragment each), swiped through on the
 * multiple barcode screen.
 */
public class MultipleBarcodePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, not copied, so later changes by the caller show only once the pager is
     * told its data changed.
     */
    private final List<Fragment> fragments;

    public MultipleBarcodePagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is never asked to read from it.
        return fragments == null ? 0 : fragments.size();
    }
}
