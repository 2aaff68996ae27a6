/*
 * Runs a phone-number sign-in by one-time code. A spinner of countries read from the
 * country_code.json asset supplies the dial code and an ISO code. requestOtp sends the full number
 * as request type 10 through the host BralaliaLoginActivity's apiCentral, with this fragment as
 * the response listener. A successful type 10 reply swaps the phone panel for the OTP panel and
 * starts a countdown, after which resend is enabled. validateOtp sends request type 11, and its
 * success opens the activity's region screen with the stored ISO code; Facebook and email sign-in
 * are handed to the activity.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.thailand_tango.mobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, ApiResponseListener {

    View rootView;
    Context context;

    public LinearLayout phoneLayout, otpLayout;
    public RelativeLayout facebookLayout, orLabelLayout;
    TextView countryCodeText, getOtpButton, emailButton, validateOtpButton, countdownText, resendOtpText;

    EditText phoneEdit, otpEdit;
    Spinner countrySpinner;
    /**
     * Parallel to countriesJson: countryCodes.get(i) holds the COUNTRY_CODE of JSON entry i.
     */
    ArrayList<String> countryCodes;
    JSONArray countriesJson;
    /**
     * Set from the selected country's "ISO CODES" value; it is null until a real country is
     * chosen, and it is passed to showRegionFragment once the code is accepted.
     */
    String isoCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_login, container, false);
        // initViews must come before setupCountrySpinner, which fills the countryCodes list that
        // initViews creates.
        initViews();
        setupCountrySpinner();
        setListeners();
        return rootView;
    }

    void initViews() {
        context = getActivity();
        countryCodes = new ArrayList<>();

        phoneLayout = (LinearLayout) rootView.findViewById(R.id.lyt_login_level_0);
        countrySpinner = (Spinner) rootView.findViewById(R.id.spinner_country_0);
        phoneEdit = (EditText) rootView.findViewById(R.id.edt_input_phone_0);
        countryCodeText = (TextView) rootView.findViewById(R.id.txt_country_code);
        getOtpButton = (TextView) rootView.findViewById(R.id.txt_get_otp_button_0);
        facebookLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_connect_with_facebook_0);
        orLabelLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_login_or_label_1_wrapper);
        emailButton = (TextView) rootView.findViewById(R.id.txt_connect_with_email_button_0);
        otpLayout = (LinearLayout) rootView.findViewById(R.id.lyt_login_validate_otp);
        otpEdit = (EditText) rootView.findViewById(R.id.edt_input_otp_1);
        validateOtpButton = (TextView) rootView.findViewById(R.id.txt_validate_otp_button_1);
        countdownText = (TextView) rootView.findViewById(R.id.txt_countdown_timer);
        resendOtpText = (TextView) rootView.findViewById(R.id.txt_resend_otp_1);

        // The "or" divider and the email button are shown or hidden together, following the
        // activity's settings.
        if (((BralaliaLoginActivity) context).settings.isShowEmailLogin()) {
            orLabelLayout.setVisibility(View.VISIBLE);
            emailButton.setVisibility(View.VISIBLE);
        } else {
            orLabelLayout.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);
        }
    }

    void setupCountrySpinner() {
        ArrayList<String> countries = new ArrayList<>();
        // The placeholder takes index 0, so country i in the JSON sits at spinner position i + 1;
        // countryCodes is not shifted, so it is read with position - 1.
        countries.add("Select your country");
        try {
            // A JSONException is caught and logged; entries added before it stay, so the spinner
            // may list only the placeholder.
            countriesJson = new JSONArray(readCountryJson());
            for (int i = 0; i < countriesJson.length(); i++) {
                countries.add(countriesJson.getJSONObject(i).getString("COUNTRY"));
                countryCodes.add(countriesJson.getJSONObject(i).getString("COUNTRY_CODE"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.row_item_country_spinner, countries) {
            // Only the closed spinner's text comes from getView; the placeholder at position 0
            // gets a different colour from real countries, while open dropdown rows use the layout
            // set below.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) v).setTextColor(Color.parseColor("#666666"));
                } else {
                    ((TextView) v).setTextColor(Color.parseColor("#333333"));
                }
                return v;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(dataAdapter);

        // Preselects the country saved in AppPreferences by a case-insensitive name match; the
        // first match wins, and with no match the placeholder stays selected.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).equalsIgnoreCase(AppPreferences.getInstance(context).getCountry())) {
                countrySpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Reads the whole asset with one read into a buffer sized by available(), decodes it as UTF-8,
     * and returns null on IOException.
     */
    String readCountryJson() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("country_code.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    void setListeners() {
        getOtpButton.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        validateOtpButton.setOnClickListener(this);
        phoneEdit.setOnEditorActionListener(this);
        otpEdit.setOnEditorActionListener(this);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the "Select your country" placeholder
                if (position != 0) {
                    countryCodeText.setText(countryCodes.get(position - 1));
                    try {
                        // Keeps the part of "ISO CODES" before the first " / ", so "AA / AAA"
                        // gives "AA".
                        isoCode = countriesJson.getJSONObject(position - 1).getString("ISO CODES").substring(0, countriesJson.getJSONObject(position - 1).getString("ISO CODES").indexOf(" / "));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Changing the country clears the number and moves focus to it.
                    phoneEdit.setText("");
                    phoneEdit.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Checks for a non-blank number first, then for a chosen country, and reports only the first
     * problem. The number sent is "+" + dial code + trimmed input, so code 12 and 3456789 give
     * "+123456789". Resend also calls this while the phone panel is hidden; phoneEdit still holds
     * the earlier number, so the check passes and the code is sent to that number again.
     */
    void requestOtp() {
        if (phoneEdit.getText().toString().trim().isEmpty()) {
            phoneEdit.setError("Please enter your mobile number");
        } else if (countrySpinner.getSelectedItemPosition() == 0) {
            // Without a country there is no dial code to send, nor an ISO code for the region screen.
            Toast.makeText(context, "Please select your country", Toast.LENGTH_SHORT).show();
        } else {
            phoneEdit.setError(null);

            DialogHelper.showProgress(context, "");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone_number", "+" + countryCodeText.getText().toString() + phoneEdit.getText().toString().trim());
            ((BralaliaLoginActivity) context).apiCentral.sendRequest(10, hashMap, this, "LOGIN_SCREEN_API_TAG");
        }
    }

    /**
     * Sends the OTP text as typed, under key "otp", as request type 11; the progress dialog opened
     * here is closed in onApiResponse or onApiError.
     */
    void validateOtp() {
        DialogHelper.showProgress(context, "");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("otp", otpEdit.getText().toString());

        ((BralaliaLoginActivity) context).apiCentral.sendRequest(11, hashMap, this, "LOGIN_SCREEN_API_TAG");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_get_otp_button_0:
                requestOtp();
                break;

            case R.id.txt_validate_otp_button_1:
                validateOtp();
                break;

            case R.id.lyt_connect_with_facebook_0:
                ((BralaliaLoginActivity) context).startFacebookLogin();
                break;

            case R.id.txt_connect_with_email_button_0:
                ((BralaliaLoginActivity) context).showEmailOtpFragment();
                break;

            case R.id.txt_resend_otp_1:
                requestOtp();
                break;

            default:
                AppUtils.showToast(context, "This view has no function on click");
                break;
        }
    }

    @Override
    public void onApiProgress(int apiType, long transferred, long totalSize) {

    }

    @Override
    public void onApiResponse(int apiType, Object responseObject) {
        // Closes the progress dialog for every response type before handling it.
        DialogHelper.dismissProgressDialog();
        switch (apiType) {
            case 10:
                try {
                    // The reply is cast to String and parsed as JSON; if it lacks responseMessage,
                    // the JSONException is caught before the panels switch, so the phone panel
                    // stays.
                    JSONObject responseJson = new JSONObject((String) responseObject);
                    Toast.makeText(context, responseJson.getString("responseMessage"), Toast.LENGTH_SHORT).show();
                    phoneLayout.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.VISIBLE);
                    otpEdit.setText("");

                    // Resend becomes clickable only once the countdown has finished; after a
                    // resend it waits for the new countdown, which shows again.
                    resendOtpText.setOnClickListener(null);
                    countdownText.setVisibility(View.VISIBLE);
                    // Counts down 20000 ms in 1000 ms ticks; each successful type 10 reply,
                    // including one after a resend, starts a new timer.
                    new CountDownTimer(20000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Minutes are fixed at 00 and seconds are the whole remaining seconds,
                            // so 12400 ms left shows "00:12".
                            countdownText.setText("00:" + millisUntilFinished / 1000);
                        }

                        public void onFinish() {
                            countdownText.setVisibility(View.GONE);
                            // The resend listener is only attached here, so tapping resend does
                            // nothing before the countdown finishes.
                            resendOtpText.setOnClickListener(LoginFragment.this);
                        }
                    }.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Any type 11 success opens the region screen with isoCode from the last country
            // selection; the reply body is not read.
            case 11:
                ((BralaliaLoginActivity) context).showRegionFragment(isoCode);
                break;
        }
    }

    @Override
    public void onApiError(int apiType, String errorMessage) {
        // Dismisses progress first, and a null message shows nothing. The body must be JSON;
        // otherwise the JSONException is caught and only its stack trace is printed.
        DialogHelper.dismissProgressDialog();
        if (errorMessage != null) {
            try {
                JSONObject errorJson = new JSONObject(errorMessage);
                switch (apiType) {
                    case 10:
                        Toast.makeText(context, errorJson.getString("responseMessage"), Toast.LENGTH_SHORT).show();
                        // With the debug flag on, the error body's otp field is copied into the
                        // OTP input; if that field is missing, the toast has already been shown
                        // and the JSONException is caught.
                        if (AppUtils.debugEnabled) {
                            otpEdit.setText(errorJson.getString("otp"));
                        }
                        break;

                    case 11:
                        Toast.makeText(context, errorJson.getString("responseMessage"), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        // Other request types are only logged.
                        AppUtils.logDebug("API FAIL " + errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Done on the phone field acts as a Get OTP tap, and Done on the OTP field acts as a validate
     * tap, both consuming the event; Next and other actions return false, so the system's default
     * editor handling runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                switch (textView.getId()) {
                    case R.id.edt_input_phone_0:
                        getOtpButton.performClick();
                        return true;

                    case R.id.edt_input_otp_1:
                        validateOtpButton.performClick();
                        return true;
                }
                break;

            case EditorInfo.IME_ACTION_NEXT:
                switch (textView.getId()) {
                    case R.id.edt_input_phone_0:
                        break;

                    case R.id.edt_input_otp_1:
                        break;
                }
                break;
        }

        return false;
    }


}
