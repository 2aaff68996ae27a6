/*
 * Runs a two-step email sign-in with a one-time code. The address is checked locally and sent as
 * request 14; on success the address form is swapped for a code form and a 45-second countdown
 * starts. The code and the same trimmed address then go out as request 15, whose success hands
 * control to the hosting activity's completeLogin. Both requests go through the activity's
 * apiCentral with this fragment as listener, so results come back to onApiResponse or onApiError
 * keyed by request id. The host is assumed to be a BralaliaLoginActivity and is cast on each use.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.thailand_tango.mobile.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginOtpFragment extends Fragment implements View.OnClickListener, ApiResponseListener {
    Context context;
    View rootView;

    public LinearLayout loginLayout;
    public LinearLayout otpLayout;
    EditText emailInput;
    TextView getOtpButton;
    EditText otpInput;
    TextView validateOtpButton;
    TextView countdownTimer;
    TextView resendOtpButton;

    /**
     * Caches the activity as context and looks up every widget from rootView, so it must run after
     * inflation and before bindListeners.
     */
    void bindViews() {
        context = getActivity();
        loginLayout = rootView.findViewById(R.id.lyt_login_level_0);
        emailInput = rootView.findViewById(R.id.edt_input_email);
        getOtpButton = rootView.findViewById(R.id.txt_email_get_otp_button);
        otpLayout = rootView.findViewById(R.id.lyt_login_validate_otp);
        otpInput = rootView.findViewById(R.id.edt_input_otp_1);
        validateOtpButton = rootView.findViewById(R.id.txt_validate_otp_button_1);
        countdownTimer = rootView.findViewById(R.id.txt_countdown_timer);
        resendOtpButton = rootView.findViewById(R.id.txt_resend_otp_1);
    }

    /**
     * Only the get-code and validate buttons are wired here; the resend button gets its listener
     * later, in the countdown's onFinish.
     */
    void bindListeners() {
        getOtpButton.setOnClickListener(this);
        validateOtpButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_email_login_otp, container, false);
        bindViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Resend goes through the same requestOtp, so it rechecks the address and, on success,
        // restarts the countdown.
        switch (v.getId()) {
            case R.id.txt_email_get_otp_button:
                requestOtp();
                break;
            case R.id.txt_validate_otp_button_1:
                submitOtp();
                break;
            case R.id.txt_resend_otp_1:
                requestOtp();
                break;
            default:
                break;
        }
    }

    boolean validateEmail(EditText input) {
        if (input.getText().toString().trim().isEmpty()) {
            input.setError("Email cannot be empty");
            return false;
        } else if (!input.getText().toString().contains("@")) {
            input.setError("Email cannot be without @");
            return false;
        } else if (!input.getText().toString().contains(".")) {
            input.setError("Email cannot be without .");
            return false;
        } else if (input.getText().toString().contains(" ")) {
            input.setError("Email cannot contain spaces");
            return false;
        } else {
            // With feature 2013 on, the settings value is parsed as a JSON array of allowed
            // address endings. An empty array, or one whose first entry is "ALL", skips the
            // restriction.
            if (((BralaliaLoginActivity) this.context).appHelper.isFeatureEnabled(2013)) {
                try {
                    JSONArray allowedEmailsArray = new JSONArray(((BralaliaLoginActivity) this.context).settings.getAllowedEmailLogin());
                    if (allowedEmailsArray.length() > 0 && !allowedEmailsArray.getString(0).equals("ALL")) {
                        boolean allowed = false;
                        // The first listed entry found in the address decides: the address must end with it.
                        // An address that contains no listed entry is not allowed.
                        for (int i = 0; i < allowedEmailsArray.length(); i++) {
                            String email = allowedEmailsArray.getString(i);
                            if (input.getText().toString().trim().contains(email)) {
                                allowed = input.getText().toString().trim().substring(input.getText().toString().trim().indexOf(email)).equals(email);
                                break;
                            }
                        }
                        if (!allowed) {
                            input.setError("This email is not allowed");
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    // If the settings value does not parse as JSON, it is logged and the address
                    // is accepted as if no list were set.
                    e.printStackTrace();
                    AppUtils.logDebug("JSONException");
                }
            }
            input.setError(null);
            return true;
        }
    }

    /**
     * Sends the trimmed address as request 14 only when validation passes. The progress dialog
     * opened here is closed by whichever callback arrives.
     */
    void requestOtp() {
        boolean error = !validateEmail(this.emailInput);


        if (!error) {
            DialogHelper.showProgress(context, "");

            HashMap<String, String> params = new HashMap<>();

            params.put("email", emailInput.getText().toString().trim());

            ((BralaliaLoginActivity) context).apiCentral.sendRequest(14, params, this, "LOGIN_SCREEN_API_TAG");
        }
    }

    /**
     * Sends the code as typed, untrimmed, together with the trimmed address as request 15. The
     * code is not checked locally before sending.
     */
    void submitOtp() {
        DialogHelper.showProgress(context, "");

        HashMap<String, String> params = new HashMap<>();

        params.put("otp", otpInput.getText().toString());
        params.put("email", emailInput.getText().toString().trim());

        ((BralaliaLoginActivity) context).apiCentral.sendRequest(15, params, this, "LOGIN_SCREEN_API_TAG");
    }

    @Override
    public void onApiResponse(int requestId, Object result) {
        // Dismissed before the switch, so any request id, even an unknown one, closes the dialog.
        DialogHelper.dismissProgressDialog();
        switch (requestId) {
            case 14:
                Toast.makeText(this.context, "An OTP has been sent to your mail", Toast.LENGTH_SHORT).show();
                this.loginLayout.setVisibility(View.GONE);
                this.otpLayout.setVisibility(View.VISIBLE);
                // Clears any earlier code so each new send starts with an empty field.
                this.otpInput.setText("");
                // A resend waits for this new countdown, which shows again.
                this.resendOtpButton.setOnClickListener(null);
                this.countdownTimer.setVisibility(View.VISIBLE);
                // Runs 45 000 ms with 1 000 ms ticks, and onTick shows whole seconds left. For
                // example, 44 500 ms shows "00:44". Values under ten show one digit, as in "00:9".
                new CountDownTimer(45000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        EmailLoginOtpFragment.this.countdownTimer.setText("00:" + (millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        EmailLoginOtpFragment.this.countdownTimer.setVisibility(View.GONE);
                        // The resend button is wired only after the countdown ends, so it cannot
                        // trigger a request earlier.
                        EmailLoginOtpFragment.this.resendOtpButton.setOnClickListener(EmailLoginOtpFragment.this);
                    }
                }.start();
                return;
            case 15:
                // Both forms are hidden before completeLogin is called with a null argument.
                this.loginLayout.setVisibility(View.GONE);
                this.otpLayout.setVisibility(View.GONE);
                ((BralaliaLoginActivity) this.context).completeLogin(null);
                return;
            default:
                return;
        }
    }

    /**
     * This screen does not use progress updates.
     */
    @Override
    public void onApiProgress(int requestId, long current, long total) {
    }

    @Override
    public void onApiError(int requestId, String error) {
        // An error body is read as JSON and its responseMessage string is toasted. A body without
        // that shape is only printed, so the user sees just the dialog closing.
        DialogHelper.dismissProgressDialog();
        switch (requestId) {
            case 14:
                try {
                    Toast.makeText(this.context, new JSONObject(error).getString("responseMessage"), Toast.LENGTH_SHORT).show();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            // A failed code check leaves the code form and countdown in place, so the user can
            // enter the code again.
            case 15:
                try {
                    Toast.makeText(this.context, new JSONObject(error).getString("responseMessage"), Toast.LENGTH_SHORT).show();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }


}
