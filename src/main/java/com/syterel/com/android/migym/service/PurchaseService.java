package com.syterel.com.android.migym.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.stripe.android.model.Card;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.datamodels.Promotion;
import com.syterel.com.android.migym.Data.datamodels.PurchaseAccount;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.Data.datamodels.ValidatedAccount;
import com.syterel.com.android.migym.mapper.PurchaseMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The MiGym purchase calls of one chain (passes and promotions bought in the app): the purchase
 * account (create, log in), the state of a purchase, and the locations where passes can be bought.
 * Requests go through Volley to the MiGym backend; answers are mapped by PurchaseMapper and handed
 * to the caller's callback on the main thread. A failed request, or an answer that cannot be read,
 * reaches the callback's onError with the VolleyError (its networkResponse holds the HTTP status
 * when the server answered).
 */
public class PurchaseService {

    private static final String TAG = PurchaseService.class.getSimpleName();

    /** Paths on GymConstants.MIGYM_API_BASE_URL. */
    public static final String PURCHASE_ACCOUNT_PATH = "purchase/account?chain_name=%1$s&email=%2$s&password=%3$s";
    /**
     * Placeholders are filled by position (%1$s, %2$s, ...) by url(), in the order the arguments
     * are passed.
     */
    public static final String PURCHASE_STATE_PATH = "purchase/transaction?chain_name=%1$s&purchase_type=%2$s&transaction_id=%3$s&gym_id=%4$s";
    public static final String PURCHASE_LOCATIONS_BY_PROXIMITY_PATH = "purchase/locations?chain_name=%1$s&lat=%2$s&lon=%3$s";
    public static final String PURCHASE_LOCATIONS_BY_SEARCH_PATH = "purchase/locations?chain_name=%1$s&search=%2$s";
    public static final String PURCHASE_CHECKOUT_PATH = "purchase/checkout?chain_name=%1$s&purchase_type=%2$s&gym_id=%3$s&item_id=%4$s";

    /**
     * Characters that have a meaning in a URL query and so may not appear in a value the user
     * types for a parameter (such as a password).
     */
    private static final String INVALID_PARAMETER_CHARACTERS = "&=?#%+/\\\"'<>";

    private final String chainName;
    private final RequestQueue queue;
    private final PurchaseMapper mapper = new PurchaseMapper();

    public interface AccountCreationResponse {
        void onCreated(PurchaseAccount account);

        void onError(VolleyError error);
    }

    public interface AccountLoginResponse {
        /**
         * The stored card of the account (number holds only its last digits) and its card token.
         */
        void onLogin(Card card, String token);

        void onError(VolleyError error);
    }

    public interface PurchaseStateResponse {
        void onReceivedState(MiGymPurchaseReceipt receipt);

        void onError(VolleyError error);
    }

    public interface LocationsResponse {
        /**
         * The locations found, or null with the error when the request failed or its answer could
         * not be read.
         */
        void onReceivedLocations(Gym[] locations, VolleyError error);
    }

