/*
 * Stand-in for PullToRefreshBase of Chris Banes' Android-PullToRefresh
 * (com.handmark.pulltorefresh.library). The library was never published to Maven Central, so this
 * small replacement takes its place. It is a vertical layout holding a header row and the
 * refreshable view: pulling down while the view is at its top opens the header, and releasing it
 * past the threshold shows "Refreshing..." and calls the OnRefreshListener until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header moves at half the finger's distance. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int touchSlop;
    private final int refreshThreshold;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = (int) (64 * density);

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        int padding = (int) (8 * density);
        header.setPadding(padding, padding, padding, padding);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress);
        headerText = new TextView(context);
        headerText.setPadding(padding, 0, 0, 0);
        header.addView(headerText);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first row at the top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends the refreshing state and hides the header. */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        pullDistance = 0;
        headerProgress.setVisibility(GONE);
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isReadyForPull()) {
                    // The pull is measured from where the view reached its top.
                    initialY = event.getY();
                } else if (!dragging && event.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, for example over an empty list.
                if (!isReadyForPull()) {
                    return false;
                }
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!isReadyForPull() || event.getY() - initialY <= touchSlop) {
                        return true;
                    }
                    dragging = true;
                }
                pullDistance = Math.max(0, (int) ((event.getY() - initialY) / FRICTION));
                headerText.setText(pullDistance >= refreshThreshold ? "Release to refresh..." : "Pull to refresh...");
                // The header only shows or hides. Unlike Android-PullToRefresh, it does not follow
                // the finger, so pullDistance serves only the threshold.
                header.setVisibility(pullDistance > 0 ? VISIBLE : GONE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && pullDistance >= refreshThreshold && onRefreshListener != null;
                dragging = false;
                if (release) {
                    refreshing = true;
                    headerText.setText("Refreshing...");
                    headerProgress.setVisibility(VISIBLE);
                    header.setVisibility(VISIBLE);
                    onRefreshListener.onRefresh(this);
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return true;
    }
}
