/*
 * Shows the gym's privacy policy, rendered from HTML, inside the drawer layout it inherits, under
 * a custom action bar that has a Done text. onCreate records this activity with GymManager, builds
 * the action bar, may redirect to pending notifications and shows an alert when offline.
 * activityInitialzation inflates the page and fills in the policy text from the inherited
 * gymConfig. Both Done and the back key open SettingsActivity, finish this activity and play the
 * same slide animation.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.migym.memberme.R;

public class PrivacyPolicyActivity extends BaseSherlockActivity {

    private ActionBar actionBar;
    private TextView privacyPolicyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Stores this class's name in a static field of GymManager as the currently open activity.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        gymManager.setRunningActivity(this);
        setPageTitleWithDoneText();
        Utilities.redirectToNotificationsPageIfAny(this);
        NetworkUtil.showAlertIfOffline(findViewById(R.id.main_layoutview), this, -1, -1);

    }

    @Override
    public void activityInitialzation() {
        // The view is inflated with the drawer as parent so its layout params resolve, but it is
        // not attached yet. addView at index 0 then places it below the drawer's other children.
        // The findViewById lookups that follow depend on this view having been added first.
        View v = getLayoutInflater().inflate(
                R.layout.activity_privacy_policy, mDrawerLayout,
                false);
        mDrawerLayout.addView(v, 0);
        v.findViewById(R.id.privacy_policy_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        privacyPolicyText = (TextView) findViewById(R.id.text_privacy_policy_details);
        privacyPolicyText.setTextColor(appTextColor);
        // A null or empty policy leaves the text view as the layout set it. Newlines are turned
        // into <br /> because HTML rendering collapses plain line breaks, so "A\nB" shows on two
        // lines.
        if (gymConfig.getPrivacyPolicy() != null && !gymConfig.getPrivacyPolicy().equals("")) {
            String htmlFormattedTitleText = gymConfig.getPrivacyPolicy();
            privacyPolicyText.setText(Html.fromHtml(htmlFormattedTitleText.replace("\n", "<br />")));
        }
    }

    @Override
    public void refreshScreen() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /// Build page title text / Done button on header; the Cancel text is hidden.
    protected void setPageTitleWithDoneText() {
        String doneButtonText = getResources().getString(R.string.done);
        String  mainTitleText= getResources().getString(R.string.title_text_privacy_policy);
        actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_with_done_cancel_text);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities.getSupportActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities.brandColor()));
        View customActionbarView = actionBar.getCustomView();
        // The custom view sits inside the support Toolbar. Clearing the Toolbar's padding and
        // content insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) customActionbarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setHomeButtonEnabled(false);
        TextView mainTitle = (TextView) customActionbarView.findViewById(R.id.action_bar_main_title);
        mainTitle.setText(mainTitleText);
        mainTitle.setTextColor(Utilities.getTitleTextColor());
        final TextView doneText = (TextView) customActionbarView.findViewById(R.id.action_bar_sub_title_2);
        doneText.setVisibility(View.VISIBLE);
        doneText.setText(doneButtonText);
        doneText.setTextColor(Utilities.getTitleTextColor());
        TextView cancelText=(TextView) customActionbarView.findViewById(R.id.action_bar_sub_title_1);
        cancelText.setVisibility(View.GONE);
        // Done opens SettingsActivity and finishes this activity, rather than only finishing it.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent favoriteListintent = new Intent(PrivacyPolicyActivity.this, SettingsActivity.class);
                startActivity(favoriteListintent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        });
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        // Back does the same navigation as Done and then returns false.
        Intent favoriteListintent = new Intent(PrivacyPolicyActivity.this, SettingsActivity.class);
               startActivity(favoriteListintent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        return false;
    }

}
