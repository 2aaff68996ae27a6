/*
 * Base activity that builds the shared helpers in onCreate and offers subclasses common actions.
 * Those actions are opening a user profile, turning a button string into an app launch, web view,
 * SMS, email or dialer intent and logging it, prompting for login, and animating a view's
 * collapse. The helper fields and context stay null until onCreate has run, so every method here
 * depends on a subclass calling super.onCreate first. handleButtonAction uses launchApp for
 * package strings and apiCentral to record which action type was taken.
 */
package com.bralalia.android.mobile.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FeatureChecker;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseAppActivity extends AppCompatActivity {

    protected GoogleCloudMessaging gcm;
    protected Context context;

    public UserPreferences sessionManager;
    public AppPreferences userDataManager;
    public FeatureChecker appSettingsHelper;
    public ApiCentralTT apiCentral;
    public Gson gson;

    ArrayList<Object> items = new ArrayList<Object>();
    ArrayList<Object> pendingItems = new ArrayList<Object>();

    HashMap<Integer, List<FacebookFriend>> facebookFriendsCache = new HashMap<>();
    HashMap<Integer, List<FacebookFriend>> pendingFacebookFriends = new HashMap<>();

    /**
     * Starts UserProfileActivity with the friend's id and name as extras only when DialogHelper
     * reports a connection; offline, it just shows the connectivity dialog.
     */
    public void openUserProfile(String friendAppUserId, String friendUserName) {
        if (!DialogHelper.isOffline(context)) {
            Intent intentUserProfile = new Intent(context, UserProfileActivity.class);
            intentUserProfile.putExtra("friend_app_user_id", friendAppUserId);
            intentUserProfile.putExtra("friend_user_name", friendUserName);
            intentUserProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentUserProfile);
        } else {
            DialogHelper.showInternetDialog(context);
        }
    }


    /**
     * Returns false only when the package manager has no launch intent for the package. If
     * starting the activity fails, it shows a toast but still returns true.
     */
    private boolean launchApp(String packageName) throws PackageManager.NameNotFoundException {
        boolean isLaunchSuccess = true;
        PackageManager packageManager = getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            isLaunchSuccess = false;
        } else {
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            try {
                startActivity(i);
            } catch (ActivityNotFoundException activityNotFoundException) {
                Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            }
        }
        return isLaunchSuccess;
    }

    public void handleButtonAction(String url, String screenName, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("button_data", url);
        if (url != null && !url.isEmpty()) {
            try {
                // A bare package name such as com.example.app is launched directly. A failed
                // lookup is only logged, and the event is still tagged ACTION_APP.
                if (url.startsWith("com.")) {//Package name to Launch
                    try {
                        boolean isOpen = launchApp(url);
                        AppUtils.logDebug("LAUNCH " + isOpen);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        AppUtils.logDebug("LAUNCH Exception " + e.getLocalizedMessage());
                    }
                    params.put("button_type", "ACTION_APP");
                } else if(url.startsWith("app://")) {//Package name to Launch
                    try {
                        boolean isOpen = launchApp(url.replace("app://", ""));
                        AppUtils.logDebug("LAUNCH " + isOpen);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        AppUtils.logDebug("LAUNCH Exception " + e.getLocalizedMessage());
                    }
                    params.put("button_type", "ACTION_APP");
                }  else if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent browser = new Intent(context, TeleTangoWebViewActivity.class);
                    browser.putExtra("url", url);
                    startActivity(browser);
                    params.put("button_type", "ACTION_WEBLINK");
                } else if (url.startsWith("weblink://")) {
                    String actualUrl = url.replace("weblink://", "");
                    Intent browser = new Intent(context, TeleTangoWebViewActivity.class);
                    browser.putExtra("url", actualUrl);
                    startActivity(browser);
                    params.put("button_type", "ACTION_WEBLINK");
                } else if (url.contains("twitter")) {
                    url = url.replace("twitter://", "");
                    params.put("button_type", "ACTION_TWITTER");
                } else if (url.startsWith("sms")) {
                    Intent sendIntent = null;
                    String smsData = url.split("://")[1];
                    String[] smsDataArray = smsData.split("/");
                    if (smsDataArray.length > 0) {
                        Uri uri = Uri.parse("smsto:" + smsDataArray[0]);
                        sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    }
                    if (smsDataArray.length > 1) {
                        sendIntent.putExtra("sms_body", smsDataArray[1]);
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                    params.put("button_type", "ACTION_SMS");
                } else if (url.startsWith("email")) {
                    Intent sendIntent = null;
                    String emailData = url.split("://")[1];
                    String[] emailDataArray = emailData.split("/");
                    if (emailDataArray.length > 0) {
                        Uri uri = Uri.parse("mailto:" + emailDataArray[0]);
                        sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    }
                    if (emailDataArray.length > 1) {
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailDataArray[1]);
                    }
                    if (emailDataArray.length > 2) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, emailDataArray[2]);
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                    params.put("button_type", "ACTION_EMAIL");
                } else if (url.startsWith("tel")) {
                    url = url.replace("//", "");
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(url));
                    startActivity(callIntent);
                    params.put("button_type", "ACTION_CALL");
                } else {
                    Intent browser = new Intent(context, TeleTangoWebViewActivity.class);
                    browser.putExtra("url", url);
                    startActivity(browser);
                    params.put("button_type", "ACTION_WEBLINK");
                }
            } catch (IndexOutOfBoundsException | ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
            apiCentral.logEvent(screenName, params);
        }
    }

    /**
     * All helper fields and context are assigned here. Subclasses must call super.onCreate before
     * any method of this class touches sessionManager, apiCentral or context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gcm = GoogleCloudMessaging.getInstance(this);
        sessionManager = UserPreferences.getInstance(this);
        apiCentral = ApiCentralTT.getInstance(this);
        userDataManager = AppPreferences.getInstance(this);
        appSettingsHelper = new FeatureChecker(this);
        gson = new Gson();
        context = this;
    }

    protected void startLoginActivity() {
        Intent menuIntent = new Intent(context, BralaliaLoginActivity.class);
        // Only when email is the sole enabled login method does the login screen open straight on
        // the email OTP fragment. Any other combination starts on the common fragment.
        if (!sessionManager.isShowFacebookLogin() && sessionManager.isShowEmailLogin() && !sessionManager.isShowPhoneLogin()) {
            menuIntent.putExtra("first_login_fragment", "login_email_otp_fragment");
        } else {
            menuIntent.putExtra("first_login_fragment", "common_login_fragment");
        }
        startActivity(menuIntent);
    }

    /**
     * Shows a non-cancelable prompt, so only its two buttons close it. Accepting opens the login
     * activity with first_login_fragment set to none.
     */
    public void showFacebookLoginDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.lyt_prompt_for_facebook_login);

        final TextView txtRequestTitle = (TextView) dialog.findViewById(R.id.request_title);
        final TextView txtRequestText = (TextView) dialog.findViewById(R.id.request_text);
        final TextView txtRequestAccept = (TextView) dialog.findViewById(R.id.request_accept);
        final TextView txtRequestReject = (TextView) dialog.findViewById(R.id.request_reject);

        txtRequestTitle.setText("Login through Facebook");
        txtRequestText.setText("This feature requires you to login via Facebook. We don't store Facebook password.");

        txtRequestAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.playSoundEffect(SoundEffectConstants.CLICK);
                Intent menuIntent = new Intent(context, BralaliaLoginActivity.class);
                menuIntent.putExtra("first_login_fragment", "none");
                dialog.dismiss();
                startActivity(menuIntent);
            }
        });
        txtRequestReject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.playSoundEffect(SoundEffectConstants.CLICK);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        // The window background is set after show to a colour with alpha 0, making it fully
        // transparent around the layout's own content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
    }

    public void showLoginDialog() {
        // When Facebook is the only enabled login, the Facebook prompt is shown instead. Otherwise
        // a generic prompt on the same layout leads to startLoginActivity, which picks the first
        // fragment.
        if(sessionManager.isShowFacebookLogin() && !sessionManager.isShowEmailLogin() && !sessionManager.isShowPhoneLogin()) {
            showFacebookLoginDialog();
        } else {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.lyt_prompt_for_facebook_login);

        final TextView txtRequestTitle = (TextView) dialog.findViewById(R.id.request_title);
        final TextView txtRequestText = (TextView) dialog.findViewById(R.id.request_text);
        final TextView txtRequestAccept = (TextView) dialog.findViewById(R.id.request_accept);
        final TextView txtRequestReject = (TextView) dialog.findViewById(R.id.request_reject);

        txtRequestTitle.setText("Login");
        txtRequestText.setText("This feature requires you to login. We don't store your password.");

        txtRequestAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.playSoundEffect(SoundEffectConstants.CLICK);
                startLoginActivity();
                dialog.dismiss();
            }
        });
        txtRequestReject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.playSoundEffect(SoundEffectConstants.CLICK);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        }
    }

    /**
     * Shrinks the view's height from its measured value towards zero, then sets it GONE. The
     * measured height is read once at the start, so the view must already have been measured. At
     * interpolatedTime 0.5 a 300px view is 300 - 150 = 150px tall.
     */
    public void collapseHeight(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // On the final frame the view is hidden instead of being left at zero height, so
                // the parent no longer lays it out.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {

                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // With the duration above, a 300px view at density 2.0 collapses in 150 ms, and a view
        // measured at 0 gets a zero duration.
        v.startAnimation(a);
    }
    /**
     * Works like collapseHeight but on width, with twice the duration: 300px at density 2.0 takes
     * (300 / 2) * 2 = 300 ms. The cast to int happens before doubling, so the fraction is dropped
     * first.
     */
    public void collapseWidth(final View v) {
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {

                return true;
            }
        };

        a.setDuration( (int)(initialWidth / v.getContext().getResources().getDisplayMetrics().density) * 2 );
        v.startAnimation(a);
    }

}
