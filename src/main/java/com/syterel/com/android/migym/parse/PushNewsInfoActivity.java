/*
 * Opened from PushActivity's Yes button with the same push JSON. It points the global app state at
 * the push's chain and gym: GymConstants chain, gym id and name, plus either the page id or an
 * AdminNotification. Then it routes on two flags. Same chain and location opens the notifications
 * page. Same chain at another location starts a sync for that gym. A different chain saves the
 * chain and starts config loading when online. A missing payload goes to
 * AdminNotificationActivity. onStop finishes the activity so it never remains on the stack.
 */
package com.syterel.com.android.migym.parse;

import android.content.Intent;
import android.os.Bundle;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.AdminNotification;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.async.SynchronizationTask;
import com.syterel.com.migym.memberme.R;
import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsInfoActivity extends BaseSherlockActivity {

		private DialogUtils dialogUtils;
		private CheckConnectivity checkConnectivity = new CheckConnectivity();
		private JSONObject jsonObject = null;
		/**
		 * True when the push's chainId equals the chain that was open before this activity changed
		 * it.
		 */
		boolean isPushReceivedForSameChain = false;
		/**
		 * True when the selected gym is among the targets, or when there are no targets and the
		 * chain is unchanged.
		 */
		boolean isPushReceivedForSameLocation = false;
		Gson gson = new Gson();
		GymManager gymManager;
		Gym selectedGym;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			init(this);
			// Must run before the SELECT_APP check below, because it may update SELECT_APP from
			// GymConfig.
			selectApp();
			Utilities.currentActivity = this;
			dialogUtils = new DialogUtils(this);
			
			Bundle bundle = getIntent().getExtras();
			gymManager  = GymManager.getInstance(this);
			selectedGym = gymManager.getSelectedGym();
			
			String json = "";
			
			if(bundle!=null && bundle.getString("push_json")!=null){
				json = bundle.getString("push_json");
			}else{
				// Execution continues after this call; the empty string then fails JSON parsing,
				// which the catch below absorbs, so no further routing occurs.
				redirectToNotificationsPageNow();
			}
			try {
				
				jsonObject = new JSONObject(json);
				
				if(jsonObject.has("chainId")){
					
					String openedChainName = "";
					if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
                    	openedChainName = Preferences.getPreviousChainNameFromPreference(this);
                    }else{
                    	openedChainName = GymConfig.getInstance().getCurrentChainName();
                    }
					
					// Compared before GymConfig is switched to the push's chain below; otherwise a
					// non-aggregate app would always see the same chain.
					if (jsonObject.getString("chainId").equals(openedChainName)) {
						isPushReceivedForSameChain = true;
					}
					
					// The payload must carry gymName; getString throws when it is missing, and the
					// catch ends all routing.
					GymConstants.GYM_NAME = jsonObject.getString("gymName");
					
					GymConstants.chainName = jsonObject.getString("chainId");
					
					// An empty chain id does not overwrite GymConfig's current chain.
					if(GymConstants.chainName!=null && !GymConstants.chainName.equals("")){
						GymConfig.getInstance().currentChainName(GymConstants.chainName);
					}
					
					if(!jsonObject.has("targetGyms") && isPushReceivedForSameChain){
						isPushReceivedForSameLocation = true;
					}else if(jsonObject.has("targetGyms")){
						
	        			JSONArray targetGyms = null;
	        				try {
								targetGyms = jsonObject.getJSONArray("targetGyms");
							} catch (JSONException e) {
								e.printStackTrace();
							}
	        				if(targetGyms!=null && targetGyms.length()>0){
	        					// selectedGym may be null here, in which case no target matches.
	        					String openedGymID = selectedGym != null ? selectedGym.getGymResultId() : null;
	                				int x = 0;
			        				while(x<targetGyms.length()){
			        					JSONObject jo = targetGyms.getJSONObject(x);
			        					// The first matching target wins. A null openedGymID never
			        					// matches, since equals(null) is false.
			        					if(jo.getString("gymId").equals(openedGymID)){
			        						isPushReceivedForSameLocation = true;
			        						GymConstants.gymId = jo.getString("gymId");
			        						GymConstants.GYM_ID = jo.getString("gymId");
			        						GymConstants.GYM_NAME = jo.getString("gymName");
			        						break;
			        					}
			        					x=x+1;
			        				}
			        				// Example: same chain, selected gym 9, targets [7, 8]. There
			        				// is no match, so gym 7 becomes current and the sync route is
			        				// taken below.
			        				if(!isPushReceivedForSameLocation && isPushReceivedForSameChain){
		        						GymConstants.gymId = targetGyms.getJSONObject(0).getString("gymId");
		        						GymConstants.GYM_ID = targetGyms.getJSONObject(0).getString("gymId");
		        						GymConstants.GYM_NAME = targetGyms.getJSONObject(0).getString("gymName");
		        					}else if(!isPushReceivedForSameLocation){
		        						GymConstants.gymId = jsonObject.getString("gymId");
		        						GymConstants.GYM_ID = jsonObject.getString("gymId");
		        						GymConstants.GYM_NAME = jsonObject.getString("gymName");
		        					}
			        				
	        				}else{
	        					GymConstants.gymId = jsonObject.getString("gymId");
	        					GymConstants.GYM_ID = jsonObject.getString("gymId");
		        				GymConstants.GYM_NAME = jsonObject.getString("gymName");
	        				}
	        			
	        			
					}else{
						if(isPushReceivedForSameChain){
        					GymConstants.gymId = selectedGym.getGymResultId();
        					GymConstants.GYM_ID = selectedGym.getGymResultId();
	        				GymConstants.GYM_NAME = selectedGym.getName();
        				}else{
        					// With no targetGyms and a chain other than the open one, the
        					// payload's own gymId and gymName become the current gym.
        					GymConstants.gymId = jsonObject.getString("gymId");
        					GymConstants.GYM_ID = jsonObject.getString("gymId");
	        				GymConstants.GYM_NAME = jsonObject.getString("gymName");
        				}
	        			
					}
					
					// News pushes store only the page id. All other pushes become an
					// AdminNotification for the notifications page.
					if(jsonObject.has("page")){

						GymConstants.pageId = jsonObject.getString("page");
					}
					else{
						
						Gson gson = new Gson();
						AdminNotification adminNotification = gson.fromJson(json, AdminNotification.class);
						
						// A missing message date is stamped with the current time in milliseconds.
						if(adminNotification.getMessageDate()==null){
							adminNotification.setMessageDate(System.currentTimeMillis());
						}
						
						// getString throws when gymId is absent. A blank gymId gives an empty id,
						// otherwise the id resolved above, which can differ from the payload's own
						// gymId.
						if(!jsonObject.getString("gymId").trim().equals("")){
							adminNotification.setGymId(GymConstants.GYM_ID);
						}else{
							adminNotification.setGymId("");
						}
						
						GymConstants.adminNotification = adminNotification;
					}
				    
					// Same chain and location, or same chain without a resolved gym id, shows
					// notifications directly. Same chain at a new gym syncs, and any other chain
					// reloads config.
					if((isPushReceivedForSameLocation && isPushReceivedForSameChain) || (isPushReceivedForSameChain && GymConstants.GYM_ID==null) || (isPushReceivedForSameChain && GymConstants.gymId.equals(""))){
						Utilities.redirectToNotificationsPageIfAny(this);
					}else if(isPushReceivedForSameChain && !isPushReceivedForSameLocation){
						startSynchronizationTask();
					}else{
						gotoConfigLoadingActivity();
					}
				}
				
			} catch (JSONException exp) {
				exp.printStackTrace();
			}
			
		}
		
		private void redirectToNotificationsPageNow() {
			Intent intent = new Intent(getCurrentContext(), AdminNotificationActivity.class);
			startActivity(intent);
			finish();
		}
		
		/**
		 * Nothing is started when GymManager has no gym for the resolved id.
		 */
		private void startSynchronizationTask(){
			Utilities.removePreviousLocationFromParseIfNotSubscribedMySchedule(this, gson);
    		selectedGym = gymManager.readSelectedGym(GymConstants.gymId);
    		
			if(selectedGym!=null){
				Utilities.addSelectedLocationToParse(PushNewsInfoActivity.this);
				new SynchronizationTask(selectedGym, PushNewsInfoActivity.this).execute();
			}
    	}
		
		public void gotoConfigLoadingActivity() {
			
	        // Config loading needs the network; offline, only an alert is shown and the chain is
	        // not saved.
	        if (checkConnectivity.checkNow(this)) {
	            
	        	// saving chain and current time
	        	Preferences.saveMyChain(this, GymConstants.chainName, String.valueOf(Calendar.getInstance().getTimeInMillis()));
	        	Utilities.startLoadingConfigActivity(this);
	        } else {
	            dialogUtils.createOkAlert(getResources().getString(R.string.alert_text_unavailable_while_offline), "");
	        }
	    }
	    
	    private void selectApp() {

            GymConfig miGymConfig = GymConfig.getInstance();
            // The aggregate-app value is kept; otherwise SELECT_APP follows GymConfig.
            if (miGymConfig != null && !GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                GymConstants.SELECT_APP = miGymConfig.getSelectApp();
            }

        }

		@Override
		public void activityInitialzation() {
		}

		@Override
		public void refreshScreen() {
		}
		@Override
		protected void onStop() {
			// Finishing on stop ensures the activity is not resumed when the user returns.
			finish();
			super.onStop();
		}
		
		 protected boolean shouldGoHomeOnBackPress() {

	            return false;

	        }
}
