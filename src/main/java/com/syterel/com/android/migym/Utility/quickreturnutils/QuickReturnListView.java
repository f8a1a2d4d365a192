package com.syterel.com.android.migym.Utility.quickreturnutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that knows how far it has been scrolled in pixels, which a plain ListView does not
 * tell. computeScrollY() measures every row once (after the data changes) and keeps the offset of
 * each; getComputedScrollY() then combines them with the first visible row. Used by
 * QuickReturnListController to move the quick return view with the list.
 */
public class QuickReturnListView extends ListView {

    private int[] itemOffsetY;
    private int listHeight;
    private boolean scrollIsComputed = false;

    public QuickReturnListView(Context context) {
        super(context);
    }

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReturnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The total height of all rows, as measured by the last computeScrollY(). */
    public int getListHeight() {
        return listHeight;
    }

    /** Measures every row of the adapter and records where each one starts. */
    public void computeScrollY() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            itemOffsetY = new int[0];
            listHeight = 0;
            scrollIsComputed = true;
            return;
        }
        int count = adapter.getCount();
        itemOffsetY = new int[count];
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int divider = getDividerHeight();
        int height = 0;
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthSpec, heightSpec);
            itemOffsetY[i] = height;
            height += view.getMeasuredHeight() + (i < count - 1 ? divider : 0);
        }
        listHeight = height;
        scrollIsComputed = true;
    }

    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }

    public void setScrollYIsComputed(boolean scrollYIsComputed) {
        this.scrollIsComputed = scrollYIsComputed;
    }

    /** How many pixels the content has been scrolled up. */
    public int getComputedScrollY() {
        View first = getChildAt(0);
        int position = getFirstVisiblePosition();
        if (first == null || itemOffsetY == null || position < 0 || position >= itemOffsetY.length) {
            return 0;
        }
        return itemOffsetY[position] - first.getTop() + getPaddingTop();
    }
}
