/*
 * Collects and confirms a password for the email passed to newInstance, checks it locally, then
 * asks PurchaseService to create the account. The email goes through the fragment arguments and is
 * read back in onCreate. onCreateView binds the views and only then attaches the click listeners
 * in setViewStyling, so every click handler can use them. On success the returned account is saved
 * in Preferences, the dialog closes and the hosting activity shows a success alert; any failure
 * shows one generic message in the error view.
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
import com.syterel.com.android.migym.Data.datamodels.PurchaseAccount;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.MiGymEditText;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;

import java.security.InvalidParameterException;

public class AccountCreateDialog extends MiGymDialogFragment implements
        View.OnClickListener {

    public static final String TAG = AccountCreateDialog.class.getSimpleName();

    private MiGymEditText passwordField;
    private MiGymEditText confirmPasswordField;
    private MiGymButton submitButton;
    private MiGymButton cancelButton;
    private TextView emailView;
    private TextView errorView;

    private String accountEmail;
    private static final String EXTRA_ACCOUNT_EMAIL = "emailForCreatedAccount";

    /**
     * A null email is refused here, before any dialog exists; the email is put in the arguments
     * bundle, which Android keeps when it re-creates the fragment.
     */
    public static AccountCreateDialog newInstance(String email) {
        if (email == null) {
            throw new InvalidParameterException(
                    "Need to provide a valid email!");
        }
        AccountCreateDialog dialog = new AccountCreateDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCOUNT_EMAIL, email);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);

        // Requires the dialog to be built with newInstance, since the email is only ever supplied
        // through these arguments.
        accountEmail = getArguments().getString(EXTRA_ACCOUNT_EMAIL);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_account_create, container, false);
        v.setBackgroundColor(Utilities.getSecondaryColor());

        passwordField = (MiGymEditText) v.findViewById(R.id.account_create_password);
        confirmPasswordField = (MiGymEditText) v.findViewById(R.id.account_create_password_confirm);
		submitButton = (MiGymButton) v.findViewById(R.id.account_create_submit_button);
		cancelButton = (MiGymButton) v.findViewById(R.id.account_create_cancel_button);
		emailView = (TextView) v.findViewById(R.id.account_create_email);
        errorView = (TextView) v.findViewById(R.id.account_create_error);

		setViewStyling();
		return v;
	}

	private void setViewStyling() {
        // Shows the label string, then one space, then the address.
        emailView.setText(getString(R.string.dialog_account_create_email)+" "+accountEmail);

		// style submit button
		submitButton.setBackgroundAndTextColor(Utilities.brandColor(),Utilities.getTitleTextColor());
		// Both buttons share this dialog as listener; onClick tells them apart by view id.
		submitButton.setOnClickListener(this);

		// style cancel button
        cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), Color.WHITE);
		cancelButton.setOnClickListener(this);
	}

    private void requestAccountCreation() {
        // No request is sent unless the local checks pass, and in that case passwordsAreValid has
        // already shown the reason.
        if(passwordsAreValid(passwordField, confirmPasswordField)) {
            // The spinner starts before the asynchronous call, and both callbacks hide it before
            // doing anything else.
            showProgress();

            PurchaseService service = new PurchaseService(getActivity(), GymConfig.getInstance().getCurrentChainName());
            service.postAccountCreation(accountEmail, passwordField.getText().toString(), new PurchaseService.AccountCreationResponse() {
                @Override
                public void onCreated(PurchaseAccount account) {
                    hideProgress();
                    // The account is stored before the dialog is dismissed and the alert is shown.
                    Preferences.setPurchaseAccount(getActivity(), account);

                    dismiss();
                    ((BaseSherlockActivity)getActivity()).showAlertDialog(R.string.dialog_account_success_title,
                            R.string.dialog_account_success_message, null, null);
                }

                @Override
                public void onError(VolleyError error) {
                    hideProgress();
                    // Every failure maps to the same unknown-error text, whatever the VolleyError
                    // holds.
                    setError(getString(R.string.dialog_account_create_error_unknown));
                }
            });
        }
    }

    /**
     * Both fields and the error text are reset first, so a message from an earlier attempt never
     * lingers. Checks run in order and the first failure wins: blank, then mismatch, then invalid
     * characters. For example, "abc" and "abd" fail as a mismatch. The character check only looks
     * at the password, because by then both strings are equal.
     */
    private boolean passwordsAreValid(MiGymEditText passField, MiGymEditText confirmField){
        passField.setValidity(true);
        confirmField.setValidity(true);
        removeError();
        boolean isValid=true;

        String password = passField.getText().toString();
        String confirmPass = confirmField.getText().toString();

        if(password.equals("")||confirmPass.equals("")){
            setError(getString(R.string.dialog_account_create_error_blank));
            isValid=false;
        } else if(!password.equals(confirmPass)){
            setError(getString(R.string.dialog_account_create_error_mismatch));
            isValid=false;
        } else if(PurchaseService.doesContainAnInvalidCharacterForParameterString(password)) {
            setError(getString(R.string.dialog_account_create_error_invalid));
            isValid=false;
        }

        // Both fields get the same validity, even when only one of them was blank.
        passField.setValidity(isValid);
        confirmField.setValidity(isValid);
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_create_submit_button:
                requestAccountCreation();
                break;
            case R.id.account_create_cancel_button:
                dismiss();
            default:
                break;
        }
    }

    /**
     * Makes the error line visible only when there is a message to show.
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
