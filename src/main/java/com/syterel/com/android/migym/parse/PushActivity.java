/*
 * Handles a push payload passed in the "push_json" extra and asks the user whether to open it.
 * Only payloads with a chainId are processed. The push's chain id is stored in the global chain
 * name, and the selected gym is taken from GymManager or, failing that, from preferences. A gym
 * name is then chosen in this order: the target gym matching the selected gym, the first target
 * when the chain is unchanged, the payload's gymName, and finally the chain id. createAlert shows
 * a modal Yes/No dialog. Yes opens PushNewsInfoActivity with the same JSON; Yes and No both finish
 * this activity.
 */
package com.syterel.com.android.migym.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.MiGym;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity  extends Activity{
	/**
	 * Kept as a field so the button listeners can dismiss it.
	 */
	private AlertDialog alertDialog; 

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle extras = getIntent().getExtras();
			String json = extras.getString("push_json");
			try {
				JSONObject jsonObject = new JSONObject(json);
				
				// For payloads without chainId, onCreate does nothing further.
				if(jsonObject.has("chainId")){
					String openedChainName = "";
					String openedGymName = "";
					
					// The chain open before this push comes from saved preferences in the
					// aggregate app and from GymConfig otherwise.
					if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
                    	openedChainName = Preferences.getPreviousChainNameFromPreference(this);
                    }else{
                    	openedChainName = GymConfig.getInstance().getCurrentChainName();
                    }
					
					GymConstants.chainName = jsonObject.getString("chainId");
					Gym selectedGym = null;
					
					// Falls back to the gym saved in preferences and caches it back into
					// GymManager for later reads.
					selectedGym = GymManager.getInstance(this).getSelectedGym();
        			if(selectedGym==null){
        				selectedGym = Preferences.getSelectedGymFromPreference(this);
        				if(selectedGym!=null){
        					GymManager.getInstance(this).setSelectedGym(selectedGym);
        				}
        			}
        			
        			if(jsonObject.has("targetGyms")){
        				JSONArray targetGyms = null;
        				// A targetGyms value that is not an array is logged and leaves targetGyms
        				// null, which routes to the gymName branch below.
        				try {
							targetGyms = jsonObject.getJSONArray("targetGyms");
						} catch (JSONException e) {
							e.printStackTrace();
						}
        				if(targetGyms!=null && targetGyms.length()>0){
        					// With no selected gym, no target can match.
        					String openedGymID = selectedGym != null ? selectedGym.getGymResultId() : null;
	        				for(int x=0;x<targetGyms.length();x++){
	        					JSONObject jo = targetGyms.getJSONObject(x);
	        					if(openedGymID!=null && openedGymID.equals(jo.getString("gymId"))){
	        						openedGymName = jo.getString("gymName");
									break;
	        					}
	        				}
	        				// Example: the open chain "A" equals the push chainId "A", and the
	        				// targets are [{gymId 7, gymName X}] while the selected gym id is 9.
	        				// Nothing matches, so X is used.
	        				if(openedGymName==null || openedGymName.equals("")){
	        					if (GymConstants.chainName.equals(openedChainName)) {
	    							openedGymName = targetGyms.getJSONObject(0).getString("gymName");
	    						}else if(jsonObject.has("gymName")){
	    							openedGymName = jsonObject.getString("gymName");
	    						}
	        				}
        				}else if(jsonObject.has("gymName")){
    						openedGymName = jsonObject.getString("gymName");
    					}
        			}else{
        				// Without targetGyms, the selected gym's name is used only when the chain
        				// is unchanged and a gym is known.
        				if (GymConstants.chainName.equals(openedChainName) && selectedGym != null) {
							openedGymName = selectedGym.getName();
        				}else if(jsonObject.has("gymName")){
        					openedGymName = jsonObject.getString("gymName");
        				}
        			}
					
					boolean isNews = false;
					// Only the presence of "page" matters here; its value is read by
					// PushNewsInfoActivity.
					if(jsonObject.has("page")){
						isNews = true;
					}
					
					// Example: a push from another chain with no gymName names the chain id in the
					// message.
					if(openedGymName==null || openedGymName.equals("")){
						openedGymName = GymConstants.chainName;
					}
					if(isNews){
						createAlert("You have a new news from "+openedGymName+", do you want to show the news?", "", this,json,isNews);
					}else{
						createAlert("You have a new notification from "+openedGymName+", do you want to show the notification?", "", this,json,isNews);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Marks in preferences that a new notification exists before building the dialog.
		 */
		public void createAlert(String message,String title,Context c, final String json, final boolean isNews){
			Preferences.setNewNotificationExists(PushActivity.this, true);
			alertDialog = new AlertDialog.Builder(c).create();
			
			// Requested before show(), since window features must be set before the dialog's
			// content is created.
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			// Together with setCancelable(false) and the key listener below, this means only Yes
			// or No can close the dialog.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface arg0, int selectedId) {
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(PushActivity.this);
			        Intent resultIntent = new Intent(PushActivity.this,PushNewsInfoActivity.class);
			        resultIntent.putExtra("push_json", json);
			        // NO_HISTORY keeps the news activity off the back stack once the user leaves
			        // it.
			        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			        stackBuilder.addParentStack(MiGym.class);
			        stackBuilder.addNextIntent(resultIntent);
			        startActivity(resultIntent);
		        	
					// Dismissing before finish() keeps the dialog from outliving its activity.
					alertDialog.dismiss();
					finish();
				}
		    });
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface arg0, int selectedId) {
					alertDialog.dismiss();
					finish();
				}
		    });
			alertDialog.setCancelable(false);
			DialogUtils.setCustomFontToAlertDialog(alertDialog, PushActivity.this);
			alertDialog.show();
			
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            // Consuming BACK and SEARCH stops the key events from reaching the dialog's
		            // default handling.
		            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
		                return true; // Consume the key event
		            }
		            return false;
		        }

		    });
			
		}
}
