/*
 * Shows a gym's news and info as an expandable tree in a list. Loading runs in two asynchronous
 * steps: the categories service reports to one observer, which then requests pages. The pages
 * observer then calls startActivity to build the list, and so does the categories observer when
 * its result is empty or fails. Categories and pages are kept in separate lists and merged into
 * allNewsDataInclucdingPages, from which children are taken when a category row is expanded, while
 * newsInfoArrayList holds just the visible rows in tree order and is handed to the adapter.
 * Tapping a non-category row opens NewsDetailActivity, and a page id left in GymConstants.pageId
 * opens that page's HTML in a dialog once loading ends.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.NewsData;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.service.NewsAndInfoCategoriesService;
import com.syterel.com.android.migym.service.NewsAndinfoPagesService;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewsActivity extends BaseSherlockActivity implements NewsListAdapter.NewsListListener{

    ListView mainList;
    NewsListAdapter adapter;
    /**
     * Categories followed by pages, rebuilt on each startActivity; every expand searches it for
     * children.
     */
    List<NewsData> allNewsDataInclucdingPages = new ArrayList<>();
    List<NewsData> categoryList = new ArrayList<>() ;
    List<NewsData> pageList = new ArrayList<>() ;
    /**
     * Rows currently shown, in display order: an expanded category is followed directly by its
     * child rows. The entries are the same objects as in the other lists, so level, opened and
     * child-count flags set on them are seen through every list.
     */
    List<NewsData> newsInfoArrayList = new ArrayList<>();

    /**
     * Intent extra telling this screen it was reopened from the detail page; the value is passed
     * on to both services' fetch calls.
     */
    public static final String INTENT_FROM_NEWS_DETAIL_PAGE = "intent_from_news_detail_page";
    private boolean isFromNewsDetailPage = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            super.init(this);

            GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
            secondTitle = getResources().getString(R.string.slider_news_title);

            setTitle();

        if (getIntent() != null) {
            isFromNewsDetailPage = getIntent().getBooleanExtra(INTENT_FROM_NEWS_DETAIL_PAGE, false);
        }

            // Starts the category request; the rest of setup happens in the observers when results
            // arrive.
            getNewsAndInfocategoriesFromAPI();

        Utilities.redirectToNotificationsPageIfAny(this);

        NetworkUtil.showAlertIfOffline(findViewById(R.id.totalLayout), NewsActivity
                .this, -1, -1);
    }

    /**
     * Hides the content and shows the spinner while the requests run;
     * dismissCircularProgressDialog reverses both.
     */
    public void showCircularProgressDialog(){
        findViewById(R.id.news_parent_layout).setVisibility(View.GONE);
        findViewById(R.id.newsinfo_progressbar).setVisibility(View.VISIBLE);
    }

    public void dismissCircularProgressDialog(){
        findViewById(R.id.news_parent_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.newsinfo_progressbar).setVisibility(View.GONE);
    }

    /**
     * Builds the visible list after both loads end, or straight after the category load when it is
     * empty or fails. It must run after categoryList and pageList are final, since it merges them
     * and searches pageList for a requested page.
     */
    private void startActivity(){

        dismissCircularProgressDialog();
        // Takes the requested page id and clears the shared one, so the dialog opens on this load
        // and not on later ones.
        pageId = GymConstants.pageId;
        GymConstants.pageId="";
        allNewsDataInclucdingPages=new ArrayList<>();
        allNewsDataInclucdingPages.addAll(categoryList) ;
        allNewsDataInclucdingPages.addAll(pageList);
        // The top level shows only the categories under the root parent; their children are
        // inserted when a category is expanded.
        newsInfoArrayList=getNewsData(0, getParentCategory(categoryList), categoryList);
        // With no top-level categories the list is hidden and a themed "no news" placeholder is
        // shown instead; in that case no new adapter is created.
        if(newsInfoArrayList.size()!=0){
            adapter = new NewsListAdapter(getCurrentContext(), newsInfoArrayList,this);
        }else{
            findViewById(R.id.currentpending_list).setVisibility(View.GONE);
            FrameLayout placeholderLayout = (FrameLayout )findViewById(R.id.placeholder_frame);
            placeholderLayout.setBackgroundColor(Utilities.getBackgroundColor());
            placeholderLayout.setVisibility(View.VISIBLE);
            TextView placeholderTextview = (TextView )findViewById(R.id.textview_placeholder);
            placeholderTextview.setVisibility(View.VISIBLE);
            placeholderTextview.setTextColor(GymConfig.getInstance().getTheme_text_color());
            placeholderTextview.setText(getResources().getString(R.string.no_news_available));
        }

        mainList.setAdapter(adapter);

        // A page id was requested, so that page's content is shown in a dialog above the list.
        if (! pageId.equals("")) {
            callWebview();

        }
    }

    String pageId = "";

    /**
     * Opens a dialog for each page whose id equals pageId; entries that are null or have a null id
     * are skipped.
     */
    private void callWebview () {

        for (int i = 0; i<pageList.size(); i++) {

            if (pageList.get(i)!= null && pageList.get(i).getId() != null && pageList.get(i).getId().equals(pageId)) {

                showWebviewDialog(pageList.get(i).getPageContent());
            }
        }
    }

    /**
     * Shows page HTML in a dialog only when the device is online; otherwise an OK alert says the
     * content is unavailable offline.
     */
    private void showWebviewDialog (String message) {

        CheckConnectivity check = new CheckConnectivity();
        Boolean connected = check.checkNow(this);

        if (connected) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.news_webview_dialog);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            final WebView wb = (WebView) dialog.findViewById(R.id.webview);
            wb.getSettings().setJavaScriptEnabled(true);
            // With a null base URL the HTML comes from the string itself, read as text/html in
            // UTF-8.
            wb.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
            wb.setWebViewClient(new WebViewClient() {

                // Loading the URL here and returning true keeps link clicks inside this dialog's
                // WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    view.loadUrl(url);
                    return true;
                }

            });

            ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // The back press and the close icon both dismiss the dialog.
            dialog.setCancelable(true);
            dialog.show();

        } else {

            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.createOkAlert(getResources().getString(R.string.alert_text_unavailable_while_offline), "");
        }
    }


    // Returns the first category id that is not the id of any listed category, i.e. the root parent.
    private String getParentCategory(List<NewsData> categoryList){
        // Checks each category's parent id in order and keeps the first that matches no category
        // id, ignoring case. For categories id 1 with parent 0 and id 2 with parent 1, no id
        // equals 0, so 0 is returned on the first pass. Returns an empty string for an empty list,
        // or when every parent id is itself a category id.
        String parentCategory = "";

        for(int i = 0; i<categoryList.size(); i++){
            parentCategory = categoryList.get(i).getCatagoryId();
            for(int j = 0; j<categoryList.size(); j++){
                if(categoryList.get(j).getId().equalsIgnoreCase(parentCategory)){
                    parentCategory = "";
                }
            }
            if(!parentCategory.equals("")){
                // Setting i to the size ends the outer loop once a root is found.
                i = categoryList.size();
            }

        }
        return parentCategory;
    }

    /**
     * Collects the entries whose parent id equals parentCategoryId and marks each one, in place,
     * as a parent row at the given level; the list passed in keeps its order and size.
     */
    private List<NewsData> getNewsData(int level, String parentCategoryId, List<NewsData> newsList){
        List<NewsData> parentNewsList = new ArrayList<>();

        for(int i =0; i<newsList.size(); i++){
            if(newsList.get(i).getCatagoryId().equals(parentCategoryId)){
                newsList.get(i).setLevel(level);
                newsList.get(i).setIsParent(true);
                parentNewsList.add(newsList.get(i));
            }
        }
        return parentNewsList;

    }

    @Override
    public void activityInitialzation() {

        gymManager.setRunningActivity(this);
        // Inflated without attaching, then added as the first child of the drawer layout.
        View v = getLayoutInflater().inflate(R.layout.activity_news, mDrawerLayout, false);
        mainList = (ListView) v.findViewById(R.id.currentpending_list);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.totalLayout);


        LinearLayout newsParentLayout = (LinearLayout ) v.findViewById(R.id.totalLayout);
        newsParentLayout.setBackgroundColor(Utilities.getBackgroundColor());

        // Row divider height in pixels.
        mainList.setDividerHeight(2);

        mDrawerLayout.addView(v, 0);
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    @Override
    public void refreshScreen() {

    }

    private void getNewsAndInfocategoriesFromAPI(){

        showCircularProgressDialog();

        NewsAndInfoCategoriesService gymContactInfoService = new
                NewsAndInfoCategoriesService(NewsActivity.this);

        // Drops any observers already on the service so only the new handler gets the result.
        if (gymContactInfoService.countObservers() > 0) {
            gymContactInfoService.deleteObservers();
        }
        NewsAndInfoCategoriesHandler newsAndInfoCategoriesHandler = new NewsAndInfoCategoriesHandler();
        gymContactInfoService.addObserver(newsAndInfoCategoriesHandler);
        gymContactInfoService.getNewsAndInfoCategories(Preferences.getSelectedGymFromPreference(NewsActivity.this).getGymResultId(), isFromNewsDetailPage);
    }



    private class NewsAndInfoCategoriesHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Results that arrive while the activity is finishing are ignored, so no views are
            // touched then.
            if (!isFinishing()) {
                try {
                    if (data != null) {
                        // A non-empty category list leads to the pages request; an empty or null
                        // result builds the list straight away with no pages.
                        categoryList = (List<NewsData>)data;
                        if(categoryList!=null && categoryList.size()>0) {
                            getNewsAndInfoPagesFromAPI();

                        }else
                            startActivity();

                    } else {
                        startActivity();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    // A bad result, such as data that is not a list, still ends the spinner and
                    // shows the list or placeholder.
                    startActivity();
                }

            }
        }
    }

    @Override
    public void onNewsListClicked(final boolean isOpened, final NewsData newsData, final int position) {

        try {
            // Category rows expand or collapse in place; any other row opens its detail page.
            if(newsData.isCategory()) {



                if (!isOpened) {
                    // Children come from the merged list, so a category can hold both
                    // subcategories and pages. Each child is set one level below the tapped row.
                    List<NewsData> tempList = getChildData(newsInfoArrayList, newsInfoArrayList.get
                            (position).getId(), position);
                    newsInfoArrayList.get(position).setIsOpened(true);
                    // The child count is stored on the row so removeChilds knows how many rows to
                    // take out when it collapses.
                    newsInfoArrayList.get(position).setChildLength(tempList.size());


                    if(tempList!=null && tempList.size() > 0) {
                        // Children are inserted right after the tapped row in their source order:
                        // for a row at position 2 with three children, they land at 3, 4 and 5.
                        int addindex = position+1;
                        for (int i = 0; i < tempList.size(); i++) {
                            newsInfoArrayList.add(addindex, tempList.get(i));

                            addindex++;
                        }
                    }
                }else{
                    newsInfoArrayList.get(position).setIsOpened(false);
                    // Collapsing removes the rows inserted on expanding, and those of any expanded
                    // child with them.
                    removeChilds(newsInfoArrayList, position);
                }
                if(newsInfoArrayList.size()!=0){
                    adapter.updateDataset(newsInfoArrayList);
                }
            }else {
                startNewsDetailPage(newsData);
            }

        }catch (Exception e){
            // On any failure the adapter is told to redraw with whatever the list now holds.
            adapter.notifyDataSetChanged();
            Log.d("Error=",""+e.getMessage());
        }
    }

    /**
     * Passes the entry through GymManager, where NewsDetailActivity reads it in onCreate, then
     * starts the detail screen with the left-slide animations.
     */
    private void startNewsDetailPage(NewsData newsData){

        GymManager.getInstance (this).setSelectedNewsPageData(newsData);
        Intent newsDetailPageIntent = new Intent(this, NewsDetailActivity.class);
        startActivity(newsDetailPageIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

    }

    /**
     * Removes the childLength rows after index, first removing the children of any opened row
     * among them by recursion. removeIndex stays fixed because each removal shifts the next row
     * into it. Example: a parent at 1 has two children, and the first is opened with one
     * grandchild: the grandchild at 3 goes first, then the child at 2, then the second child,
     * which has moved to 2. Removed rows are reset to closed so they start collapsed when shown
     * again. An index past the end stops the removal and is only logged.
     */
    public void removeChilds(List<NewsData> objects, int index){

        int removeIndex = index+1;
        try {
            for(int i=0; i<objects.get(index).getChildLength(); i++){
                if(objects.get(removeIndex).isOpened()){
                    removeChilds(objects,removeIndex);
                }
                objects.get(removeIndex).setIsOpened(false);
                objects.remove(removeIndex);
            }
        }catch (Exception e){
            Log.d("Errro=",""+e.getMessage());
        }
    }


    /**
     * Returns the merged entries whose parent id equals categoryId, setting each one's level to
     * the parent row's level plus one.
     */
    private List<NewsData> getChildData(List<NewsData> objects, String categoryId, int parentPosition){
        List<NewsData> childData = new ArrayList<>();
        for(int i =0; i<allNewsDataInclucdingPages.size(); i++){
            if(allNewsDataInclucdingPages.get(i).getCatagoryId().equals(categoryId)){
                allNewsDataInclucdingPages.get(i).setLevel(objects.get(parentPosition).getLevel()+1);
                childData.add(allNewsDataInclucdingPages.get(i));
            }
        }
        return childData;
    }

    private void getNewsAndInfoPagesFromAPI(){
        NewsAndinfoPagesService gymContactInfoService = new
                NewsAndinfoPagesService(NewsActivity.this);

        if (gymContactInfoService.countObservers() > 0) {
            gymContactInfoService.deleteObservers();
        }
        NewsAndInfoPagesHandler newsAndInfoPagesHandler = new NewsAndInfoPagesHandler();
        gymContactInfoService.addObserver(newsAndInfoPagesHandler);
        gymContactInfoService.getNewsInfoPages(Preferences.getSelectedGymFromPreference(NewsActivity.this).getGymResultId(), isFromNewsDetailPage);
    }

    private class NewsAndInfoPagesHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (!isFinishing()) {
                try {
                    if (data != null) {
                        // A null result keeps the earlier pageList. startActivity runs in finally,
                        // so the list is built whether or not the pages arrived.
                        pageList = (ArrayList<NewsData>)data;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    startActivity();
                }
            }
        }
    }


}
