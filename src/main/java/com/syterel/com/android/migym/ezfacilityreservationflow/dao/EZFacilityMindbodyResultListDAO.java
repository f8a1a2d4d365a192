/*
 * Fetches either the user's bookings or the gym's full event schedule with GET requests and passes
 * each reply to this object's observers. Both request methods take the selected gym from
 * GymManager, add a token or stored credentials to the query, and attach a
 * MindbodyBookingDetailsDAOHandler to a new MiGymNetworkService. The handler's flag decides
 * whether the reply is also given to GymManager to read schedules. Either way it then notifies
 * with the raw response and removes every observer, so a listener receives one reply per
 * registration.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.apiutils.MiGymNetworkService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyResultListDAO extends Observable
{
    private Context context;
    private MiGymNetworkService mindbodyNetworkService;
    /**
     * Shared handler with the schedule flag off, used only by getBookedEventsList;
     * listEventsWithoutFilter makes its own handler with the flag on.
     */
    private MindbodyBookingDetailsDAOHandler bookingDetailsDAOHandler;

    public EZFacilityMindbodyResultListDAO( Context context ){
        this.context = context;

        this.bookingDetailsDAOHandler = new MindbodyBookingDetailsDAOHandler(false);
    }

    /**
     *  This method will fetch the list of booked Events
     */
    public void getBookedEventsList() {
        String gymId = GymManager.getInstance(context).getSelectedGym().getGymResultId();

        String authToken = Preferences.getAuthToken(context, gymId);

        String username = com.syterel.com.android.migym.Data.PreferenceService.Preferences.getEZFacilityUserName(context, gymId);

        String password = com.syterel.com.android.migym.Data.PreferenceService.Preferences.getEZFacilityUserPassword(context, gymId);


        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = true;

        // Whitespace is stripped from the whole formatted URL, which also removes the padding of
        // the width-2 gym placeholder: gymId "7" formats as " 7" and ends as "gym_id=7", and a
        // chain name "City Fit" becomes "CityFit". This runs before credentials are appended, so
        // their encoded values are untouched.
        String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "bookings?chain_name=%1s&gym_id=%2s", GymConfig.getInstance().getCurrentChainName(), gymId).replaceAll("\\s+","");

        // This makes the same choice as the booking flow: a token that is non-empty and not "null"
        // is sent. Credentials are sent only when the token is the text "null" and both are
        // present.
        if (authToken != null && !authToken.equals("") && !authToken.equalsIgnoreCase("null")) {
            URL = URL + "&auth_token=" + encodeQueryValue(authToken);
        } else if (authToken.equalsIgnoreCase("null") && (!username.equals("") && !username.equalsIgnoreCase("null")) && (!password.equals("") && !password.equalsIgnoreCase("null"))) {
            URL = URL + "&username=" + encodeQueryValue(username) + "&password=" + encodeQueryValue(password);
        }

        try {

            mindbodyNetworkService = new MiGymNetworkService(URL, context, showAlertDialogInErrorResponse, showToastInErrorResponse);

            if (mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();

            mindbodyNetworkService.addObserver(bookingDetailsDAOHandler);

            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception exception) {
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + exception);
        }
    }

    /**
     * This method will fetch the list of schedule classes without any filter.
     *
     * @param showProgressDialog
     *   Boolean variable when true will display the progressbar else will not display the progressbar
     */
    public void listEventsWithoutFilter( boolean showProgressDialog ) {

        String gymId = GymManager.getInstance(context).getSelectedGym().getGymResultId();
        String authToken = Preferences.getAuthToken(context, gymId);
        String username = Preferences.getEZFacilityUserName(context, gymId);
        String password = Preferences.getEZFacilityUserPassword(context, gymId);

        boolean showAlertDialogInErrorResponse = false;
        boolean showToastInErrorResponse = false;

        String URL = String.format(GymConstants.MIGYM_API_BASE_URL + "events?gym_id=%2s", gymId).replaceAll("\\s+", "");

        if (authToken != null && !authToken.equals("") && !authToken.equalsIgnoreCase("null")) {
            URL = URL + "&auth_token=" + encodeQueryValue(authToken);
        } else if (authToken.equalsIgnoreCase("null") && (!username.equals("") && !username.equalsIgnoreCase("null")) && (!password.equals("") && !password.equalsIgnoreCase("null"))) {
            URL = URL + "&username=" + encodeQueryValue(username) + "&password=" + encodeQueryValue(password);
        }

        try {

            // The caller's showProgressDialog goes to the service, with both error flags set to
            // false.
            mindbodyNetworkService = new MiGymNetworkService(URL, context, showProgressDialog, showAlertDialogInErrorResponse, showToastInErrorResponse);

            if (mindbodyNetworkService.countObservers() > 0)
                mindbodyNetworkService.deleteObservers();

            // A new handler with the schedule flag on, so this reply is fed to GymManager before
            // observers hear of it; the shared handler is used only for bookings.
            mindbodyNetworkService.addObserver(new MindbodyBookingDetailsDAOHandler(true));

            mindbodyNetworkService.Execute(MiGymNetworkService.RequestMethod.GET);
        } catch (Exception exception) {
            Log.d("MindbodyBookingDetailsDAO getBookedEventsList Exception", "" + exception);
        }
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    class MindbodyBookingDetailsDAOHandler implements Observer
    {
        private final boolean isEventsListRequest;

        MindbodyBookingDetailsDAOHandler( boolean isEventsListRequest ) {
            this.isEventsListRequest = isEventsListRequest;
        }

        @Override
        public void update( Observable observable, Object response ) {
            try {
                final JSONObject jsonObject = new JSONObject(response.toString());

                // GymManager is given the parsed schedule before observers are told. A reply that
                // fails to parse reaches neither GymManager nor the observers.
                if( isEventsListRequest ){
                    GymManager.getInstance(context).readSchedulesForGymAsynchronously( context, jsonObject );
                }

                setChanged();
                notifyObservers(response);
                clearChanged();

                // Dropping every observer after one reply means the reservation list service,
                // which registers only in its constructor, stops hearing from this DAO after the
                // first response.
                deleteObservers();
            } catch(JSONException e) {
                Log.d("Booking Details Error", e.toString());
            }
        }
    }
}
