/*
 * Asks for the password of a purchase account already saved in Preferences and checks it with
 * PurchaseService. The password is first checked for invalid characters without a network call;
 * then the email and password are sent for validation. On success the card's email and the
 * returned token are saved, and the listener receives the card. On failure the field is marked
 * invalid, and a null error or HTTP 401 is told apart from other errors. Skipping closes the
 * dialog and tells the listener.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.MiGymEditText;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;
import com.stripe.android.model.Card;

public class AccountLoginDialog extends MiGymDialogFragment implements
        View.OnClickListener {

    public static final String TAG = AccountLoginDialog.class.getSimpleName();

    private MiGymEditText passwordField;
    private MiGymButton loginButton;
    private MiGymButton noLoginButton;
    private TextView emailView;
    private TextView errorView;

    private String accountEmail;

    public static AccountLoginDialog newInstance() {
        AccountLoginDialog dialog = new AccountLoginDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // Precondition: a purchase account must already be saved, since its email is read here.
        accountEmail = Preferences.getPurchaseAccount(getActivity()).getEmail();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_account_login, container, false);
        v.setBackgroundColor(Utilities.getSecondaryColor());

        passwordField = (MiGymEditText) v.findViewById(R.id.account_login_password);
		loginButton = (MiGymButton) v.findViewById(R.id.account_login_button);
        noLoginButton = (MiGymButton) v.findViewById(R.id.account_login_skip_button);
        emailView = (TextView) v.findViewById(R.id.account_login_email);
        errorView = (TextView) v.findViewById(R.id.account_login_error);

		setViewStyling();
		return v;
	}

	private void setViewStyling() {
        emailView.setText(accountEmail);

		// style login button
        loginButton.setBackgroundAndTextColor(Utilities.brandColor(),Utilities.getTitleTextColor());
        loginButton.setOnClickListener(this);

		// style NO login button
        noLoginButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), Color.WHITE);
        noLoginButton.setOnClickListener(this);
	}

    private void requestAccountLogin() {
        // Clears any invalid mark from an earlier attempt before the new check.
        passwordField.setValidity(true);
        String password = passwordField.getText().toString();

        final PurchaseService service = new PurchaseService(getActivity(), GymConfig.getInstance().getCurrentChainName());
        if(PurchaseService.doesContainAnInvalidCharacterForParameterString(password)) {
            passwordField.setValidity(false);
            setError(getString(R.string.dialog_account_login_error_password));
        } else {
            showProgress();
            service.getAccountValidation(accountEmail, password, new PurchaseService.AccountLoginResponse() {
                @Override
                public void onLogin(Card card, String token) {
                    hideProgress();
                    // Stores the email carried by the returned card, not the one shown in the
                    // dialog, together with the new token.
                    Preferences.setPurchaseAccount(getActivity(), card.getEmail(), token);
                    // This path does not dismiss the dialog; the listener receives the card and
                    // decides what follows.
                    mLoginListener.onSuccessfulLogin(card);
                }

                @Override
                public void onError(VolleyError error) {
                    hideProgress();
                    passwordField.setValidity(false);
                    // A null error or a 401 response counts as a wrong password. Any other status,
                    // or no response at all, counts as unknown. For example, a 500 shows the
                    // unknown-error text.
                    if(error==null || (error.networkResponse!=null && error.networkResponse.statusCode==401)){
                        setError(getString(R.string.dialog_account_login_error_incorrect));
                    } else {
                        setError(getString(R.string.dialog_account_login_error_unknown));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_login_button:
                // The old error is hidden first, because requestAccountLogin only ever sets errors
                // and never clears them.
                removeError();
                requestAccountLogin();
                break;
            case R.id.account_login_skip_button:
                // The dialog is dismissed before the listener is told about the skip.
                dismiss();
                mLoginListener.onSkippedLogin();
            default:
                break;
        }
    }

    // LISTENER
    public interface AccountLoginListener {
        /**
         * Receives the card returned by a successful validation, after the account has been saved.
         */
        public void onSuccessfulLogin(Card card);
        public void onSkippedLogin();
    }

    /**
     * Both onClick paths call this, so setLoginListener must be called before the user can tap
     * either button.
     */
    private AccountLoginListener mLoginListener;

    public void setLoginListener(AccountLoginListener listener){
        mLoginListener = listener;
    }

    /**
     * Shows the error line with the given message; removeError hides it again and empties it.
     */
    private void setError(String errorMessage){
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(errorMessage);
    }

    private void removeError(){
        errorView.setVisibility(View.GONE);
        errorView.setText("");
    }
}
