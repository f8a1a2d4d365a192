/*
 * Runs the feedback screen: the user picks a feedback type from a four-item spinner, types a
 * message and taps one of three send controls (two layout buttons and an action-bar item). Each
 * send control goes through processFeedbackButtonClickEvent and send_Feedback, which check
 * connectivity and input before eMail hands a composed mail to Utilities.sendMail. The selected
 * flag is shared state: it is set by touching the spinner, changes what the spinner's closed view
 * shows, and is required before a send. When a result for GymConstants.EMAIL_REQ_CODE comes back,
 * the text is cleared and a thanks dialog closes the screen.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.networkUtils.NetworkUtil;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseSherlockActivity {
    /**
     * deviceDetails is built once in to_feedback and appended to every mail body; typeString is
     * the spinner's current item and goes into the subject.
     */
    private String deviceDetails, typeString;
    private EditText feedback_Text;
    private MiGymButton feed_back_send_top, feed_back_send_bottom;
    private DialogUtils dialogUtils;
    private Spinner feedbackType;
    /**
     * Stays false until the spinner is first touched; both getView and send_Feedback branch on it.
     */
    private boolean selected;
    private LayoutInflater mInflator;
    private String[] types;
    /**
     * The adapter reads the types array, so to_feedback must fill it before the spinner asks for
     * views.
     */
    private SpinnerAdapter typeFeedbackAdapter = new BaseAdapter() {
        // Fixed at 4 to match the four strings put in types; a different array length would need
        // this changed too.
        private int count = 4;
        private TextView textView;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles the row when the spinner passes one back and inflates row_spinner only when
            // none is given; mInflator is assigned in to_feedback.
            if (convertView == null) {
                convertView = mInflator.inflate(
                        R.layout.row_spinner, null);
            }
            textView = (TextView) convertView.findViewById(R.id.spinnerTarget);
            textView.setTypeface(ResourcesCompat.getFont(FeedbackActivity.this, R.font.migym_font));
            textView.setText(types[position]);

            // Until the spinner is touched, the closed spinner shows the "select type" prompt
            // instead of the item at position 0.
            if (!selected) {
                textView.setText(getResources().getString(R.string.feedback_select_type));
            } else {
                textView.setText(types[position]);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The dropdown rows always show the real type names with the app font, whatever the
            // state of selected.
            if (convertView == null) {
                convertView = mInflator
                        .inflate(android.R.layout.simple_spinner_dropdown_item,null);
            }
            textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setTypeface(ResourcesCompat.getFont(FeedbackActivity.this, R.font.migym_font));
            textView.setText(types[position]);
            return convertView;
        }
    };
    private AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // Reads the label from the adapter's getItem, so typeString holds the chosen type
            // name. The spinner also reports its starting position, which gives typeString the
            // first type before the user makes any choice.
            typeString = feedbackType.getSelectedItem().toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };
    private View.OnTouchListener typeSpinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The first touch marks a type as chosen and redraws the closed view, which then shows
            // the real label in place of the prompt.
            selected = true;
            ((BaseAdapter) typeFeedbackAdapter).notifyDataSetChanged();
            // Returning false leaves the touch to the spinner itself, so the dropdown still opens.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Records this class name as the currently open screen in shared GymManager state.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        setupActionbarTitle();
        Utilities.redirectToNotificationsPageIfAny(this);

        // to_feedback looks up views inside the layout that activityInitialzation inflates into
        // mDrawerLayout, so that layout has to be in place before this call.
        to_feedback(selectedGym);

    }

    private void setupActionbarTitle() {
        secondTitle = getResources().getString(
                R.string.slider_feedback_title);
        setTitleWithMenu(null, getResources().getString(R.string.feedback_send_button));
        ActionBar actionBar = getSupportActionBar();
        // The action bar's custom view supplies the tvAddBarcode TextView, which is used as a
        // third send control.
        TextView sendFeedback = (TextView) actionBar.getCustomView()
                .findViewById(R.id.tvAddBarcode);

        sendFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the inherited selectedGym when the click happens. The two layout buttons
                // instead keep the gym that was passed to to_feedback.
                processFeedbackButtonClickEvent(selectedGym);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        String flurryKey = gymConfig.getFlurry_product_key();
        // TextUtils.isEmpty already treats null as empty, so a missing or blank key skips Flurry
        // setup and logging entirely.
        if ((flurryKey != null && !TextUtils.isEmpty(flurryKey))) {
            new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.INFO)
                    .build(this,flurryKey);
            FlurryAgent.onStartSession(this);
            FlurryAgent.onPageView();
            FlurryAgent.logEvent( "View feedback screen");
        }

    }
    protected void onStop() {
        super.onStop();
        Utilities.endFlurrySession(this);
    }

    public void to_feedback(final Gym gym) {

        // The device details are taken from the gym given here and reused for every mail sent from
        // this screen.
        deviceDetails = Utilities.getDeviceDetails(this,gym);
        feedback_Text = (EditText) findViewById(R.id.feedbackText);
        Utilities.setCustomBorder(feedback_Text);
        feed_back_send_top = (MiGymButton) findViewById(R.id.feedbackSendButton_top);
        feed_back_send_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processFeedbackButtonClickEvent(gym);

            }
        });
        feed_back_send_bottom = (MiGymButton) findViewById(R.id.feedbackSendButton_bottom);
        feed_back_send_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processFeedbackButtonClickEvent(gym);
            }
        });
        // The order of these four strings fixes each type's spinner position and must stay in step
        // with the adapter's count.
        types = new String[]{
                getResources().getString(
                        R.string.feedback_spinner_classes_events_and_instructors),
                getResources().getString(
                        R.string.feedback_spinner_facility_and_equipment),
                getResources().getString(R.string.feedback_spinner_the_mobile_app),
                getResources()
                        .getString(R.string.feedback_spinner_all_other_feedback_and_suggestions)

        };

        feedbackType = (Spinner) findViewById(R.id.feedbackType);

        feedbackType.setAdapter(typeFeedbackAdapter);
        feedbackType.setOnItemSelectedListener(typeSelectedListener);
        feedbackType.setOnTouchListener(typeSpinnerTouchListener);

        // Assigned last, but getView and getDropDownView both depend on it being set before the
        // spinner builds its rows.
        mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void processFeedbackButtonClickEvent(final Gym gym) {

        Map<String, String> params = new HashMap<String, String>();
        // The location parameter is added only in the aggregate app and only when a gym name is
        // known; otherwise the event is logged with an empty map.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
                && GymConstants.GYM_NAME != null) {

            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("Enter feedback", params);

        // Trimmed, so a message of only spaces counts as empty in send_Feedback.
        final String Message = feedback_Text.getText().toString().trim();
        send_Feedback(gym,Message);
    }

    protected void send_Feedback(Gym gym,final String Message) {
        dialogUtils = new DialogUtils(getCurrentContext());

        gym.getAddress();
        String gym_short_name = gym.getName();
        String feedback_address = gym.getFeedbackEmailAddress();
        String partnerName = gymConfig.getBrandName();
        // The brand name is preferred; if it is null or an empty string, the organization name is
        // used in its place.
        if(partnerName == null || partnerName.equalsIgnoreCase(""))
            partnerName = gymConfig.getOrganizationName();

        CheckConnectivity checkConnectivity = new CheckConnectivity();
        boolean result = checkConnectivity.checkNow(getCurrentContext());
        // Input is validated only when a connection exists; offline, the user sees the offline
        // alert no matter what was entered.
        if(result){
            // Four outcomes. Text plus a chosen type sends the mail. Text alone asks for a type, a
            // type alone asks for text, and neither asks for both.
            if (Message.length() > 0 && selected) {

                eMail(gym_short_name, partnerName,  feedback_address, Message);
            } else if (Message.length() > 0) {

                dialogUtils.createOkAlert(getResources().getString(R.string.feedback_select_type), "");
            } else if (selected) {

                dialogUtils.createOkAlert(getResources().getString(R.string.feedback_enter_data), "");
            } else {

                dialogUtils.createOkAlert(getResources().getString(R.string.feedback_enter_data_and_type), "");
            }
        }else{

            dialogUtils.createOkAlert(getResources().getString(R.string.alert_text_unavailable_while_offline),"");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Responds to this request code whatever resultCode is: the message box is cleared and the
        // thanks dialog appears.
        if (requestCode == GymConstants.EMAIL_REQ_CODE) {
            feedback_Text.setText("");
            displayFeedbackThanksDialog();
        }
    }

    private void displayFeedbackThanksDialog() {
        dialogUtils = new DialogUtils(FeedbackActivity.this);
        final AlertDialog mAlertDialog = dialogUtils.createCustomOkButtonDialog(
                getResources().getString(R.string.feedback_thanks),"");
        // The OK button is looked up on the dialog that createCustomOkButtonDialog returns, so
        // that dialog must already contain customDialogOkButton.
        MiGymButton dialogOkButton = (MiGymButton) mAlertDialog.findViewById(R.id.customDialogOkButton);

        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mAlertDialog.dismiss();
                shouldGoHomeOnBackPress();
                // Passes a back key with a null event to onKeyDown, which lets the activity's own
                // back handling leave the screen.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
    }

    private void eMail(String shortName, String partnerName, String feedback_address, String message) {

        new DialogUtils(this);
        // For example, gym "Central", type "The mobile app" and partner "Acme" produce
        // "<feedback_for>:: <app_name> -- Central ((for: The mobile app)) Acme".
        String subject = getResources().getString(R.string.feedback_for) + ":: "
                + getResources().getString(R.string.app_name) + " -- " + shortName
                + " ((for: " + typeString + ")) " + partnerName;
        // The body is the user's text, then the platform line separator, then the device details.
        String messageSend = message + System.getProperty("line.separator")
                + deviceDetails;
        // Passes the CC address and EMAIL_REQ_CODE; onActivityResult matches on that code to show
        // the thanks dialog.
        Utilities.sendMail(getCurrentContext(), subject, feedback_address,
                messageSend, GymConstants.CC_ADDRESS, GymConstants.EMAIL_REQ_CODE);

    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void activityInitialzation() {
        // The screen layout is inflated into the drawer layout and placed at index 0, beneath any
        // children already there.
        View view = getLayoutInflater().inflate(R.layout.activity_feedback_activity, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.feedback_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        String instructions;
        String chainName = gymConfig.getChain_name();
        // If the chain name is null or empty, the app name is used instead. Either one fills the
        // single format argument of feedback_instructions.
        if( TextUtils.isEmpty(chainName))
            chainName = getResources().getString(R.string.app_name);

        instructions = String.format(getResources().getString(R.string.feedback_instructions), chainName);

        TextView feedbackInstructions = (TextView)findViewById(R.id.feedbackInstructions);

        feedbackInstructions.setText(instructions);

        ((TextView) findViewById(R.id.feedbackHeader)).setTextColor(appTextColor);
        feedbackInstructions.setTextColor(appTextColor);

        gymManager.setRunningActivity(this);

        // Shows an offline alert over main_layoutview when there is no connection; the two -1
        // arguments go to NetworkUtil unchanged.
        NetworkUtil.showAlertIfOffline(this.findViewById(R.id.main_layoutview), this,-1,-1);
    }
}
