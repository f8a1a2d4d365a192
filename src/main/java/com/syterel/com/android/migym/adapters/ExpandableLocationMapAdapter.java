/*
 * Shows gyms as list rows with name, distance and address, plus either price and website links in
 * the purchase flow or a favourite star otherwise. Tapping a row's map icon area expands at most
 * one row at a time, tracked by currentIxExpanded (-1 when none), and loads a WebView map page
 * that reads the gym's coordinates through a JavaScript bridge. The hosting list supplies
 * positions, scrolling, redraws and navigation through ViewListener, so setInflater and
 * setListener must both be called before the first getView. Marking a favourite goes through a
 * confirmation dialog that saves the gym ID to preferences, updates fromPreference and starts a
 * synchronization task.
 */
package com.syterel.com.android.migym.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.LocationActivity;
import com.syterel.com.android.migym.async.SynchronizationTask;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableLocationMapAdapter extends BaseAdapter
        implements View.OnClickListener {
    public List<Gym> gyms;
    public Context context;
    public LayoutInflater minflater;
    /**
     * localeCode is the device's country code and decides between miles and kilometres;
     * fromPreference is the saved favourite gym ID that the star icon is compared against.
     */
    private String localeCode, fromPreference;
    /**
     * -1 means no row is expanded; otherwise this is the one list position whose map container is
     * visible.
     */
    private int currentIxExpanded = -1;
    private ViewListener listener;
    /**
     * Chooses the row layout, and with it which holder views exist: price and website only in the
     * purchase flow, the favourite star only outside it, so binding must branch the same way.
     */
    private boolean isPurchaseLocation = false;
    private GymConfig gymConfig;

    public ExpandableLocationMapAdapter(List<Gym> gyms, Context con, boolean isPurchaseFlow) {
        this.gyms = gyms;
        this.context = con;
        // Read once in the constructor. Only a tap on a favourite icon updates the filled icon.
        // The field is refreshed when a new favourite is confirmed.
        fromPreference = Preferences.getFavoriteGymIDFromPreference(context);
        localeCode = context.getResources().getConfiguration().locale.getCountry();
        this.isPurchaseLocation = isPurchaseFlow;
        gymConfig = GymConfig.getInstance();
    }

    public void setInflater(LayoutInflater mInflater) {
        this.minflater = mInflater;
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gyms.size();
    }

    @Override
    public Object getItem(int position) {
        return gyms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getExpandedPosition() {
        return this.currentIxExpanded;
    }

    public void setExpandedPosition(int pstn) {
        this.currentIxExpanded = pstn;
    }

    @Override
    public View getView(int position, View cnvView, ViewGroup prnt) {

        int appTextColor = gymConfig.getTheme_text_color();
        View row = cnvView;
        Gym gym = (Gym)getItem(position);
        ViewDataHolder holder;
        if (row == null) {
            holder = new ViewDataHolder();
            // The position is recorded only when the row is inflated and is not updated when the
            // row is recycled; closeExpandedListview reads it.
            holder.position = position;
            if (isPurchaseLocation) {
                row = minflater.inflate(R.layout.list_item_location_purchase, null);
            } else {
                row = minflater.inflate(R.layout.activity_location_listview_row, null);
            }
            holder.gymName = (TextView)row.findViewById(R.id.gymName);
            holder.distance = (TextView)row.findViewById(R.id.distance);
            holder.address = (TextView)row.findViewById(R.id.address);
            holder.mapContainer = (FrameLayout)row.findViewById(R.id.mapContainer);
            holder.locationMapTopLayout = (RelativeLayout)row
                    .findViewById(R.id.location_map_top_layout);
            holder.locationMapTopLayout.setBackgroundColor(Utilities.getBackgroundColor());
            holder.locationMapView = (WebView)row.findViewById(R.id.location_map_view);
            holder.locationMapViewProgress = (ProgressBar)row
                    .findViewById(R.id.location_map_view_progress);
            holder.mapIconLinearLayout = (LinearLayout)row.findViewById(R.id.distLayout);
            holder.gymName.setTextColor(appTextColor);
            holder.distance.setTextColor(appTextColor);
            holder.address.setTextColor(appTextColor);
            if (isPurchaseLocation) {
                holder.website = (TextView)row.findViewById(R.id.locationWebsite);
                holder.price = (TextView)row.findViewById(R.id.locationPrice);
            } else {
                holder.favorite = (ImageView)row.findViewById(R.id.favorite);
            }
            holder.mapIcon = (ImageView)row.findViewById(R.id.mapIcon);
            holder.mapIcon.setColorFilter(gymConfig.getIconTintColor());
            holder.arrow = (ImageView)row.findViewById(R.id.arrow);
            holder.arrow.setColorFilter(gymConfig.getIconTintColor());
            row.setTag(holder);
        } else {
            holder = (ViewDataHolder)row.getTag();
            Log.d("getView", currentIxExpanded + "not null");
        }
        // The gym is rebound on every call so that handlers on a recycled row act on the gym it
        // currently shows.
        holder.gym = gym;
        if (isPurchaseLocation) {
            holder.price.setText(context.getString(R.string.purchase_location_price)
                    + gym.getStandardGymPassRate());
            holder.website.setText(gym.getWebsiteUrl());
            holder.website.setOnClickListener(this);
        } else {
            // The match trims and ignores case on both IDs; with no saved favourite every row gets
            // the outline icon.
            if (fromPreference != null
                    && fromPreference.trim().equalsIgnoreCase(gym.getGymResultId().trim())) {
                holder.favorite.setImageResource(R.drawable.favorite_filled);
            } else {
                holder.favorite.setImageResource(R.drawable.favorite_icon);
            }
            holder.favorite.setColorFilter(gymConfig.getIconTintColor());
            holder.favorite.setTag(gym);
            // Acts only when this gym is not already the favourite; the icon is filled right away,
            // while fromPreference changes only once the dialog is confirmed.
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gym gym = (Gym)v.getTag();
                    if (fromPreference == null
                            || !fromPreference.trim().equalsIgnoreCase(gym.getGymResultId().trim())) {
                        setFavoriteGym(gym);
                        ((ImageView)v).setImageResource(R.drawable.favorite_filled);
                        ((ImageView)v).setColorFilter(gymConfig.getIconTintColor());
                    }
                }
            });
        }

        // The expanded row calls openMap on every bind, so scrolling it back into view reloads its
        // map page.
        if (position == currentIxExpanded) {
            holder.mapContainer.setVisibility(View.VISIBLE);
            openMap(currentIxExpanded, holder, gym);
        } else {
            holder.mapContainer.setVisibility(View.GONE);
        }
        // The holder is stored on the map icon area so its click handler can reach this row's
        // views and recorded position.
        holder.mapIconLinearLayout.setTag(holder);
        holder.gymName.setText(getCellTitle(gym));

        // Defaults to km; the CITY_OF_EDMONTON chain keeps km even when the locale is listed, and
        // any other locale found in Utilities.getLocalCodeArray switches only the unit label to
        // mi.
        String distMetrix = "km";
        String cloudDbDirectory = gymConfig.getCurrentChainName();
        if (cloudDbDirectory != null
                && cloudDbDirectory.equalsIgnoreCase(GymConstants.CITY_OF_EDMONTON)) {
            distMetrix = "km";
        } else if (Utilities.getLocalCodeArray().contains(localeCode)) {
            distMetrix = "mi";
        }
        // The value itself is not converted, only formatted to two decimals in the default locale,
        // so 3.456 appears as "3.46 mi" or, in some locales, "3,46 km".
        holder.distance.setText(String.format("%.2f", gym.getDistance()) + " " + distMetrix);
        holder.address.setText(gym.getAddress());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside LocationActivity every tap is forwarded; inside it a tap goes through
                // only while the shared SCHEDULE_LOADED flag is false, and the flag is then set to
                // true.
                if (!GymConstants.SCHEDULE_LOADED || !(context instanceof LocationActivity)) {
                    GymConstants.SCHEDULE_LOADED = true;
                    listener.onSelectedGym(v);
                }
            }
        });
        holder.mapIconLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = listener.getPositionForView(v);

                if (listener.getFocus() != null) {
                    listener.hideKeyboard();
                }

                ViewDataHolder holder = (ViewDataHolder)v.getTag();

                // With nothing expanded the map opens directly; otherwise closeExpandedListview
                // returns false when the tapped row was the expanded one (it just collapses) and
                // true when another row should open instead.
                if (currentIxExpanded == -1 || closeExpandedListview(pos, holder)) {
                    openMap(pos, holder, (Gym)getItem(pos));
                }

            }
        });
        return row;
    }

    /**
     * Makes this position the expanded one, dims the opening-hours overlay to 60% opacity, clears
     * the WebView and loads the map page. JavaScript is enabled and a MapWebAppInterface is
     * registered as "GoogleMapview" so the page's script can read the gym's latitude, longitude
     * and title. It then asks the host to scroll to the row and logs a "View map" analytics event
     * under the row title.
     */
    public void openMap(int position, final ViewDataHolder holder, final Gym gym) {
        currentIxExpanded = position;
        holder.mapContainer.setVisibility(View.VISIBLE);
        RelativeLayout v = (RelativeLayout)holder.mapContainer.findViewById(R.id.overlayLayout);
        View hoursText = v.findViewById(R.id.hours);
        ((TextView)hoursText).setText(gym.getHours());
        Utilities.setAlpha(v, 0.6f);
        holder.locationMapView.clearView();
        holder.locationMapView.clearHistory();
        holder.locationMapView.loadUrl(GymConstants.MAPURL);
        holder.locationMapView.getSettings().setJavaScriptEnabled(true);
        holder.locationMapView.getSettings().setAppCacheMaxSize(GymConstants.ONE);
        holder.locationMapView.addJavascriptInterface(
                new MapWebAppInterface(context, gym), "GoogleMapview");

        holder.locationMapView.setWebViewClient(new WebViewClient() {

            /*
             * To disable cache for loading the pages on updating the mapview. when this method is
             * not overridden, web view loads the page from cache.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Returning true stops the WebView from loading the URL on its own; it is reloaded
                // here with no-cache headers instead.
                Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
                noCacheHeaders.put("Pragma", "no-cache");
                noCacheHeaders.put("Cache-Control", "no-cache");
                view.loadUrl(urlNewString, noCacheHeaders);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar stays visible from page start until onPageFinished hides it.
                holder.locationMapViewProgress.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                holder.locationMapViewProgress.setVisibility(View.GONE);
                // Clear the cache after a page is finished loading
                view.clearCache(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        listener.smoothScroll(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ViewMap", getCellTitle(gym));
        FlurryAgent.logEvent("View map", params);
    }

    /**
     * First removes the first child of the parent of the host's view at list index 1 and hides
     * that parent, when such a view exists. Tapping the expanded row again sets the expanded
     * position to -1 and returns false; tapping another row sets it to holder.position and returns
     * true. For example, with 2 expanded, tapping 2 returns false and leaves the map closed, while
     * tapping 5 returns true and the caller then calls openMap(5, ...). Both branches redraw the
     * list through invalidateViews.
     */
    public boolean closeExpandedListview(int pos, ViewDataHolder holder) {
        boolean closeExpandedListview = false;
        Log.d("onclick", "closing expandedlist at " + pos + " because " + holder.position
                + " was clicked");
        View v = listener.fetchViewInList(1);
        if (null != v) {
            ViewGroup p = ((ViewGroup)v.getParent());
            p.removeViewAt(0);
            p.setVisibility(View.GONE);
        }
        if (currentIxExpanded == pos) {
            setExpandedPosition(-1);
            Log.d("onclick", "current Ix is " + currentIxExpanded);
            Log.d("getView", currentIxExpanded + " in closeList");
            listener.invalidateViews();

        } else {
            Log.d("onclick", "current ix is " + currentIxExpanded);
            Log.d("getView", currentIxExpanded + " in closeList");
            setExpandedPosition(holder.position);
            listener.invalidateViews();
            closeExpandedListview = true;
        }
        return closeExpandedListview;
    }

    /**
     * Builds the confirmation text from resource strings, naming the gym twice, and attaches a
     * handler to the dialog's neutral button. Only that button saves anything: it stores the
     * trimmed gym ID in preferences, updates fromPreference so later binds show the filled star,
     * logs analytics, starts a SynchronizationTask for the gym and dismisses the dialog.
     */
    private void setFavoriteGym(final Gym gym) {
        final DialogUtils dialogUtils = new DialogUtils(context);
        Spanned title = Html.fromHtml(context.getResources().getString(
                R.string.favorite_gym_picked));
        String message = context.getResources().getString(R.string.favorite_gym_text_one) + " "
                + gym.getName() + " "
                + context.getResources().getString(R.string.favorite_gym_text_two) + " "
                + context.getResources().getString(R.string.favorite_gym_text_three) + " "
                + gym.getName() + " "
                + context.getResources().getString(R.string.favorite_gym_text_four);
        final AlertDialog alertDialog = dialogUtils.createOkAlert(message, title + "");
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Preferences.setFavoriteGymIDToPreference(context, gym.getGymResultId()
                                .trim());
                        fromPreference = gym.getGymResultId().trim();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("FavoriteGym", gym.getShortName());
                        FlurryAgent.logEvent("Favorite a gym", params);
                        new SynchronizationTask(gym, context).execute();
                        if (null != alertDialog && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Rows under LocationActivity show the short name and other screens the full name; the map
     * bridge and the analytics events use the same choice.
     */
    protected String getCellTitle(Gym gym) {
        return context instanceof LocationActivity ? gym.getShortName() : gym.getName();
    }

    /**
     * Caches a row's child views and bound gym so recycled rows skip findViewById; fields for the
     * layout that was not inflated stay null.
     */
    public static class ViewDataHolder {
        public RelativeLayout locationMapTopLayout;
        public WebView locationMapView;
        public ProgressBar locationMapViewProgress;
        public Gym gym;
        public TextView price;
        public TextView website;
        private TextView gymName;
        private TextView distance;
        private TextView address;
        private ImageView favorite;
        private int position;
        public FrameLayout mapContainer;
        public ImageView arrow, mapIcon;
        private LinearLayout mapIconLinearLayout;

    }

    @Override
    public void onClick(View v) {
        // Only the website link is handled here, and its displayed text is passed to the host as
        // the URL.
        if (v.getId() == R.id.locationWebsite) {
            listener.onUrlSelected(((TextView)v).getText().toString());
        }
    }

    /**
     * Callbacks the hosting list screen supplies for selection, finding views and positions,
     * redraws, scrolling, keyboard handling and opening links.
     */
    public interface ViewListener {

        void onSelectedGym(View v);

        View fetchViewInList(int pstn);

        void invalidateViews();

        void smoothScroll(int position);

        View getFocus();

        int getPositionForView(View listItem);

        void hideKeyboard();

        public void onUrlSelected(String url);
    }

    /**
     * The object exposed to the map page's JavaScript; each getter reads the gym captured at
     * openMap time, and getShortName follows the same name choice as getCellTitle.
     */
    public class MapWebAppInterface {

        private Gym selectedGym;

        public MapWebAppInterface(Context c, Gym gym) {
            selectedGym = gym;
        }

        @JavascriptInterface
        public String getLatitude() {
            return selectedGym.getLatitude();
        }

        @JavascriptInterface
        public String getLongitude() {
            return selectedGym.getLongitude();
        }

        @JavascriptInterface
        public String getShortName() {
            return context instanceof LocationActivity
                    ? selectedGym.getShortName() : selectedGym.getName();
        }
    }
}
