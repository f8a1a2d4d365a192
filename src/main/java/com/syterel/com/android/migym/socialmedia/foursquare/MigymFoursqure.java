/*
 * Signs the user in to Foursquare when no access token is stored, finds the device's location,
 * fetches venues near it on a worker thread, and lists them in a dialog where a tap checks in with
 * the stored message. loadFoursqure is the entry point. It either calls authorize, whose listener
 * continues to startLocationServices on success, or goes to startLocationServices directly. The
 * location observer reads the coordinates from GymManager and calls loadNearbyPlaces. That thread
 * replaces mNearbyList and posts 0 or 1 to mHandler, which closes the progress dialog and shows
 * the list or a toast. The message, venue list and progress dialog are held in fields shared by
 * these steps.
 */
package com.syterel.com.android.migym.socialmedia.foursquare;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.datamodels.LocationData;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MigymFoursqure extends Observable {
	
	public static final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

	private FoursquareApp mFsqApp;
	private String message;
	FoursquareApp.FsqAuthListener listener = new FoursquareApp.FsqAuthListener() {
		
		// A completed sign-in goes straight to the location lookup, so the venue list follows
		// authorization without another call.
		public void onSuccess() {
			startLocationServices();
		}
		 
		public void onFail(String error) {

		}
	};
	
	private Activity mContext;
	private ArrayList<FsqVenue> mNearbyList;
	private NearbyAdapter mAdapter;
	private ProgressDialog locationDialog;
	private GPSLocationServiceImpl gpsLocationServiceImpl;
	
	/**
	 * Runs on the thread whose looper was current when this object was built; it handles the
	 * single message that loadNearbyPlaces posts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();

			// nearby places were loaded
			if (msg.what == 0) {
				// An empty result only closes the progress dialog; neither a list nor a toast is
				// shown.
				if (mNearbyList.size() != 0) {
					createLocationList(mNearbyList);
				}
			}

			// error occurred
			else {

				Toast.makeText(mContext, "Failed to load nearby places",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public MigymFoursqure(Context instance) {
		mContext = (Activity) instance;
		mFsqApp = new FoursquareApp(mContext, CLIENT_ID, CLIENT_SECRET);
		mFsqApp.setListener(listener);
		mNearbyList = new ArrayList<FsqVenue>();
	}

	
	
	/**
	 * The list is passed in by the handler, and the same list backs both the adapter and the tap
	 * handler, so row positions map to venue ids.
	 */
	private void createLocationList(final ArrayList<FsqVenue> mNearbyList2) {

		mAdapter = new NearbyAdapter(mContext);

		mAdapter.setData(mNearbyList2);

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.contact_list);

		ListView listView = (ListView) dialog
				.findViewById(R.id.list_contact_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> a, final View v,
					final int position, final long id) {
				dialog.dismiss();
				// Uses the message from the latest loadFoursqure call.
				mFsqApp.checkin(mNearbyList2.get(position).id,message );
			}
		});
		dialog.show();
	}
	public void startLocationServices(){
		

		locationDialog = new ProgressDialog(mContext);
		locationDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
		locationDialog.setCanceledOnTouchOutside(false);
		DialogUtils.setCustomFontToProgressDialog(locationDialog, mContext);
		// Showing a dialog on a finishing Activity can fail with a window error, so it is shown
		// only while the Activity is alive.
		if(!mContext.isFinishing()) {
			locationDialog.show();
		}
		// Returning true consumes the search and back keys, and outside touches are off, so only
		// dismissDialog closes this dialog.
		locationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				return ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK));

			}
		});

		try {
			LocationData locationData = new LocationData();
			locationData.setContext(mContext);
			gpsLocationServiceImpl = new GPSLocationServiceImpl(locationData);
			gpsLocationServiceImpl.getUserLocation(locationData, new Observer() {
				
				@Override
				public void update(Observable arg0, Object data) {
					Boolean isLocationUpdated = (Boolean) data;
					// Listeners are unregistered on the first update, so one location result
					// drives exactly one venue load.
					gpsLocationServiceImpl.unRegisterListeners();
					if(isLocationUpdated ) {
						Double latitude = GymManager.getInstance(mContext).getLatitude();
						Double longitude = GymManager.getInstance(mContext).getLongitude();
						loadNearbyPlaces(latitude, longitude);
					} else {
						// Without a location, the flow ends here with only the progress dialog
						// closed.
						dismissDialog();
					}
					gpsLocationServiceImpl.removeLocationUpdates();
				}
			});
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, "startLocationServices Location ",e.getMessage());
		}
	}

	/**
	 * Both the handler and the location observer call this, so the null check and the reset to
	 * null make a second call do nothing.
	 */
	private void dismissDialog() {

		if(locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
			locationDialog = null;
		}
	}

	/**
	 * A new FoursquareApp is built on each call, with the listener above, so a finished sign-in
	 * goes on to the nearby venues.
	 */
	public void loadFoursqure(String message) {
		// Kept in a field because the check-in happens later, when a venue is tapped.
		this.message=message;
		 mFsqApp = new FoursquareApp(mContext, CLIENT_ID, CLIENT_SECRET);
		 mFsqApp.setListener(listener);
		 if(!mFsqApp.hasAccessToken()){
			 mFsqApp.authorize();
		 }else{
			 startLocationServices();
		 }
		
	}
	/**
	 * The network call runs off the calling thread. The outcome goes back through mHandler: what 0
	 * means success and 1 means an exception. On failure mNearbyList keeps its old contents.
	 */
	private void loadNearbyPlaces(final double latitude, final double longitude) {

		new Thread() {
			@Override
			public void run() {
				int what = 0;

				try {
					mNearbyList = mFsqApp.getNearby(latitude, longitude);

				} catch (Exception e) {
					what = 1;
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

	

	

}
