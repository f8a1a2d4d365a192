/*
 * Builds a home-screen tile that shows the gym's home-screen images as a swipeable carousel that
 * advances on its own. The constructor reads the image records from GymManager and keeps only the
 * non-empty URLs. It also turns the optional border width and radius in the tile entry into
 * pixels, then gives the URL list to a pager adapter that builds one Picasso-loaded page per URL.
 * startTimer builds a TimerTask that posts to a Handler, which moves the pager forward one page on
 * each tick. The static currentPage counter is shared by the adapter, the timer and every
 * instance, and is copied to GymConstants.CURRENT_HOMESCREEN_POSITION so the position outlives an
 * adapter.
 */
package com.syterel.com.android.migym.View.tiles;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.HomeScreenImages;
import com.syterel.com.android.migym.Utility.HomeTilesUtil.HomeTileUtil;
import com.syterel.com.android.migym.Utility.ImageUtil.ImageZoom;
import com.syterel.com.android.migym.Utility.ImageUtil.RoundedTransformation;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class HomeScreenImageTile extends AbstractTile   {


    private ViewPager mViewPager;

    private final int homescreenHeight;

    private Activity context;

    /**
     * Static, so one value is shared by every instance of the tile; the timer moves it forward and
     * the adapter rewrites it as pages are built.
     */
    private static int currentPage = 0;

    private TimerTask swipeTimer;
    private List<String> homescreenImageURLs;
    /**
     * Border width in pixels from the "border_width" entry; it stays 0 when the key is absent, and
     * each page passes it to RoundedTransformation.
     */
    private int margin;
    /**
     * Corner radius in pixels from the "border_radius" entry, and 0 when the key is absent.
     */
    private int radius;
    private final Map<String, String> tileEntry;

    public HomeScreenImageTile(final Context context,
                               Map<String, String> tileEntry) {
        super(context, R.layout.tile_homescreen_images);
        this.context = (Activity) context;
        this.tileEntry = tileEntry;
        List<HomeScreenImages> homeScreenImages = GymManager
                .getInstance(context).readHomeScreenImages();
        homescreenImageURLs = new ArrayList<>();


        // Records with a null or empty URL are skipped, so the pager count equals the number of
        // usable URLs rather than the number of records.
        for (int i = GymConstants.ZERO; i < homeScreenImages.size(); i++) {
            if (homeScreenImages.get(i).getHomeScreenImageUrls() != null && !homeScreenImages.get(i).getHomeScreenImageUrls().equals(""))
                homescreenImageURLs.add(homeScreenImages.get(i).getHomeScreenImageUrls());
        }
        if(tileEntry.containsKey("border_width")) {
            margin = HomeTileUtil.getConvertedPixels(tileEntry.get("border_width"), context);
        }
        if(tileEntry.containsKey("border_radius")) {
            radius = HomeTileUtil.getConvertedPixels(tileEntry.get("border_radius"), context);
        }

        mViewPager = (ViewPager)findViewById(R.id.pager);

        // Read before init() because the adapter is told to use aspect fill only when this stored
        // height is above 0.
        homescreenHeight = Preferences.getTallestHomeScreenImageHeight(context);

        // Must run after the URL list is filled, since the adapter keeps this list and takes its
        // page count from it.
        init();
        RelativeLayout relay = (RelativeLayout) findViewById(R.id.tile_total_home);
        setTileBackgroundColor(relay, tileEntry, context);
        setTileBackgroundAlpha(relay, tileEntry);
    }

    private void init() {

        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(new CustomPagerAdapter(context, homescreenImageURLs, homescreenHeight > 0));
    }

    @Override
    public TileType getType() {
        return TileType.HomeScreenImage;
    }

    @Override
    public void startTimer() {

        startNewTimer();
        // A fresh task is built and handed to setUpdateTimer with a 5000 ms period, so each tick
        // moves one page.
        setUpdateTimer(swipeTimer, 5000);
    }



    private void startNewTimer() {

        // The Handler binds to the thread that calls startTimer. The TimerTask runs on the timer's
        // own thread, so it posts the page change back to that thread's looper and never touches
        // the ViewPager itself.
        final Handler handler = new Handler();

        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first page after the last one. With 3 URLs the pager is sent to 0,
                // 1 and 2; currentPage then reaches 3, resets to 0, and the cycle repeats.
                if (currentPage == homescreenImageURLs.size()) {
                    currentPage = 0;
                }
                // Post-increment: the pager moves to the current value, and the counter then
                // points at the next page to show.
                mViewPager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        };
    }

    private class CustomPagerAdapter extends PagerAdapter {

        private Context context;
        private List<String> images;
        private int instantiateViewHitCount = 0;

        private final boolean useAspectFill;

        public CustomPagerAdapter(Context context, List<String> images, boolean useAspectFill) {

            this.context = context;
            this.images = images;
            // Restores the last page that instantiateItem recorded, so a rebuilt adapter's timer
            // resumes from that page.
            currentPage = GymConstants.CURRENT_HOMESCREEN_POSITION;
            instantiateViewHitCount = 0;
            this.useAspectFill = useAspectFill;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            // The object is the wrapper layout returned by instantiateItem, so removing it takes
            // out the image and its spinner together.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Track the current page; after the first pages are built, a page left of the current one means a backward swipe
            if(instantiateViewHitCount > 1){
                if(position < currentPage){
                    currentPage = position + 1;
                } else {
                    currentPage = position;
                }
            } else {
                currentPage = position;
            }
            instantiateViewHitCount++;

            // Stored globally so that the next adapter's constructor starts from this page.
            GymConstants.CURRENT_HOMESCREEN_POSITION = currentPage;
			ImageZoom imageView = new ImageZoom(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            int i = 0;
            if(position > getCount()){
                i = getCount();
            } else {
                i = position;
            }

            // Each page gets its own spinner, centred in a 100 by 100 box over the image. Both
            // Picasso callbacks hide it, so it goes away whether the load succeeds or fails.
            final ProgressBar mProgressBar = new ProgressBar(context);
            mProgressBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams progressBarlayoutParams = new RelativeLayout.LayoutParams(100,100);
            progressBarlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // fit() sizes the decode to the ImageZoom's measured bounds and centerCrop fills them.
            // The rounded transformation gets the pixel radius and border width, both 0 when the
            // entry has none.
            Picasso.with(context).load(images.get(i)).fit().centerCrop().transform(new RoundedTransformation(radius,margin)).placeholder(R.drawable.placeholder_image_gallery).into(imageView,new Callback() {


                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.addView(imageView);
            relativeLayout.addView(mProgressBar,progressBarlayoutParams);

            ((ViewPager) view).addView(relativeLayout, 0);

            return relativeLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals((RelativeLayout) object);
        }


    }
}
