/*
 * Shows one news page: its publish date, title and HTML body, taken from the entry NewsActivity
 * stored in GymManager before launching this screen. Views are styled in activityInitialzation and
 * filled by setContentsToAllViews. Inline images first appear as a placeholder and are swapped in
 * when a background LoadImage task has downloaded them. Any key press leads back to a new
 * NewsActivity flagged as coming from this page.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.NewsData;
import com.syterel.com.migym.memberme.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NewsDetailActivity  extends BaseSherlockActivity {

    NewsData selectedNewsAndInfoDetails;
    TextView dateTextView;
    TextView headerTextView;
    TextView contentTextView;
    private View view_vertical_line;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

        selectedNewsAndInfoDetails = GymManager.getInstance(this).getSelectedNewsPageData();



        // When the gym has a short name and there is more than one gym, the title gets a gym-name
        // prefix, as in "Gym name, Page title". An aggregate app set up for a chain with a single
        // gym uses the fixed GYM_NAME rather than the selected gym's name.
        if(selectedGym != null && null != selectedGym.getShortName() && !GymConfig.getInstance().isOnlyOneGym()) {
            if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM){
                mTitle = GymConstants.GYM_NAME + ", " + selectedNewsAndInfoDetails.getName();
            }else {
                mTitle = selectedGym.getName() + ", " + selectedNewsAndInfoDetails.getName();
            }
        }else{
            mTitle = selectedNewsAndInfoDetails.getName();
        }

        secondTitle = "";

        setTitleOfNewsDetailActivity();
        Utilities.redirectToNotificationsPageIfAny(this);

        // Needs the text views from activityInitialzation to be set by this point.
        setContentsToAllViews();
    }

    @Override
    public void activityInitialzation() {

        gymManager.setRunningActivity(this);
        View newsDetailsActivityMainView = getLayoutInflater().inflate(R.layout.activity_news_details,
                mDrawerLayout, false);

        newsDetailsActivityMainView.findViewById(R.id.newsdetails_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        int appTextColor = GymConfig.getInstance().getTheme_text_color();
        // This line's width later sets the display width of downloaded images.
        view_vertical_line  = newsDetailsActivityMainView.findViewById (R.id.vertical_line);
        view_vertical_line.setBackgroundColor(appTextColor);

        dateTextView = (TextView) newsDetailsActivityMainView.findViewById(R.id.newsdetails_date_textview);
        dateTextView.setTextColor(appTextColor);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        headerTextView = (TextView) newsDetailsActivityMainView.findViewById(R.id.newsdetails_header_textview);
        headerTextView.setTextColor(appTextColor);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        contentTextView = (TextView) newsDetailsActivityMainView.findViewById(R.id.newsdetails_content_textview);
        contentTextView.setTextColor(appTextColor);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

        mDrawerLayout.addView(newsDetailsActivityMainView, 0);
    }

    private void setContentsToAllViews(){
        // The date comes from the page's publish start date, formatted by Utilities.
        String newsPublishedDate = Utilities.formattedDateForNewsDetailPage(selectedNewsAndInfoDetails.getPagePublishStartDate());
        dateTextView.setText(newsPublishedDate);
        headerTextView.setText(selectedNewsAndInfoDetails.getName());

        contentTextView.setText(Html.fromHtml(selectedNewsAndInfoDetails.getPageContent(), new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                LevelListDrawable levelListDrawable = new LevelListDrawable();
                Drawable empty = Utilities.getDrawable(NewsDetailActivity.this, R.drawable.book_bg);

                levelListDrawable.addLevel(0, 0, empty);
                levelListDrawable.setBounds(0, 0, empty.getIntrinsicWidth(),
                        empty.getIntrinsicHeight());

                new LoadImage().execute(source, levelListDrawable);

                return levelListDrawable;
            };

        }, null));
    }


    // Downloads an inline HTML image and swaps it into the placeholder drawable.
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {



        /**
         * Set in doInBackground and used in onPostExecute, so each task serves one image's
         * drawable.
         */
        private LevelListDrawable mDrawable;
        @Override
        protected Bitmap doInBackground(Object... args) {
            String source = (String) args[0];
            // Spaces in the image source are escaped so the URL can be opened.
            source = source.replace(" ", "%20");
            mDrawable = (LevelListDrawable) args[1];

            try {
                InputStream is = new URL(source).openStream();
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            }catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // On any download failure null is returned and the placeholder stays.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {

                // The image is scaled to the vertical line's width with its aspect ratio kept,
                // added as level 1 and made current.
                int bitMapHeight= getDrawableHeight(bitmap);
                int drawableWidth =  view_vertical_line.getWidth();
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, drawableWidth, bitMapHeight );
                mDrawable.setLevel(1);
                // Re-set the text so the TextView lays out the new drawable bounds
                CharSequence t = contentTextView.getText();
                contentTextView.setText(t);
            }
        }
    }

    private int getDrawableHeight(Bitmap bitmap){

        // Scales the height by lineWidth / bitmapWidth and truncates it: a 400×300 bitmap with a
        // 200-pixel line gives a ratio of 0.5 and a height of 150. If the line has no width yet,
        // the result is 0.
        int bitMapHeight = bitmap.getHeight();
        double  bitMapWidth = bitmap.getWidth();
        double  vertricalLineWidth = view_vertical_line.getWidth();
        double ratio = vertricalLineWidth /bitMapWidth;
        Double height = ratio * bitMapHeight;
        bitMapHeight = height.intValue();
        return bitMapHeight;
    }


    @Override
    public void refreshScreen() {

    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles every key, not only Back: it starts NewsActivity with the from-detail flag,
        // finishes this screen and returns true so the event goes no further.
        Intent newsActivityIntent = new Intent(this, NewsActivity.class);
        newsActivityIntent.putExtra(NewsActivity.INTENT_FROM_NEWS_DETAIL_PAGE, true);
        startActivity(newsActivityIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        return true;
    }
}
