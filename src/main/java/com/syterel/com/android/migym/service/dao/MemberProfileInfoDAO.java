/*
 * Requests the signed-in member's profile using the auth token stored for the selected gym, and
 * relays the raw response to this DAO's listeners. The handler forwards the data unparsed and then
 * removes every listener. Each registration therefore receives at most one response, and callers
 * must add themselves again before the next request.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.util.Observable;
import java.util.Observer;

public class MemberProfileInfoDAO extends Observable {
	
	
	private Context context;
	private MiGymNetworkService mindbodyNetworkService;
	private MemberProfileInfoDAOHandler memberProfileInfoDAOHandler;
	
	
	public MemberProfileInfoDAO(Context context){
		this.context = context;
		memberProfileInfoDAOHandler = new MemberProfileInfoDAOHandler();
	}
	
	public  void getMemberProfileInfoFromAPI(){
		boolean showAlertDialogInErrorResponse = true, showToastInErrorResponse = false, loadFromCache = false;
		String gymResultID = Preferences.getSelectedGymIDFromPreference(context);
		
		// A stored gym ID of "0" falls back to GymManager's selected gym when one exists;
		// otherwise "0" is used for the token lookup.
		if(gymResultID.equals("0")){
			if(GymManager.getInstance(context).getSelectedGym()!= null)
				gymResultID = GymManager.getInstance(context).getSelectedGym().getGymResultId();
		}
		String apiAuthToken = Preferences.getAuthToken(context,gymResultID);
		
		try {
			String URL = String.format(GymConstants.MIGYM_API_BASE_URL
					+ "member?auth_token=%1s", apiAuthToken);

			// The error alert dialog is enabled and loadFromCache is false for this request.
			mindbodyNetworkService = new MiGymNetworkService(URL, context,
					false, showAlertDialogInErrorResponse, showToastInErrorResponse, loadFromCache);
			if (mindbodyNetworkService.countObservers() > 0)
				mindbodyNetworkService.deleteObservers();

			mindbodyNetworkService.addObserver(memberProfileInfoDAOHandler);
			mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);

		} catch (Exception e) {
			Log.d("MemberProfileInfoDAO getMemberProfileInfoDAO Exception", "" + e);
		}

	}
	
	class MemberProfileInfoDAOHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			
				setChanged();
				notifyObservers(data);
				clearChanged();
				// Removing listeners after notifying them makes each subscription one-shot.
				deleteObservers();
		}

	}

}
