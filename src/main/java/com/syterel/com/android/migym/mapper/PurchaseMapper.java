/*
 * Converts JSON purchase responses into purchase model objects. There are two parsing routes.
 * gymListForPurchaseLocations binds the text straight onto PurchaseGymLocationArray through
 * getObjectMapper. The receipt and account methods first turn the text into a generic key-to-value
 * map with mapForJsonString, then copy selected keys into setters. Failed parsing is only logged,
 * and the methods hand back null. No state is shared between calls, because each parse builds its
 * own mapper.
 */
package com.syterel.com.android.migym.mapper;

import android.util.Log;

import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.PurchaseAccount;
import com.syterel.com.android.migym.Data.datamodels.PurchaseGymLocationArray;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.Data.datamodels.ValidatedAccount;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Maps MiGym purchase responses into data model objects
 * 
 */
public class PurchaseMapper {
private static final String TAG                      = PurchaseMapper.class.getName();

    /**
     * Keys read from a purchase receipt response.
     */
    private static final String PARAM_TRANSACTION_ID     = "transaction_id";
    private static final String PARAM_TRANSACTION_STATE  = "transaction_state";
    private static final String PARAM_VALID_UNTIL        = "valid_until";
    private static final String PARAM_REDEMPTION_CODE    = "redemption_code";
    private static final String PARAM_MESSAGE            = "message";
    private static final String PARAM_PROMOTION_TEXT     = "promotion_text";

    /**
     * Keys shared by the receipt, account-creation and login responses.
     */
    private static final String PARAM_CARD_TOKEN         = "card_token";
    private static final String PARAM_EMAIL              = "email";

    /**
     * Keys read only from a login response, describing the stored card.
     */
    private static final String PARAM_NAME               = "name";
    private static final String PARAM_REDACTED_CARD      = "redacted_cc_num";
    private static final String PARAM_EXP_MONTH          = "expiration_month";
    private static final String PARAM_EXP_YEAR           = "expiration_year";
    private static final String PARAM_BILLING_ZIP        = "billing_zip";


    /**
     * Returns a new mapper on each call. It skips JSON fields that have no matching property on
     * the target class instead of throwing JsonMappingException.
     */
    private ObjectMapper getObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
        return mapper;
    }

    /**
     * Returns the locations array of the parsed response. Jackson parse, mapping and I/O errors
     * are logged and yield null.
     */
    public Gym[] gymListForPurchaseLocations(String responseString) {
        ObjectMapper mapper = getObjectMapper();
        try {
            PurchaseGymLocationArray gymArray = mapper.readValue(responseString,
                    PurchaseGymLocationArray.class);

            return gymArray.getLocations();
        } catch (JsonParseException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (JsonMappingException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions.
        return null;
    }

    /**
     * Returns null when the response cannot be parsed into a map. The purchase type comes from the
     * caller, not from the response.
     */
    public MiGymPurchaseReceipt receiptForPurchase(String response, PurchaseType purchaseType) {
        Map<String, Object> purchaseMap = mapForJsonString(response);
        MiGymPurchaseReceipt receipt = null;
        if (purchaseMap != null) {
            receipt = new MiGymPurchaseReceipt();
            // The optional-text setter is called only when the key is present, so an absent
            // promotion leaves the receipt's default untouched.
            if (purchaseMap.containsKey(PARAM_PROMOTION_TEXT)) {
                receipt.setOptionalText((String) purchaseMap.get(PARAM_PROMOTION_TEXT));
            }
            // Each cast assumes the JSON value is a string or missing. A missing key gives null,
            // while a value of another type throws ClassCastException, which is not caught here.
            receipt.setCardToken((String) purchaseMap.get(PARAM_CARD_TOKEN));
            receipt.setType(purchaseType);
            receipt.setMessage((String) purchaseMap.get(PARAM_MESSAGE));
            receipt.setRedemptionCode((String) purchaseMap.get(PARAM_REDEMPTION_CODE));
            receipt.setTransactionId((String) purchaseMap.get(PARAM_TRANSACTION_ID));
            receipt.setState((String) purchaseMap.get(PARAM_TRANSACTION_STATE),
                    (Long) purchaseMap.get(PARAM_VALID_UNTIL));
            receipt.setValidUntil((Long) purchaseMap.get(PARAM_VALID_UNTIL));
        }

        return receipt;
    }

    /**
     * Only the card token is read from the response. The email is the one the caller submitted, so
     * the account reflects what was sent rather than what the server echoes.
     */
    public PurchaseAccount accountForCreation(String response, String submittedEmail) {
        Map<String, Object> purchaseMap = mapForJsonString(response);

        PurchaseAccount account = null;
        if (purchaseMap != null) {
            account = new PurchaseAccount();
            account.setEmail(submittedEmail);
            account.setToken((String) purchaseMap.get(PARAM_CARD_TOKEN));
        }

        return account;
    }

    /**
     * Returns null for an unparseable response, otherwise copies the login fields. Keys that are
     * absent become null.
     */
    public ValidatedAccount accountForLogin(String response) {
        Map<String, Object> purchaseMap = mapForJsonString(response);

        ValidatedAccount account = null;
        if (purchaseMap != null) {
            account = new ValidatedAccount();
            account.setEmail((String) purchaseMap.get(PARAM_EMAIL));
            account.setName((String) purchaseMap.get(PARAM_NAME));
            account.setLast4Digits((String) purchaseMap.get(PARAM_REDACTED_CARD));
            account.setToken((String) purchaseMap.get(PARAM_CARD_TOKEN));
            account.setZip((String) purchaseMap.get(PARAM_BILLING_ZIP));
            // Expiry month and year are cast to Integer, the type Jackson's untyped parsing gives
            // small whole numbers such as 12 or 2030.
            account.setExpirationMonth((Integer) purchaseMap.get(PARAM_EXP_MONTH));
            account.setExpirationYear((Integer) purchaseMap.get(PARAM_EXP_YEAR));
        }

        return account;
    }


    @SuppressWarnings({ "unused", "unchecked" })
    protected Map<String, Object> mapForJsonString(String json) {
        HashMap<String, Object> purchaseData = null;

        try {
            JsonFactory f = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(f);

            InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));

            // The anonymous subclass keeps the HashMap<String, Object> type at runtime so Jackson
            // knows what to build. The raw reference is why the result needs the unchecked cast.
            TypeReference tr = new TypeReference<HashMap<String, Object>>() {
            };

            purchaseData = (HashMap<String, Object>) mapper.readValue(is, tr);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return purchaseData;
    }
}
