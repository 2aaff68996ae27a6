/*
 * Runs the login flow on one fullscreen screen. onCreate reads the first_login_fragment extra and
 * shows either the common login fragment or the email OTP fragment in lyt_login_fragment_holder;
 * with no such extra, or an unknown one, it starts a Facebook session. FacebookManager gets
 * activity results first in onActivityResult and reports through the FacebookLoginListener
 * callbacks, and a successful registration ends in completeLogin. The permission requests and the
 * image picker pass their results to the fragment kept in regionFragment, with the picked file
 * path left in selectedImagePath.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.callback.FacebookListener;
import com.bralalia.android.mobile.callback.FacebookLoginListener;
import com.bralalia.android.mobile.fragment.EditProfileFragment;
import com.bralalia.android.mobile.fragment.EmailLoginOtpFragment;
import com.bralalia.android.mobile.fragment.LoginFragment;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FacebookManager;
import com.bralalia.android.mobile.util.FeatureChecker;
import com.bralalia.android.mobile.util.FileUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class BralaliaLoginActivity extends Activity implements
		FacebookLoginListener {
	Context context;
	public UserPreferences settings;
	public ApiCentralTT apiCentral;
	AppPreferences deviceInfo;
	ImageView backgroundImage;
	public FeatureChecker appHelper;
	EditProfileFragment regionFragment;
	private FacebookManager facebookLogin;

	/**
	 * Request codes that let onRequestPermissionsResult and onActivityResult tell the storage,
	 * contacts and image-pick flows apart; REQUEST_IMAGE_PICK is only tested after FacebookManager
	 * declines a result.
	 */
	final int REQUEST_STORAGE_PERMISSION = 122, REQUEST_CONTACTS_PERMISSION = 123, REQUEST_IMAGE_PICK = 202;

	/**
	 * Set by onActivityResult from the picked image's Uri just before
	 * regionFragment.loadProfilePicture is called; null until an image has been picked.
	 */
	public String selectedImagePath;

	/**
	 * Only OK runs onOk; Cancel just closes the dialog. Uses context, so it works only after
	 * onCreate has set it.
	 */
	private void showConfirmDialog(String msg, DialogInterface.OnClickListener onOk)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
				.setPositiveButton("OK", onOk)
				.setNegativeButton("Cancel", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public String getFilePathFromUri(Uri data) {
		return FileUtils.getPath(context, data);
	}
	/**
	 * Must run after setContentView, since main_bg is looked up in the inflated layout; it also
	 * fills settings, which completeLogin and onRegistrationSuccess read.
	 */
	void initViews() {
		appHelper = new FeatureChecker(context);
		settings = UserPreferences.getInstance(context);

		backgroundImage = (ImageView) findViewById(R.id.main_bg);

	}

	/**
	 * Replaces the current login fragment with an EditProfileFragment that gets regionCode as its
	 * userRegion argument. It is kept in regionFragment, which the permission and image-pick
	 * results go to, and is pushed on the back stack so back returns to the previous fragment.
	 */
	public void showRegionFragment(String regionCode) {

		regionFragment = new EditProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userRegion", regionCode);
		regionFragment.setArguments(bundle);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
		ft.replace(R.id.lyt_login_fragment_holder, regionFragment);
		ft.addToBackStack("edit_profile_fragment");
		ft.commit();

	}

	@Override
	public void onFriendsListNotSent(String message) {

	}

	void initDefaults() {
	}

	/**
	 * Adds the first fragment on the back stack, making the entry count 1, which onBackPressed
	 * treats as the first screen and answers by finishing instead of popping.
	 */
	void showCommonLoginFragment() {
		LoginFragment loginFragment = new LoginFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
		ft.add(R.id.lyt_login_fragment_holder, loginFragment);
		ft.addToBackStack("common_login_fragment");
		ft.commit();
	}

	@Override
	public void onFriendsListSent(String message) {

	}

	/**
	 * Not added to the back stack, so back does not return to the fragment it replaced.
	 */
	public void showEmailOtpFragment() {

		EmailLoginOtpFragment fragment = new EmailLoginOtpFragment();

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
		ft.replace(R.id.lyt_login_fragment_holder, fragment);
		ft.commit();
	}

	/**
	 * Hides the progress dialog shown in onActivityResult, then closes the login screen.
	 */
	@Override
	public void onRegistrationFailure(String message) {
		DialogHelper.dismissProgressDialog();
		Toast.makeText(context, "Oh snap! Something went wrong, please try login again. \ud83d\ude14", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Kept in facebookLogin so onActivityResult can hand it results, and onBackPressed and
	 * onDestroy can clear its callback.
	 */
	public void startFacebookLogin() {

		facebookLogin = new FacebookManager(
				BralaliaLoginActivity.this, BralaliaLoginActivity.this, null);
		facebookLogin.startSession();

	}

	/**
	 * Logs the registration with the stored Facebook id and marks Facebook login in settings
	 * before completeLogin finishes the activity.
	 */
	@Override
	public void onRegistrationSuccess(String message) {

		HashMap<String,String> params=new HashMap<String, String>();
		params.put("fb_user_id", deviceInfo.getFacebookId());
		apiCentral.logEvent("FACEBOOK_REGISTRATION", params);

        settings.setFacebookLoggedStatus(true);
        DialogHelper.dismissProgressDialog();
        completeLogin("login_type_fb");

	}

	/**
	 * Acts only on API 23 and later. A granted permission opens the picker at once; otherwise the
	 * system request is made only after the user confirms the dialog, and its answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= 23)
		{
			int hasStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (hasStoragePermission == PackageManager.PERMISSION_GRANTED)
			{
                AppUtils.showToast(context, "Permission already granted \ud83d\ude0a");
				openImagePicker();
			}
			else
			{
				showConfirmDialog("Please allow to access media files", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityCompat.requestPermissions(BralaliaLoginActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_STORAGE_PERMISSION);
					}
				});
			}
		}

	}
	/**
	 * Marks the app as logged in, records loginType, and sends request 6 with the GCM registration
	 * id through apiCentral with no callback. LandingActivity is started only when login is
	 * mandatory; in every case this activity then finishes.
	 */
	public void completeLogin(String loginType) {
		settings.setAppLoggedStatus(true);
		settings.setLoginCompleted(true);
		deviceInfo.setUserLoginType(loginType);
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("gcm_regid", settings.getDeviceGcmId());
		apiCentral.sendRequest(6, params, null, "");
        Toast.makeText(context,"Login successful. \ud83d\ude0a",Toast.LENGTH_LONG).show();
		if (settings.isLoginMandatory())
		{
			startActivity(new Intent(BralaliaLoginActivity.this, LandingActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		finish();

	}

	/**
	 * Same shape as requestStoragePermission, except that below API 23 contacts are uploaded at
	 * once. Every upload path skips the call when no region fragment has been shown.
	 */
	public void requestContactsPermission() {
		if (Build.VERSION.SDK_INT >= 23)
		{
			int hasContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
			if (hasContactsPermission == PackageManager.PERMISSION_GRANTED)
			{
                AppUtils.showToast(context, "Permission already granted \ud83d\ude0a");
				if(regionFragment!=null)
					regionFragment.uploadContacts();
			}
			else
			{
				showConfirmDialog("Please allow to access your phone contacts. This will help us find your friends on "+deviceInfo.getAppName(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityCompat.requestPermissions(BralaliaLoginActivity.this, new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_CONTACTS_PERMISSION);
					}
				});
			}
		}
		else if(regionFragment!=null)
			regionFragment.uploadContacts();

	}

	public void openImagePicker() {
		Intent intent  = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Upload Image"), REQUEST_IMAGE_PICK);
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook results are offered first. When FacebookManager.onActivityResult returns true,
		// a progress dialog is shown, which onRegistrationSuccess and onRegistrationFailure
		// dismiss.
		if(resultCode == RESULT_OK)
		{
			if(facebookLogin != null && facebookLogin.onActivityResult(requestCode, resultCode, data))
			{
				DialogHelper.showProgress(context, "");
			}
			else if(requestCode == REQUEST_IMAGE_PICK)
			{
				// The path is stored before loadProfilePicture is called.
				selectedImagePath = getFilePathFromUri(data.getData());
				if(regionFragment!=null)
					regionFragment.loadProfilePicture();
				}


		}
		else if(resultCode == RESULT_CANCELED && requestCode != REQUEST_IMAGE_PICK)
		{
			// Reached only when a request other than the image pick is cancelled, which ends the
			// login. A cancelled image pick is ignored, so the profile screen stays open.
			Toast toast = Toast.makeText(context, "You cancelled the login process. \ud83d\ude14", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Clears the Facebook callback so it is not called after the user leaves.
		if(facebookLogin != null)
			facebookLogin.setShareCallback((FacebookListener) null);
		DialogHelper.dismissProgressDialog();
		// At one entry or fewer, popping would leave the holder empty, so the activity finishes
		// instead. After showCommonLoginFragment the count is 1 and back closes the screen; after
		// showRegionFragment on top of it the count is 2 and back pops to the login fragment.
		if (getFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		}
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		context = this;

		apiCentral = ApiCentralTT
				.getInstance(context);

		deviceInfo = AppPreferences.getInstance(context);

		// A device type of exactly Android/Mobile locks portrait; any other value locks landscape.
		if (deviceInfo.getDeciveType().equals("Android/Mobile"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		else

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_bralalia_home);

		initViews();
		initDefaults();

		Bundle extras = getIntent().getExtras();
		String firstLoginFragment;
		if (extras.getString("first_login_fragment") != null) {
			firstLoginFragment = extras.getString("first_login_fragment");

			if (firstLoginFragment.equals("common_login_fragment")) {
				showCommonLoginFragment();
			} else if (firstLoginFragment.equals("login_email_otp_fragment")) {
				showEmailOtpFragment();
			}
			else
				startFacebookLogin();
		}
		else
			startFacebookLogin();
		// The terms link opens in the in-app web view, with its URL taken from a string resource.
		View tc = findViewById(R.id.terms_conditions);
		tc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i =new Intent(context, TeleTangoWebViewActivity.class);
				i.putExtra("url",getResources().getString(R.string.terms_n_conditions_link));
				startActivity(i);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only set when a Facebook session was started; its callback is cleared and tracking
		// stopped as the activity goes away.
		if(facebookLogin!=null)
		{
			facebookLogin.setShareCallback((FacebookListener) null);
			facebookLogin.stopTracking();
		}
	}

	@Override
	protected void onPause() {
		// Reports the pause to the application; paired with onActivityResumed in onResume.
		super.onPause();
		((TeleTangoApplication) getApplication()).onActivityPaused(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The storage case returns and the contacts case breaks, which end the method the same
		// way; any other code goes to the superclass.
		switch (requestCode)
		{
			case REQUEST_STORAGE_PERMISSION:
			{
				// An empty grantResults array, as when the request is interrupted, counts as a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					openImagePicker();


				else
				{
                    Toast.makeText(context,"Permission to access external storage denied \ud83d\ude14", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case REQUEST_CONTACTS_PERMISSION:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if(regionFragment!=null)
						regionFragment.uploadContacts();

				}
				else
				{
                    Toast.makeText(context,"Permission to access contacts denied \ud83d\ude14", Toast.LENGTH_SHORT).show();
					// On denial the fragment is asked to uncheck its contact-sync option.
					if(regionFragment!=null)
						regionFragment.uncheckSyncContacts();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		((TeleTangoApplication) getApplication()).onActivityResumed(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry sessions open in onStart and close in onStop, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
