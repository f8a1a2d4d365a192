/*
 * An activity with a spinner offering Production and QA. The choice is held in isProduction until
 * OK is tapped; OK then writes the base URL, the isQA flag and the stored preference, sets
 * isNeedToRefreshSearch to true and finishes. Cancel sets isNeedToRefreshSearch to false and
 * finishes without changing the URL. The back key is ignored, so OK and Cancel are the only ways
 * out.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user switch the API environment between production and QA.
 */
public class DevelopmentSetting extends BaseSherlockActivity implements
		AdapterView.OnItemSelectedListener {
	TextView txtEnvironment;
	TextView tvCancel;
	TextView tvOk;
	Spinner spinnerEnvironment;
	/**
	 * onItemSelected keeps this in step with the spinner, including the selection that init makes
	 * from the current base URL.
	 */
	private boolean isProduction =true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		setContentView(R.layout.activity_development_settings);
		init();
	}

	/**
	 * Left empty so that back does not close the screen.
	 */
	@Override
	public void onBackPressed(){
		//do nothing
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}

    @Override
    public void activityInitialzation() {

    }

    @Override
    public void refreshScreen() {

    }

    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// On selecting a spinner item
		String item = parent.getItemAtPosition(pos).toString();
		// Matches the exact strings added in init; any other item leaves the flag unchanged.
		if (item.equals("Production")) {
			isProduction = true;
		}
		else if (item.equals("QA")) {
			isProduction = false;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private void init() {
		getSupportActionBar().hide();
		txtEnvironment = (TextView) findViewById(R.id.txt_environment);
		tvCancel = (TextView) findViewById(R.id.cancel_development);
		tvOk = (TextView) findViewById(R.id.ok_developement);
		spinnerEnvironment = (Spinner) findViewById(R.id.spinner_environment);
		spinnerEnvironment.setOnItemSelectedListener(this);

		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		// Position 0 must be Production and position 1 must be QA, because setSelection below
		// relies on that order.
		categories.add("Production");
		categories.add("QA");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, categories);

		// Drop down layout style
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerEnvironment.setAdapter(dataAdapter);

		// Any base URL other than the production one preselects QA.
		if(GymConstants.MIGYM_API_BASE_URL.equals(GymConstants.MIGYM_API_BASE_URL_PRODUCTION))
			spinnerEnvironment.setSelection(0);
		else
			spinnerEnvironment.setSelection(1);
		// Link to cancel button
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GymConstants.isNeedToRefreshSearch=false;
				finish();
			}
		});
		// Link to ok button
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL, the in-memory QA flag and the saved preference are written together, so
				// the current run and later launches agree.
				GymConstants.isNeedToRefreshSearch=true;
				if(isProduction)
				{
					GymConstants.MIGYM_API_BASE_URL = GymConstants.MIGYM_API_BASE_URL_PRODUCTION ;
					GymConstants.isQA = false;
					Preferences.setCurrentDevelopmentSettingInQA(getCurrentActivity(), false);
				}
				else {
					GymConstants.MIGYM_API_BASE_URL = GymConstants.MIGYM_API_BASE_URL_QA;
					GymConstants.isQA = true;
					Preferences.setCurrentDevelopmentSettingInQA(getCurrentActivity(), true);
				}
				finish();
			}
		});
	}
}
