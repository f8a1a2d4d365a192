/*
 * A fragment pager for schedule tabs. Each tab is a fragment class plus arguments, created again
 * each time it is needed. Fragments the pager has instantiated are tracked by position, so search,
 * searchExcluding, scrollToDate and page selection can reach the page now shown. On each page
 * change the adapter forwards the event to an outside listener, clears and resets the new page's
 * filter, puts back the free-events filter if it was on, and hides the soft keyboard.
 * setPageChangeListener must be called before any paging happens, because the callbacks use that
 * listener without checking it.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syterel.com.android.migym.View.Views.BaseScheduleFragment;
import com.syterel.com.android.migym.View.Views.ScheduleByDateFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class TabsAdapter extends FragmentStatePagerAdapter implements
        ViewPager.OnPageChangeListener {
    /**
     * Tab definitions in display order; positions in the pager are indexes into this list.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private final ViewPager mViewPager;
    /**
     * Gets every page event forwarded to it; it is not checked for null before use.
     */
    private ViewPager.OnPageChangeListener externalPageChangeListener;
    private ArrayList<String> titles;
    private AppCompatActivity context;
    /**
     * Live fragments keyed by position, kept up to date by instantiateItem and destroyItem, so a
     * position with no live fragment returns null.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    /**
     * Set by searchExcluding("($)") and cleared by search, so that onPageSelected can apply the
     * same free-events filter to the next page.
     */
    private boolean isFilteredForFreeEvents = false;

    public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        context = activity;
        mViewPager = pager;
        // The adapter installs itself on the pager and registers itself as the pager's page
        // listener, so building it is enough to hook it up.
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
        titles = new ArrayList<String>();
    }

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    public void addTab(Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(clss, args);
        mTabs.add(info);
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.externalPageChangeListener = listener;
    }

    public void setTitle(ArrayList<String> titles) {
        this.titles = titles;
    }

    public void addTab(TabLayout.Tab tab, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(clss, args);
        mTabs.add(info);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);

        // A new instance is created from the class name and args on each call;
        // FragmentStatePagerAdapter decides when it needs one.
        Fragment fragment =
                Fragment.instantiate(context, info.clss.getName(), info.args);

        return fragment;
    }

    public Fragment getExistingFragmentForPosition(int position) {
		// Returns null for a negative position or for a position whose fragment is not now
		// instantiated.
		return position > -1 ? mFragments.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged rebuild all pages, which
        // keeps tab changes and mFragments in step.
        return POSITION_NONE;
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        externalPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        Log.d("onPageSelected", "onPageSelected");
        externalPageChangeListener.onPageSelected(position);
        // May be null if the page is not instantiated yet; instanceof is then false and the
        // fragment steps are skipped.
        Fragment currentSchedule = mFragments.get(position);
        if (currentSchedule instanceof BaseScheduleFragment) {
            ((BaseScheduleFragment) currentSchedule).clearFilterText();
            if (((BaseScheduleFragment) currentSchedule).isFiltered()) {
                ((BaseScheduleFragment) currentSchedule).unfilterEvents();
            }
            ((BaseScheduleFragment) currentSchedule).updatePageIndicator(position, mTabs.size());

        }
        if (currentSchedule instanceof ScheduleByDateFragment) {
            ((ScheduleByDateFragment) currentSchedule).scrollToCurrentDate();
        }

        // Keeps the free-events filter on across pages; otherwise search("") clears the new page's
        // filter.
        if(isFilteredForFreeEvents){
            searchExcluding("($)");
        }else {
            search("");
        }

        // Hides the keyboard only when a text field has focus, so switching pages does not leave
        // it open.
        View view = context.getWindow().getCurrentFocus();
        if (view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public void search(String includes) {
        // Any include search turns off the free-events flag, even when the query is empty.
        isFilteredForFreeEvents = false;
        Fragment currentSchedule = mFragments.get(mViewPager.getCurrentItem());
        if (currentSchedule instanceof BaseScheduleFragment) {
            // An empty or null query clears the filter instead of filtering for an empty string.
            if (TextUtils.isEmpty(includes)) {
                ((BaseScheduleFragment) currentSchedule).unfilterEvents();
            } else {
                ((BaseScheduleFragment) currentSchedule).filterEventsForQuery(includes);
            }
        }
    }

    public void searchExcluding(String excludes) {
        Fragment currentSchedule = mFragments.get(mViewPager.getCurrentItem());
        if (currentSchedule instanceof BaseScheduleFragment) {
            if (TextUtils.isEmpty(excludes)) {
                ((BaseScheduleFragment) currentSchedule).unfilterEvents();
            } else {
                ((BaseScheduleFragment) currentSchedule).filterEventsExcludingQuery(excludes);
                // Only the exact "($)" marker sets the flag; other exclusions filter the page but
                // are not carried to the next page.
                if(excludes.equals("($)")){
                    isFilteredForFreeEvents = true;
                }
            }
        }
    }

    public void scrollToDate(Date date) throws ParseException {
        // Does nothing unless the current page is a live ScheduleByDateFragment; ParseException
        // comes from that fragment and is passed up.
        Fragment currentSchedule = mFragments.get(mViewPager.getCurrentItem());
        if (currentSchedule instanceof ScheduleByDateFragment) {
            ((ScheduleByDateFragment) currentSchedule).smoothScrollToDate(date);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the base class destroys the fragment, so lookups never
        // return a destroyed fragment.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The base class may return a fragment restored from saved state instead of calling
        // getItem, so it is recorded here either way.
        mFragments.put(position, fragment);
        return fragment;
    }

    public void onPageScrollStateChanged(int state) {
        externalPageChangeListener.onPageScrollStateChanged(state);
    }
}
