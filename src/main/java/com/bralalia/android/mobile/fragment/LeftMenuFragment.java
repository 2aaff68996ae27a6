/*
 * Builds a sliding side menu: a header with the user's picture, name and location, above an
 * expandable list holding the lounge's channel groups, then an optional COUPONS group and an
 * OPTIONS group. onCreateView inflates both layouts, binds views and listeners, then calls
 * refreshUserInfo, which fills the header and ends in refreshChannels; that rebuilds channelList
 * from the hosting activity's lounge response and hands it to the adapter. Group and child clicks
 * are dispatched by comparing names as strings, so the names set when building the list must match
 * those tested in onGroupClick and onChildClick. The host activity must be a LandingActivity,
 * because nearly every action casts context to it.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.SettingsActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.adapter.ChannelFilterAdapter;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The fragment registers itself for header clicks and for group expand, group click and child
 * click events, so all menu input arrives in the override methods below.
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/* User session and preferences */
	public UserPreferences session;

	/* Generic UI references */
	private View menuView, headerView;
	/**
	 * Set in bindViews to the host activity; it is cast to LandingActivity for lounge data,
	 * feature flags, user data and navigation.
	 */
	private Context context;

	/* Header UI views */
	private TextView userNameText, locationText;
	ImageView userImage;
	RelativeLayout locationWrapper;

	/* Menu UI views */
	private ExpandableListView filterList;

	/* Expandable list adapter */
	private ChannelFilterAdapter filterAdapter;

	/* Collected resources and information */
	private ArrayList<Channel> channelList = new ArrayList<Channel>();
	/**
	 * Index of the group last expanded, or -1 before any; onGroupExpand uses it so that expanding
	 * a new group collapses the previous one.
	 */
	private int expandedGroup = -1;

	/**
	 * Instantiating the Required Objects For Navigation Bar
	 * 1. Access Context From Main Activity
	 * 2. Get The User Preferences Instance
	 * 3. Access The Objects From The Give Identifiers For The Left Menu
	 *
	 */

	private void bindViews() {
		// Must run after onCreateView has inflated both menuView and headerView, because the
		// lookups below search inside them.
		context = getActivity();
		session = UserPreferences.getInstance(context);

		userImage = (ImageView) headerView.findViewById(R.id.img_left_menu_user_image);
		userNameText = (TextView) headerView.findViewById(R.id.txt_left_menu_user_name);
		locationText = (TextView) headerView.findViewById(R.id.txt_left_menu_current_location);
		locationWrapper = (RelativeLayout) headerView.findViewById(R.id.lyt_left_menu_location_wrapper);

		filterList = (ExpandableListView) menuView.findViewById(R.id.list_lounge_program_filters);
	}

	private void bindListeners() {
		userImage.setOnClickListener(this);
		userNameText.setOnClickListener(this);
		locationWrapper.setOnClickListener(this);

		filterList.setOnGroupExpandListener(this);
		filterList.setOnGroupClickListener(this);
		filterList.setOnChildClickListener(this);
	}

	/**
	 * Creates the Data For The Extendable List Based On The Bouquet Model Created & Add Them To A Channel List (Array List)
	 * Channels, Coupons and Options Case For Default Filtering Values
	 *
	 */

	private void buildChannelList() {
		// Cleared first so that each refresh replaces the groups instead of appending a second
		// copy.
		channelList.clear();

		if (((LandingActivity)context).loungeResponse.getChannels() != null)
			channelList.addAll(((LandingActivity)context).loungeResponse.getChannels());

		// Feature 2009 in the activity's settings decides whether a COUPONS group follows the
		// lounge channels.
		if (((LandingActivity)context).appSettingsHelper.isFeatureEnabled(2009)) {
			Channel couponChannel = new Channel();
			couponChannel.setName("COUPONS");

			channelList.add(couponChannel);
		}
		// OPTIONS always goes last. With 5 lounge channels and coupons on, the list has 7 groups
		// and OPTIONS sits at index 6.
		Channel optionsChannel = new Channel();
		optionsChannel.setName("OPTIONS");

		optionsChannel.setSubChannels(buildOptionItems());

		channelList.add(optionsChannel);
	}

	/**
	 * Update The List View With The Changes In The Channel List
	 */

	private void updateFilterList() {
		// The adapter and header are set up once, on the first build; later refreshes only swap
		// the channel data. Older Android versions require addHeaderView to be called before
		// setAdapter, which this order keeps.
		if (filterList.getAdapter() == null) {
			filterAdapter = new ChannelFilterAdapter(context, channelList);
			filterList.addHeaderView(headerView);
			filterList.setAdapter(filterAdapter);
		} else {
			filterAdapter.setChannels(channelList);
		}

		// Restores the saved level-0 selection by expanding and scrolling to it. A stale position
		// past the current groups (the bouquet has shrunk) is left alone.
		if (session.getSelectedChannelLevel0Position() >= 0 && session.getSelectedChannelLevel0Position() < channelList.size()) {
			filterList.expandGroup(session.getSelectedChannelLevel0Position());
			filterList.setSelection(session.getSelectedChannelLevel0Position());
		}
	}

	/**
	 * Creates The Model Array List For The Options
	 */

	private ArrayList<Channel> buildOptionItems() {
		// These names are matched literally in onChildClick, so renaming one here breaks its
		// action there.
		ArrayList<Channel> options = new ArrayList<Channel>();

		Channel item0 = new Channel();
		item0.setName("App Settings");

		Channel item1 = new Channel();
		item1.setName("Feedback");

		Channel item2 = new Channel();
		item2.setName("Terms & Condition");

		Channel item3 = new Channel();
		item3.setName("Logout");

		options.add(item0);
		options.add(item1);
		options.add(item2);

		// Logout is offered only to a logged-in user; a logged-out user sees three options.
		if (session.isAppLoggedIn())
			options.add(item3);

		return options;
	}

	/**
	 * Refreshes The Location And User Header
	 * 1. Loads The Profile Image, Or The Facebook Picture If There Is None
	 * 2. Clears The Image And Shows A Sign In Text If The User Is Logged Out
	 * Then Refreshes The Channel List
	 */

	public void refreshUserInfo() {
		// Feature 2010 shows the location row. For city "X" and country "Y" the text reads "X-Y".
		if (((LandingActivity)context).appSettingsHelper.isFeatureEnabled(2010)) {
			locationWrapper.setVisibility(View.VISIBLE);
			locationText.setText(((LandingActivity)context).userDataManager.getCity() + "-" + ((LandingActivity)context).userDataManager.getCountry());
		} else
			locationWrapper.setVisibility(View.GONE);

		// A logged-in user gets the profile picture URL when it is non-empty; otherwise the
		// picture URL is built from the stored Facebook id. Both are cropped with rounded corners
		// to fit the image view.
		if (session.isAppLoggedIn()) {
			if (!((LandingActivity)context).userDataManager.getUserProfilePicUrl().isEmpty())
				Picasso.with(context).load(((LandingActivity)context).userDataManager.getUserProfilePicUrl())
				.transform(new RoundedCornersTransformation(100, 0))
				.fit()
				.centerCrop()
				.into(userImage);

			else
				Picasso.with(context).load("https://graph.facebook.com/" + ((LandingActivity)context).userDataManager.getFacebookId() + "/picture?type=normal")
				.transform(new RoundedCornersTransformation(100, 0))
				.fit()
				.centerCrop()
				.config(Bitmap.Config.RGB_565)
				.into(userImage);

			userNameText.setText(((LandingActivity)context).userDataManager.getUsername());
		} else {
			// Clearing the image stops a previous user's picture from staying on screen after
			// logout.
			userImage.setImageDrawable(null);
			userNameText.setText("Sign in!");
		}

		// Rebuilding the channels here also rebuilds OPTIONS, so the Logout entry follows the
		// login state just shown.
		refreshChannels();
	}

	/**
	 * Builds The Channel List & Updates The Filter List ( Extendable List Rendering)
	 * Shows Toast If The Bouquet Has No Channels
	 */

	void refreshChannels() {
		// When loungeResponse is null nothing happens and no toast appears; the toast shows only
		// when the response exists but has no channel list.
		if (((LandingActivity)context).loungeResponse != null)
			if (((LandingActivity)context).loungeResponse.getChannels() != null) {
				buildChannelList();

				updateFilterList();
			} else {
				Toast.makeText(context, "Cannot prepare channel bouquet", Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Opens An Email Chooser To Send The User's Feedback
	 */

	public void sendFeedback() {
		String versionName;

		try {
			// The fallback "0.0" keeps the subject and body well-formed if the package lookup
			// fails.
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0.0";
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.feedback_email) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + versionName + " Feedback");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\n" + "   Here is my feedback on " + ((LandingActivity)context).userDataManager.getAppName() + " " + versionName
				+ " on Android\n\n\n\n\n" + ((LandingActivity)context).userDataManager.getUsername());

		// The message/rfc822 type limits the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");

		startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
	}

	/**
	 * Launches Logout Dialog InOrder To Notify User's Action If Logout
	 *
	 */

	public void showLogoutDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.logout_dialog);

		TextView logoutTitle = (TextView) dialog.findViewById(R.id.logout_title);
		TextView logoutButton = (TextView) dialog.findViewById(R.id.logout_dialog_ok_button);
		TextView cancelButton = (TextView) dialog.findViewById(R.id.logout_dialog_cancel_button);

		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				((LandingActivity)context).logout();
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				dialog.dismiss();
			}
		});

		dialog.show();
		// Called after show; alpha 0 makes the dialog window's own background fully transparent,
		// leaving only the layout's drawing.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
	}

	/**
	 * Extendable List Listener
	 * 1. OnChildClick - If The User Click Any One Of The Option Item
	 * 2. Performs Job Accordingly
	 */

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Only children of OPTIONS trigger actions, and the menu is dismissed after any of them; a
		// child of another group does nothing here.
		if (channelList.get(groupPosition).getName().equals("OPTIONS")) {

			if (channelList.get(groupPosition).getSubChannels().get(childPosition).getName().equals("App Settings"))
				startActivity(new Intent(context, SettingsActivity.class));

			else if (channelList.get(groupPosition).getSubChannels().get(childPosition).getName().equals("Feedback"))
				sendFeedback();

			else if (channelList.get(groupPosition).getSubChannels().get(childPosition).getName().equals("Terms & Condition")) {
				Intent intent = new Intent(context, TeleTangoWebViewActivity.class);
				intent.putExtra("url", getResources().getString(R.string.terms_n_conditions_link));
				startActivity(intent);
			} else if (channelList.get(groupPosition).getSubChannels().get(childPosition).getName().equals("Logout"))
				showLogoutDialog();

			((LandingActivity)context).dismissUi();
		}

		// Returning true marks every child click as handled, including those that matched no
		// option.
		return true;
	}


	/**
	 * Left Menu Listeners
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left_menu_user_image:
			// A logged-in user opens their own profile; otherwise the menu closes and the login
			// dialog appears.
			if (session.isAppLoggedIn()){
				((LandingActivity)context).openUserProfile(((LandingActivity)context).userDataManager.getAppUserId(), ((LandingActivity)context).userDataManager.getUsername());
			}
			else{
				((LandingActivity)context).dismissUi();
				((LandingActivity)context).showLoginDialog();
			}
			break;

		case R.id.txt_left_menu_user_name:
			// Tapping the name does something only when logged out; for a logged-in user only the
			// picture opens the profile.
			if (!session.isAppLoggedIn()){
				((LandingActivity)context).dismissUi();
				((LandingActivity)context).showLoginDialog();
			}
			break;

		case R.id.lyt_left_menu_location_wrapper:
			((LandingActivity)context).dismissUi();
			((LandingActivity)context).openMapsActivity();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		menuView = inflater.inflate(R.layout.fragment_lounge_left_sliding, container, false);
		headerView = inflater.inflate(R.layout.lounge_left_sliding_header, null);

		bindViews();
		bindListeners();

		refreshUserInfo();

		return menuView;
	}

	/**
	 * Auto Collapses Previous Expanded Groups
	 *
	 */

	@Override
	public void onGroupExpand(int groupPosition) {
		// If group 2 is open and group 4 is expanded, group 2 is collapsed and expandedGroup
		// becomes 4.
		if (expandedGroup != -1 && groupPosition != expandedGroup)
			filterList.collapseGroup(expandedGroup);

		expandedGroup = groupPosition;
		filterList.smoothScrollToPosition(groupPosition);
	}

	/**
	 * Perform Actions On Top Level Group Click
	 */

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// OPTIONS needs no action of its own; its children are handled in onChildClick.
		if (channelList.get(groupPosition).getName().equals("OPTIONS")) {

		} else {
			if (channelList.get(groupPosition).getName().equals("COUPONS")) {
				if (session.isAppLoggedIn()) {
					((LandingActivity)context).showCouponsFragment();
					((LandingActivity)context).dismissUi();
				} else
					((LandingActivity)context).showLoginDialog();
			}
			else if (channelList.get(groupPosition).getName().equals("CHANGE LOCATION")) {
				((LandingActivity)context).dismissUi();
				((LandingActivity)context).openMapsActivity();
			}
			else if (channelList.get(groupPosition).getSubChannels() == null || channelList.get(groupPosition).getSubChannels().isEmpty()) {

				// Only a group with no sub-channels is selectable directly: its index is stored as
				// level 0, deeper levels reset to 0, and the lounge reloads; updateFilterList
				// later reads that index to re-expand the group.
				session.setSelectedChannelLevel0Position(groupPosition);
				session.setSelectedChannelLevel1Position(0);
				session.setSelectedChannelLevel2Position(0);

				((LandingActivity)context).reloadLounge(false);

			}
		}

		// Returning false lets the list still expand or collapse the clicked group after any
		// action above.
		return false;
	}
}
