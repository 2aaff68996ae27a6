/*
 * Lets a user review and edit their profile during login, then hands control back to the host,
 * which every call casts to BralaliaLoginActivity. onCreateView finds the views, wires the image
 * and email listeners and asks for the profile with request 86; continue and skip are armed only
 * once that request answers. Continue validates the email and sends the form as request 85, whose
 * upload progress drives the donut ring. The userRegion argument picks the finish path;
 * uploadContacts starts a task that reads phone contacts off the main thread and posts them as
 * request 87.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.GetProfileResponse;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show edit profile details
 */
public class EditProfileFragment
        extends Fragment
        implements View.OnClickListener, TextView.OnEditorActionListener, ApiResponseListener {

    /**
     * Object to store the ui view layout inflated from xml
     */
    View rootView;

    /**
     * Reference to calling activity
     */
    Context context;

    /**
     * Progress ring shown while the profile is being uploaded
     */
    DonutProgress progressRing;

    /**
     * ImageView to set downloaded profile picture
     */
    ImageView profileImage;

    /**
     * User input for email address
     */
    EditText emailField;

    /**
     * User input for first name
     */
    EditText firstNameField;

    /**
     * User input for last name
     */
    EditText lastNameField;

    /**
     * User input for phone number
     */
    EditText phoneField;

    /**
     * Buttons to continue with or skip the profile update
     */
    TextView continueButton, skipButton;

    /**
     * Read from the fragment arguments; null hides the contacts box and makes every finish path an
     * email login.
     */
    String userRegion;

    CheckBox syncContactsBox;

    /**
     * Method to set up basic data used in class onto members of class
     * Also initialise references to any view object present in layout file
     * This method is only for setting initial data afresh, cannot set data into ui components
     */
    void setupViews() {
        context = getActivity();
        // getArguments must return a bundle, so the fragment has to be created with one even when
        // it carries no region.
        userRegion = getArguments().getString("userRegion");
        progressRing = (DonutProgress) rootView.findViewById(R.id.donut_progress_edit_profile);
        profileImage = (ImageView) rootView.findViewById(R.id.img_edit_profile_user_image);
        emailField = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_email);
        firstNameField = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_first_name);
        lastNameField = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_last_name);
        phoneField = (EditText) rootView.findViewById(R.id.edt_edit_profile_input_phone_number);
        continueButton = (TextView) rootView.findViewById(R.id.txt_edit_profile_continue_button);
        syncContactsBox = (CheckBox) rootView.findViewById(R.id.chk_edit_profile_sync_contact);
        skipButton = (TextView) rootView.findViewById(R.id.txt_edit_profile_skip_button);
        if (userRegion == null)
            syncContactsBox.setVisibility(View.GONE);
    }

    /**
     * callback listener to receive progress of api call execution
     */
    @Override
    public void onApiProgress(int requestId, long current, long total) {
        // 85: edit profile request
        if (requestId == 85 && current <= total) {
            // Percentage of the upload: 512 of 2048 bytes sets 25. Progress for any other request,
            // or with current above total, hides the ring instead.
            progressRing.setVisibility(View.VISIBLE);
            progressRing.setProgress((int) ((current * 100) / total));
        }
        else
            progressRing.setVisibility(View.GONE);
    }

    /**
     * callback listener to receive result of api call
     */
    @Override
    public void onApiResponse(int requestId, Object result) {
        // Closes the dialog opened by loadProfile; this runs for every response, including uploads
        // that opened none.
        DialogHelper.dismissProgressDialog();
        switch (requestId) {
            // edit profile request
            case 85:
                // Same routing as the skip button: a region with the box checked goes through the
                // contacts permission request, a region without it completes a phone-number login,
                // and no region completes an email login.
                if (userRegion != null) {
                    if (syncContactsBox.isChecked())
                        ((BralaliaLoginActivity) context).requestContactsPermission();
                    else
                        ((BralaliaLoginActivity) context).completeLogin("login_type_phone_number");
                }
                else
                    ((BralaliaLoginActivity) context).completeLogin("login_type_email");
                break;
            // get profile request
            case 86:
                GetProfileResponse profile = (GetProfileResponse) result;
                // Only fields present in the response overwrite the form, so a missing value
                // leaves whatever the layout holds.
                if (profile.getProfile_pic_url() != null && !profile.getProfile_pic_url().isEmpty())
                    Picasso.with(context)
                            .load(profile.getProfile_pic_url())
                            .fit().centerCrop().transform(new RoundedCornersTransformation(300, 0))
                            .into(profileImage);
                if (profile.getEmail() != null)
                    emailField.setText(profile.getEmail());
                if (profile.getFirst_name() != null)
                    firstNameField.setText(profile.getFirst_name());
                if (profile.getLast_name() != null)
                    lastNameField.setText(profile.getLast_name());
                if (profile.getPhone() != null)
                    phoneField.setText(profile.getPhone());
                // Whether the number can be edited comes from the activity's settings and is
                // applied after the number is filled.
                phoneField.setEnabled(((BralaliaLoginActivity) context).settings.isEditProfileEditPhoneNumber());
                // Buttons are armed only now, so nothing can be submitted or skipped before the
                // profile has answered.
                continueButton.setOnClickListener(this);
                skipButton.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * callback listener to receive failure response of api call
     */
    @Override
    public void onApiError(int requestId, String error) {
        DialogHelper.dismissProgressDialog();
        switch (requestId) {
            // edit profile request: continue is armed again so the user can retry
            case 85:
                continueButton.setOnClickListener(this);
                try {
                    // The error body is parsed as JSON for its responseMessage; a body that is not
                    // JSON, or lacks that key, is shown raw.
                    Toast.makeText(context, new JSONObject(error).getString("responseMessage"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
                break;
            // get profile request
            case 86:
                // A failed load still arms both buttons, leaving an empty form that can be filled
                // in and sent.
                continueButton.setOnClickListener(this);
                skipButton.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    // Method to validate an email field if email is empty or invalid
    boolean validateEmail(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError("Email cannot be empty");
            return false;
        }
        else if (!field.getText().toString().contains("@")) {
            field.setError("Email cannot be without @");
            return false;
        }
        else if (!field.getText().toString().contains(".")) {
            field.setError("Email cannot be without .");
            return false;
        }
        else if (field.getText().toString().contains(" ")) {
            field.setError("Email cannot contain spaces");
            return false;
        }
        else {
            // Clearing the error removes a message left by an earlier failed check.
            field.setError(null);
            return true;
        }
    }

    /**
     * Method to set up ui components with listeners on views
     */
    void setListeners() {
        // Continue and skip are not wired here; they wait for the profile response or error.
        profileImage.setOnClickListener(this);
        emailField.setOnEditorActionListener(this);
    }

    /**
     * Method to request the user profile from the server
     */
    void loadProfile() {
        // The dialog opened here is closed in onApiResponse or onApiError.
        DialogHelper.showProgress(context, "");
        ((BralaliaLoginActivity) context).apiCentral.sendRequest(86, null, EditProfileFragment.this, "API_GET_USER_PROFILE_TAG");
    }

    /**
     * Loads the image at the path the activity holds as a local file, with the same rounded
     * transform as the downloaded picture.
     */
    public void loadProfilePicture() {
        Picasso.with(context)
                .load("file://" + ((BralaliaLoginActivity) context).selectedImagePath)
                .fit().centerCrop()
                .transform(new RoundedCornersTransformation(300, 0))
                .into(profileImage);
    }

    void submitProfile() {
        HashMap<String, String> profileData = new HashMap<String, String>();
        // The first name is always sent, even when empty; last name and email only when filled in,
        // and the image path only when the activity has one.
        profileData.put("firstname", firstNameField.getText().toString().trim());
        if (!lastNameField.getText().toString().trim().isEmpty())
            profileData.put("lastname", lastNameField.getText().toString().trim());
        if (!emailField.getText().toString().trim().isEmpty())
            profileData.put("email", emailField.getText().toString().trim());
        if (((BralaliaLoginActivity) context).selectedImagePath != null && !((BralaliaLoginActivity) context).selectedImagePath.isEmpty())
            profileData.put("fileToUpload", ((BralaliaLoginActivity) context).selectedImagePath);
        ((BralaliaLoginActivity) context).apiCentral.sendRequest(85, profileData, EditProfileFragment.this, "API_EDIT_USER_PROFILE_TAG");
    }

    /**
     * On click listener method as per View.OnClickListener interface
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_edit_profile_continue_button:
                if (validateEmail(emailField)) {
                    // Removing the listener blocks a second submit while request 85 runs;
                    // onApiError sets it again.
                    continueButton.setOnClickListener(null);
                    submitProfile();
                }
                break;
            case R.id.img_edit_profile_user_image:
                // On API 23 and up, picking an image first goes through the activity's storage
                // permission request; older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    ((BralaliaLoginActivity) context).requestStoragePermission();
                else
                    ((BralaliaLoginActivity) context).openImagePicker();
                break;
            case R.id.txt_edit_profile_skip_button:
                // Cleared so repeated taps cannot finish login twice; nothing sets it again.
                skipButton.setOnClickListener(null);
                if (userRegion != null) {
                    if (syncContactsBox.isChecked())
                        ((BralaliaLoginActivity) context).requestContactsPermission();
                    else
                        ((BralaliaLoginActivity) context).completeLogin("login_type_phone_number");
                }
                else
                    ((BralaliaLoginActivity) context).completeLogin("login_type_email");
                break;
            default:
                AppUtils.showToast(context, "On click for this view not defined");
                break;
        }
    }

    /**
     * Override method to set content view from inflated ui layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        setupViews();
        setListeners();
        loadProfile();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void uncheckSyncContacts() {
        // The null check covers calls made before onCreateView has found the box.
        if (syncContactsBox != null)
            syncContactsBox.setChecked(false);
    }

    /**
     * callback method for soft keyboard interaction with user input
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false leaves the key event to the editor's default handling.
        return false;
    }

    public void uploadContacts() {
        // Each call starts a new task; reading runs off the main thread and the result is handled
        // back on it.
        new ContactsUploadTask().execute(new Void[0]);
    }

    /**
     * A raw AsyncTask: doInBackground casts its params to Void[] and returns the JSONArray as an
     * Object, which onPostExecute casts back.
     */
    private class ContactsUploadTask extends AsyncTask {

        protected JSONArray readContacts(Void... voids) {
            JSONArray contactsArray = null;
            try {
                Cursor cursor = context.getContentResolver().
                        query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                Integer contactsCount = cursor.getCount(); // get how many contacts you have in your contacts list
                contactsArray = new JSONArray();
                // An empty address book skips the loop and yields an empty array, which
                // handleContacts treats as nothing to send.
                if (contactsCount > 0) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.
                                getColumnIndex(ContactsContract.Contacts._ID)); // Get contact ID
                        String nameFromAgenda = cursor.getString(cursor.
                                getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // Only contacts flagged as having a number are queried for phones, with
                        // one query per contact bound to its ID.
                        if (Integer.parseInt(cursor.getString(cursor.
                                getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            while (phones.moveToNext()) {
                                int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String phoneNumberFromAgenda = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); // here you get the phone number
                                // One entry is built per number, so a contact with two numbers
                                // appears twice under the same name.
                                JSONObject contactObject = new JSONObject();
                                contactObject.put("name", nameFromAgenda);
                                contactObject.put("phone_number", phoneNumberFromAgenda);
                                // JSONObject.put with a null value removes the key, so the entry
                                // is added only when the name or the number is present.
                                if (contactObject.length() != 0)
                                    contactsArray.put(contactObject);
                            }
                            phones.close();
                        }
                    }
                }
                cursor.close();
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                // A JSON failure discards everything read so far by returning null.
                contactsArray = null;
            }
            return contactsArray;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return readContacts((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object contacts) {
            JSONArray jsonContacts = (JSONArray) contacts;
            handleContacts(jsonContacts);
        }

        @Override
        protected void onPreExecute() {
            DialogHelper.showProgress(context, "Please wait...");
            super.onPreExecute();
        }

        protected void handleContacts(JSONArray jsonContacts) {
            DialogHelper.dismissProgressDialog();
            // Null or empty results skip request 87; either way completeLogin follows at once,
            // without waiting for the upload's response.
            if (jsonContacts != null && jsonContacts.length() != 0) {
                HashMap<String, String> friendParams = new HashMap<String, String>();
                friendParams.put("friends_phone_list", jsonContacts.toString());
                friendParams.put("userRegion", userRegion);
                ((BralaliaLoginActivity) context).apiCentral.sendRequest(87, friendParams, EditProfileFragment.this, "API_UPDATE_USER_PHONE_FRIENDS_TAG");
            }
            ((BralaliaLoginActivity) context).completeLogin("login_type_phone_number");
        }
    }
}
