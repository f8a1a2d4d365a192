/*
 * Same string-backed pages as ViewPagerAdapter, except each page fills the whole width of the
 * pager.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;

import java.util.List;

public class PromoViewPagerAdapter extends ViewPagerAdapter {

    public PromoViewPagerAdapter(Activity context, List<String> data) {
        super(context, data);
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }
}