    public PurchaseService(Context context, String chainName) {
        // Every path starts with chain_name, so a null name is sent as an empty one.
        this.chainName = chainName == null ? "" : chainName;
        // The application context keeps the queue from holding on to an Activity.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * True when the text holds whitespace or a character that has a meaning in a URL query.
     */
    public static boolean doesContainAnInvalidCharacterForParameterString(String parameter) {
        // A null text counts as valid; the caller has to catch an empty or missing value.
        if (parameter == null) {
            return false;
        }
        for (int i = 0; i < parameter.length(); i++) {
            char c = parameter.charAt(i);
            // For example, "pass word" and "a&b" are rejected, while "Pa55-word!" passes.
            if (Character.isWhitespace(c) || INVALID_PARAMETER_CHARACTERS.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the purchase account of the email (the card used for its purchase becomes the
     * account's card) with the password.
     */
    public void postAccountCreation(final String email, String password, final AccountCreationResponse callback) {
        // Email and password travel URL-encoded in the query; the request has no body.
        String url = url(PURCHASE_ACCOUNT_PATH, chainName, email, password);
        send(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The account is built from the answer and the email given here. Without a token,
                // the answer counts as unreadable.
                PurchaseAccount account = mapper.accountForCreation(unwrap(response), email);
                if (account != null && account.getToken() != null) {
                    callback.onCreated(account);
                } else {
                    callback.onError(new ParseError(new Exception("No account in response")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Logs in to the purchase account; wrong credentials are answered with HTTP 401.
     */
    public void getAccountValidation(String email, String password, final AccountLoginResponse callback) {
        String url = url(PURCHASE_ACCOUNT_PATH, chainName, email, password);
        send(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ValidatedAccount account = mapper.accountForLogin(unwrap(response));
                if (account != null && account.getToken() != null) {
                    // Only the last four digits are known, so they become the Card's number. The
                    // CVC stays null.
                    Card card = new Card(account.getLast4Digits(), account.getExpirationMonth(),
                            account.getExpirationYear(), null);
                    card.setName(account.getName());
                    card.setAddressZip(account.getZip());
                    card.setEmail(account.getEmail());
                    callback.onLogin(card, account.getToken());
                } else {
                    callback.onError(new ParseError(new Exception("No account in response")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The current state of a purchase made at the gym; an unknown purchase is answered with HTTP
     * 404.
     */
    public void getPurchaseStateForMiGymPurchase(final PurchaseType type, String transactionId, String gymResultId,
                                                 final PurchaseStateResponse callback) {
        // type.name() is sent as purchase_type, so renaming a PurchaseType constant changes what
        // the backend receives.
        String url = url(PURCHASE_STATE_PATH, chainName, type.name(), transactionId, gymResultId);
        send(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MiGymPurchaseReceipt receipt = null;
                // Here a mapper exception is logged and reaches the callback as a ParseError.
                try {
                    receipt = mapper.receiptForPurchase(unwrap(response), type);
                } catch (RuntimeException e) {
                    // A state or expiry the receipt cannot take
                    Log.d(TAG, "receiptForPurchase " + e);
                }
                // A receipt without a state counts as unreadable.
                if (receipt != null && receipt.getState() != null) {
                    callback.onReceivedState(receipt);
                } else {
                    callback.onError(new ParseError(new Exception("No purchase state in response")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Pays for the pass or promotion with the member's stored card (its token) or with a newly
     * entered card; a declined payment comes back as an error with its HTTP status.
     */
    public void postPurchase(final PurchaseType type, Serializable purchaseObject, String gymResultId, Card card,
                             String storedCardToken, final PurchaseStateResponse callback) {
        // Only a Promotion has an item id. For any other purchase object, item_id is sent empty,
        // because url() turns null into "".
        String itemId = purchaseObject instanceof Promotion ? String.valueOf(((Promotion) purchaseObject).getGlobalPromoId()) : null;
        String url = url(PURCHASE_CHECKOUT_PATH, chainName, type.name(), gymResultId, itemId);
        // A stored card token wins over a newly entered card. With neither, no payment fields are
        // added.
        if (storedCardToken != null) {
            url += "&card_token=" + Uri.encode(storedCardToken);
        } else if (card != null) {
            url += "&card_number=" + Uri.encode(card.getNumber()) + "&exp_month=" + card.getExpMonth()
                    + "&exp_year=" + card.getExpYear() + "&cvc=" + Uri.encode(card.getCVC());
        }
        if (card != null && card.getEmail() != null) {
            // the receipt's email, which a purchase account created after this purchase is made for
            url += "&email=" + Uri.encode(card.getEmail());
        }
        send(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MiGymPurchaseReceipt receipt = mapper.receiptForPurchase(unwrap(response), type);
                // A receipt without a state counts as unreadable.
                if (receipt != null && receipt.getState() != null) {
                    callback.onReceivedState(receipt);
                } else {
                    callback.onError(new ParseError(new Exception("No purchase state in response")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The chain's pass locations nearest to the position.
     */
    public void getLocationsByProximity(LocationsResponse callback, LatLng location) {
        // Coordinates are sent as Double.toString gives them, e.g. 40.7128 and -74.006; url()
        // encodes them too.
        getLocations(url(PURCHASE_LOCATIONS_BY_PROXIMITY_PATH, chainName,
                String.valueOf(location.latitude), String.valueOf(location.longitude)), callback);
    }

    /**
     * The chain's pass locations matching the text (name, city, zip or address).
     */
    public void getLocationsBySearch(LocationsResponse callback, String searchText) {
        // A null search text is sent as empty.
        getLocations(url(PURCHASE_LOCATIONS_BY_SEARCH_PATH, chainName, searchText), callback);
    }

    private void getLocations(String url, final LocationsResponse callback) {
        send(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gym[] locations = mapper.gymListForPurchaseLocations(unwrap(response));
                // Any non-null array, including an empty one, is passed on as the locations found.
                if (locations != null) {
                    callback.onReceivedLocations(locations, null);
                } else {
                    callback.onReceivedLocations(null, new ParseError(new Exception("No locations in response")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onReceivedLocations(null, error);
            }
        });
    }

    private void send(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // No form parameters: every value travels in the URL query.
        queue.add(new MiGymStringRequest(method, url, null, listener, errorListener));
    }

    /**
     * The path filled with the URL-encoded values, on the backend base address.
     */
    private static String url(String path, String... values) {
        // Each value is encoded on its own before formatting, so a "&" in a value cannot start a
        // new parameter: "a&b" becomes "a%26b". Null becomes "".
        Object[] encoded = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            encoded[i] = Uri.encode(values[i] == null ? "" : values[i]);
        }
        // A path with more placeholders than values throws MissingFormatArgumentException.
        return GymConstants.MIGYM_API_BASE_URL + String.format(path, encoded);
    }

    /**
     * The backend wraps answers as {"result":{...}}; the mapper reads the inner object.
     */
    private static String unwrap(String response) {
        // A null answer reaches the mapper as an empty string.
        if (response == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject result = json.optJSONObject("result");
            // An answer without a result object, or one that is not JSON at all, is passed on
            // unchanged.
            return result != null ? result.toString() : response;
        } catch (JSONException e) {
            return response;
        }
    }
}
