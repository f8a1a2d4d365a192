/*
 * Builds the list of still-running promotions for one gym from JSON text cached in preferences
 * under a chain ID. The stored object's "announcements" array is walked once. Entries whose gym_id
 * equals the gym's result ID are kept, and those whose end date has passed are dropped. The rest
 * become Promotion objects. The class extends AbstractSqlDAO but uses only the inherited
 * myContext. A JSONException ends the walk and returns whatever was collected up to that point.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.SQLiteDAO.AbstractSqlDAO;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.Promotion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsDAO extends AbstractSqlDAO {

    public PromotionsDAO(Context context) {
        super(context);

    }

    private static final String JSON_ARRAY_ANNOUNCEMENTS = "announcements";
    private static final String API_START_DATE = "start_date";
    private static final String API_END_DATE = "end_date";
    private static final String API_TEXT = "text";
    private static final String API_ANNOUNCEMENT_ID = "id";
    private static final String API_SOCIAL_SHARE_URL = "social_share_url";


    private static final String API_GYM_RESULT_ID = "gym_id";
    private static final String API_CHAIN_ID = "chain_id";

    private static final String API_POSITION = "position";
    private static final String API_TARGET = "target";
    private static final String API_URL = "url";

    /**
     * Matching compares gym_id as text with equals against getGymResultId(). An entry with no
     * gym_id key makes getString throw, which stops the loop for every later entry too.
     */
    public List<Promotion> readPromotionForGymFromPreference(Gym gym, String chainID) {
        List<Promotion> promotions = new ArrayList<>();

        JSONObject obj;
        try {
            // Stored text that does not parse as a JSON object throws JSONException here, so the
            // caller gets an empty list.
            obj = new JSONObject(Preferences.getPromotionsData(myContext, chainID));
            JSONArray promotionArray = obj.getJSONArray(JSON_ARRAY_ANNOUNCEMENTS);

            if (promotionArray != null && promotionArray.length() > 0) {
                for (int i = 0; i < promotionArray.length(); i++) {

                    JSONObject object = promotionArray.getJSONObject(i);
                    if ((object.getString(API_GYM_RESULT_ID))
                            .equals(gym.getGymResultId())) {


                        Date promotionEndDateTime = null;
                        // For retreiving the end date and time
                        String dateTimeString = "";
                        // org.json's getString turns a JSON null into the text "null", which is
                        // why the following check rejects "null" as well as the empty string.
                        if (object.has(API_END_DATE) && object.getString(API_END_DATE) != null) {
                            dateTimeString = (object.getString(API_END_DATE));
                        }
                        // Parse the promotion's end date, if any
                        if (dateTimeString != null && !dateTimeString.equals("null") && !dateTimeString.equals("")) {
                            promotionEndDateTime = Utilities.getFormattedDateWithTime(dateTimeString);
                        }

                        // A promotion with no usable end date never expires. Otherwise it is kept
                        // only while Utilities.isFutureDate reports the parsed end time as still
                        // ahead.
                        if (promotionEndDateTime == null || Utilities.isFutureDate(promotionEndDateTime)) {
                            Promotion aPromotion = new Promotion();


                            // url, target, id, text and social_share_url are read with getString,
                            // so a missing key throws JSONException and also drops every entry
                            // after this one.
                            aPromotion.setPromotionUrl(object.getString(API_URL));
                            aPromotion.setTarget(object.getString(API_TARGET));
                            // The id arrives as text and is converted with Integer.valueOf.
                            // Non-numeric text throws NumberFormatException, which is not a
                            // JSONException and so is not caught below.
                            aPromotion.setGlobalPromoId(Integer.valueOf(object
                                    .getString(API_ANNOUNCEMENT_ID)));
                            aPromotion.setPromoText(object
                                    .getString(API_TEXT));

                            aPromotion.setSocialShareUrl(object.getString(API_SOCIAL_SHARE_URL));
                            if(!TextUtils.isEmpty(aPromotion.getSocialShareUrl())){
                            }
                            promotions.add(aPromotion);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("JSONException PromotionsDAO readPromotionForGymFromPreference ", "" + e);
            e.printStackTrace();
        }

        return promotions;

    }

}
