/*
 * Makes a quick-return view slide out as a list scrolls down and slide back in as it scrolls up.
 * It does this by following a placeholder header that is inserted at the top of the list.
 * initializeQuickReturnListControllers must run before implementScrollBehavioursToListView, which
 * uses the view, header and list it stores. A layout listener caches the quick-return height and
 * the list height, and on each scroll the placeholder's offset is turned into rawY. A four-state
 * machine in mState turns rawY into the view's vertical translation. A caller-set listener
 * receives every scroll event before the controller handles it.
 */
package com.syterel.com.android.migym.Utility.quickreturnutils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

public class QuickReturnListController {
    /**
     * Holds one of the STATE_ constants and starts as STATE_ONSCREEN. It is never reset by
     * implementScrollBehavioursToListView.
     */
    private int mState = 0;
    private QuickReturnListOnScrollListener mListener;
    private View mHeader;
    private View mPlaceHolder;
    private View mQuickReturnView;
    /**
     * List content height, refreshed on every global layout; used to cap the scroll offset in
     * rawY.
     */
    private int mCachedVerticalScrollRange = 0;
    private int mQuickReturnHeight;
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;
    private static final int STATE_EXPANDED = 3;
    private QuickReturnListView quickReturnListView;
    private int mScrollY;
    private int rawY;
    private TranslateAnimation anim;
    /**
     * Lowest rawY seen while off screen. It is the reference from which the returning slide is
     * measured.
     */
    private int mMinRawY = 0;
    private boolean noAnimation = false;
    private boolean isRequiredToComputeScrollY = true;
    /**
     * Counts scroll callbacks since the last implementScrollBehavioursToListView call; the first
     * four leave the view untranslated.
     */
    int listenerCount = 0;

    public void initializeQuickReturnListControllers(View parentView, int quickReturnViewId, QuickReturnListView quickReturnListView, LayoutInflater layoutInflater) {

        mQuickReturnView = parentView.findViewById(quickReturnViewId);
        // The inflated header is added as the list's first row. Its placeholder reserves the space
        // the quick-return view covers, and its top position is what the scroll math tracks.
        mHeader = layoutInflater.inflate(R.layout.header, null);
        mPlaceHolder = mHeader.findViewById(R.id.placeholder);
        this.quickReturnListView = quickReturnListView;
        this.quickReturnListView.addHeaderView(mHeader);

        mPlaceHolder.setBackgroundColor(Utilities.getBackgroundColor());
    }

    public void setIsRequiredToComputeScrollY(boolean isRequiredToComputeScrollY){
        this.isRequiredToComputeScrollY = isRequiredToComputeScrollY ;
    }

    /**
     * The translation argument is not read by this method. Each call resets the counters, asks for
     * a fresh scroll computation and adds another layout listener without removing earlier ones.
     */
    public void implementScrollBehavioursToListView(int translation){
        listenerCount = 0 ;
        isRequiredToComputeScrollY = true;
        quickReturnListView.setScrollYIsComputed(false);

        quickReturnListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Re-read on every layout pass, because the view's height is 0 until it
                        // has been measured.
                        mQuickReturnHeight = mQuickReturnView.getHeight();

                        // compute ScrollY so that scroll Y gets updated.
                        if (isRequiredToComputeScrollY) {
                            // Cleared before posting, so a burst of layout passes schedules
                            // computeScrollY only once until the flag is set again.
                            isRequiredToComputeScrollY = false;
                            // Post runnable to be run on the UI thread
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    quickReturnListView.computeScrollY();
                                }
                            });
                        }
                        // Cached here so onScroll does not have to measure the list on every
                        // scroll event.
                        mCachedVerticalScrollRange = quickReturnListView.getListHeight();
                    }
                });

        quickReturnListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (mListener != null) {
                    mListener.quickReturnListOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                listenerCount = listenerCount + 1;

                // Until the list reports its scroll as computed, mScrollY stays 0 and rawY depends
                // only on the placeholder's top.
                mScrollY = 0;
                int translationY = 0;

                //get the scrollY
                if (quickReturnListView.scrollYIsComputed()) {
                    mScrollY = quickReturnListView.getComputedScrollY();
                }

                // The scroll offset is capped at content height minus visible height. For example,
                // with a cached height of 2000, a list height of 800, scrollY 300 and placeholder
                // top 0, rawY = 0 - min(1200, 300) = -300.
                rawY = mPlaceHolder.getTop() - Math.min(
                        mCachedVerticalScrollRange
                                - quickReturnListView.getHeight(), mScrollY);

                switch (mState) {
                    /**
                     * when the quick return view item is on screen
                     *
                     * */
                    case STATE_ONSCREEN: {
                        // With a height of 100, rawY -300 is below -100, so the view has fully
                        // scrolled away. The state becomes off screen with mMinRawY = -300.
                        if (rawY < -mQuickReturnHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = rawY;

                        }
                        translationY = rawY;
                        break;
                    }

                    /**
                     * when the quick return view item is off screen
                     *
                     * */
                    case STATE_OFFSCREEN: {
                        // Scrolling further down keeps lowering mMinRawY. The first upward move,
                        // for example rawY -250 against -300, starts the return.
                        if (rawY <= mMinRawY) {
                            mMinRawY = rawY;
                        } else {
                            mState = STATE_RETURNING;

                        }
                        translationY = rawY;
                        break;
                    }

                    /**
                     * when the quick view item is returning
                     * */
                    case STATE_RETURNING: {

                        // The view slides back by as much as the list moved up from its lowest
                        // point. With rawY -250, mMinRawY -300 and height 100, the translation is
                        // 50 - 100 = -50. A positive result is clamped to 0 and mMinRawY is
                        // shifted, so further upward scrolling keeps the view fully shown.
                        translationY = (rawY - mMinRawY) - mQuickReturnHeight;
                        if (translationY > 0) {
                            translationY = 0;
                            mMinRawY = rawY - mQuickReturnHeight;

                        }

                        // Once the placeholder itself is back on screen, the view follows the
                        // placeholder again.
                        if (rawY > 0) {
                            mState = STATE_ONSCREEN;
                            translationY = rawY;
                        }

                        // Scrolling down again past a full height hides the view again, using the
                        // current rawY as the new low point.
                        if (translationY < -mQuickReturnHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = rawY;
                        }
                        
                        break;
                    }
                    default :
                        break;
                }

                //TODO: check for animation needs to be rechecked
                if (Build.VERSION.SDK_INT <= 11) {
                    anim = new TranslateAnimation(0, 0, translationY,
                            translationY);

                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    mQuickReturnView.startAnimation(anim);

                } else {
                    // For the first four callbacks after setup, the view is pinned at 0. This
                    // covers the events fired while the scroll offset may not yet be computed.
                    if(listenerCount <=4){
                        mQuickReturnView
                                .setTranslationY(0);
                    }else{
                        mQuickReturnView
                                .setTranslationY(translationY);
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mListener != null) {
                    mListener.quickReturnListOnScrollStateChanged(view, scrollState);
                }

            }
        });
    }

    public interface QuickReturnListOnScrollListener {
        void quickReturnListOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void quickReturnListOnScrollStateChanged(AbsListView view, int scrollState);
    }

    public void setCallbacks(QuickReturnListOnScrollListener listener) {
        mListener = listener;
    }
}
