/*
 * Sends membership login details to the current chain's login API from an AsyncTask and hands the
 * parsed MemberShipLogin to the caller's Observer. callMemberShipLoginService shows a progress
 * dialog that the user cannot dismiss, stores the Observer and starts the task. The task's
 * constructor builds the endpoint into memShipLoginApi, and doInBackground posts the form.
 * onPostExecute runs the response through APIManager.processAPIResult, parses it, closes the
 * dialog, notifies registered observers with no argument, and then passes the result object to the
 * stored Observer. Each call replaces the stored Observer and endpoint.
 */
package com.syterel.com.android.migym.trp.login.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.apiutils.APIManager;
import com.syterel.com.android.migym.trp.login.info.MemberShipLogin;
import com.syterel.com.migym.memberme.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberShipLoginService extends Observable {

	/**
	 * Must be an Activity, because showDialog casts it.
	 */
	private Context myActivity;
	private Observer observer;
	private ProgressDialog dialog;
	/**
	 * Keys used for both the request body and the response. The request sends the member number as
	 * membership_id, while the response returns it as barcode.
	 */
	private String STATUS_CODE ="status_code";
	private String BARCODE ="barcode";
	private String FIRST_NAME ="first_name";
	private String LAST_NAME ="last_name";
	private String EMAIL ="email";
	private String MOBILE_NUMBER ="mobile_phone";
	private String INSTALLATION_ID ="installation_id";
	private String ZIP_CODE ="zip";
	private String ADDRESS ="address";
	private String FAVORITE_RESULT_ID ="favorite_result_id";
	private String REMOTE_USER_ID ="remote_user_id";
	private String STATUS_MESSAGE ="status_message";
	private String MEMBERSHIP_ID ="membership_id";
	private String PARAM_KEY = "loginInfo";
	
	private String memShipLoginApi;

	public MemberShipLoginService(Context activity){
		myActivity = activity;
	}
	/**
	 * The dialog is shown before the task starts and closed when the response arrives.
	 */
	public void callMemberShipLoginService(MemberShipLogin memberShipLogin, Observer inOb){
		showDialog();
		observer = inOb;
		new MemberShipLoginRegisterTask(myActivity, memberShipLogin).execute();
	}
	private void showDialog() {

		dialog = new ProgressDialog(myActivity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Consuming the search and back keys, together with setCancelable(false), leaves
		// dismissDialog as the only way to close the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface,
					int keyCode, KeyEvent event) {
				return (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event
						.getKeyCode() == KeyEvent.KEYCODE_BACK);
			}
		});
		dialog.setMessage(myActivity.getResources().getString(R.string.please_wait));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		DialogUtils.setCustomFontToProgressDialog(dialog, (Activity)myActivity);
		if (myActivity != null) {
			dialog.show();
		}
	}
	private void dismissDialog() {

		if (dialog != null && dialog.isShowing()) {
			dialog.setCancelable(true);
			dialog.dismiss();

		}

	}
	public class MemberShipLoginRegisterTask extends AsyncTask<String, Void, String> {

		private MemberShipLogin memberShipLogin;
		

		public MemberShipLoginRegisterTask(Context context, MemberShipLogin memberShipLogin) {
			this.memberShipLogin = memberShipLogin;
			// Fills the chain name into the API template on the thread that creates the task,
			// before execute is called.
			memShipLoginApi = String.format(GymConstants.MEMSHIP_LOGIN_API,GymConfig.getInstance().getCurrentChainName());
		}


		protected String doInBackground(String... params) {
			// Always returns a string: the server reply, or the timeout JSON that doPost uses as
			// its default.
			return doPost();

		}

		protected void onPostExecute(String result) {
			
			try {
				result = APIManager.processAPIResult(result, myActivity, false, false, false, true);
				Log.d("TRP login response", result);
				JSONObject obj = new JSONObject(result.toString());
				MemberShipLogin memberShipLogin = parseResponse(obj);
				dismissDialog();
				// Observable ignores notifyObservers unless setChanged is called first. Registered
				// observers get a null argument, and only the stored observer receives the parsed
				// object.
				setChanged();
				notifyObservers();
				observer.update(MemberShipLoginService.this, memberShipLogin);
				super.onPostExecute(result);
			} catch (JSONException e) {
				Log.d("TRP login error", ""+e.toString());
				// Reported like a failed request (see doPost), so the screen shows an error.
				MemberShipLogin failedLogin = new MemberShipLogin();
				// Uses the same code and message as the timeout JSON that doPost returns by
				// default.
				failedLogin.statusCode = GymConstants.CONNECTION_TIMOUT;
				failedLogin.statusMessage = "Your connection time out";
				dismissDialog();
				setChanged();
				notifyObservers();
				observer.update(MemberShipLoginService.this, failedLogin);
			} 
			
		}

		/**
		 * Fills the profile fields only when status_code equals SUCCESS, ignoring case. Otherwise
		 * only the code and message are set. A missing key throws inside the try, so fields set
		 * before it stay and the rest keep their defaults. Example: the doPost default gives
		 * statusCode CONNECTION_TIMOUT and statusMessage "Your connection time out".
		 */
		private MemberShipLogin parseResponse(JSONObject jsonObject) {
			
			MemberShipLogin memberShipLogin = new MemberShipLogin();
			try {
				// Trimmed so that whitespace around the code does not break the SUCCESS match.
				String statusCode = jsonObject.getString(STATUS_CODE).toString().trim();
				if(GymConstants.SUCCESS.equalsIgnoreCase(statusCode)){
					
					memberShipLogin.memeberShipNumber = jsonObject.getString(BARCODE);
					memberShipLogin.fName = jsonObject.getString(FIRST_NAME);
					memberShipLogin.lName = jsonObject.getString(LAST_NAME);
					memberShipLogin.email = jsonObject.getString(EMAIL);
					memberShipLogin.mobileNumber = jsonObject.getString(MOBILE_NUMBER);
					memberShipLogin.postalCode = jsonObject.getString(ZIP_CODE);
					memberShipLogin.street = jsonObject.getString(ADDRESS);
					memberShipLogin.favoriteResultId = jsonObject.getString(FAVORITE_RESULT_ID);
					memberShipLogin.remoteUserId = jsonObject.getString(REMOTE_USER_ID);
					memberShipLogin.statusCode = statusCode;
					memberShipLogin.statusMessage = "";
				}else{
					memberShipLogin.statusCode = statusCode;
					memberShipLogin.statusMessage = jsonObject.getString(STATUS_MESSAGE);
				}
				
			} catch (JSONException e) {
				Log.d("TRP login error parseResponse JSONException", ""+e.toString());
			}

			return memberShipLogin;
		}

		private String doPost() {

			// Set before the try, so an exception other than a timeout also returns this timeout
			// JSON.
			String result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";

			try {

				HttpsURLConnection conn = APIManager.getURLConnection(memShipLoginApi,
						APIManager.Method_POST, null);
				JSONObject jsonParam = new JSONObject();
				jsonParam.accumulate(MEMBERSHIP_ID, memberShipLogin.memeberShipNumber);
				jsonParam.accumulate(EMAIL, memberShipLogin.email);
				jsonParam.accumulate(FIRST_NAME, memberShipLogin.fName);
				jsonParam.accumulate(LAST_NAME, memberShipLogin.lName);
				jsonParam.accumulate(ZIP_CODE, memberShipLogin.postalCode);
				jsonParam.accumulate(ADDRESS, memberShipLogin.street);
				jsonParam.accumulate(MOBILE_NUMBER, memberShipLogin.mobileNumber);
				
				
				HashMap<String, String> hMapParams = new HashMap<String, String>();	
				// The whole JSON object is sent as the value of a single form field named
				// loginInfo, and APIManager.getQuery builds the body text from the map.
				hMapParams.put(PARAM_KEY, jsonParam.toString());
				conn.setDoOutput(true); // the form body is written below (Android's POST allows it unasked)
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
				        new OutputStreamWriter(os, "UTF-8"));
				writer.write(APIManager.getQuery(hMapParams));
				writer.flush();
				writer.close();
				os.close();
				// getOutputStream has already opened the connection, so this connect call has no
				// further effect.
				conn.connect();
				result = APIManager.getInputStreamAndProcess(conn, false);
				

			} catch (SocketTimeoutException e) {
				result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";
			} catch (Exception e) {

			}
			return result;
		}



		/**
		 * Joins lines without separators, so "a\nb" becomes "ab". The stream is closed after the
		 * last line.
		 */
		private String convertInputStreamToString(InputStream inputStream) throws IOException {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
			return result;

		}
	}

}
