/*
 * Builds each page on demand from a list of image URLs. instantiateItem wraps a new full-size
 * ImageView in the layout the image loader returns, adds that layout to the pager and returns it
 * as the page key. isViewFromObject then matches the key by identity, and destroyItem removes it.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterel.com.android.migym.Utility.ImageUtil.ImageLoadingUtils;

import java.util.List;

/**
 * Pages of images loaded from their URLs (one page per URL), each with a progress bar until the
 * image is in.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Activity context;
    private final List<String> data;

    public ViewPagerAdapter(Activity context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list means zero pages, so instantiateItem never reads from it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Bounds adjustment with fit-center keeps the whole image visible at its own aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The returned RelativeLayout, not the ImageView, is the page that gets added and later
        // removed.
        RelativeLayout page = ImageLoadingUtils.loadImageFromURLWithProgressBar(imageView, data.get(position),
                ImageLoadingUtils.PROMOTIONS_PLACEHOLDER, context, false);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Returning the added view itself lets isViewFromObject compare by reference and
        // destroyItem cast the key back to a View.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
