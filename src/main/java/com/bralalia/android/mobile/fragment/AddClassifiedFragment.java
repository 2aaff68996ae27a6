/*
 * Collects a new listing from the user: a required title, an optional summary and description
 * revealed on demand, at most one attached file, and one target channel picked from a checkbox
 * list. Channels come from the host LandingActivity's lounge response, flattened to the uploadable
 * ones. The selection starts at the session's lounge filter channel, or else at the first entry.
 * Tapping a media tile calls the activity's requestFileAccess with a MIME filter; onTextChanged,
 * registered through setUiListener, opens the system chooser, and onActivityResult turns the pick
 * into filePath and a preview. Posting validates the input, packs the fields into a string map for
 * uploadListing, and closes the screen.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.UiActionListener;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FileUtils;
import com.bralalia.android.mobile.util.RecyclerItemClickListener;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AddClassifiedFragment extends Fragment implements View.OnClickListener, UiActionListener {

    View rootView;
    LayoutInflater inflater;

    Context context;
    RelativeLayout titleBarWrapper;
    Button postButton;
    EditText titleEdit, summaryEdit, descriptionEdit;
    TextView summaryButton, descriptionButton, errorText;
    LinearLayout imageLayout, videoLayout, fileLayout;

    Picasso imageLoader;
    /**
     * filePath stays null until a chooser result resolves to a path; channelId is the selected
     * channel's id and is shared by the row click listener, the adapter's checkbox binding and the
     * post handler.
     */
    String filePath, channelId;
    ImageView filePreview;
    RecyclerView channelList;
    /**
     * Flattened list of uploadable channels; adapter position i shows channels.get(i), so the
     * click listener and the adapter index it the same way.
     */
    ArrayList<Channel> channels;

    ChannelAdapter adapter;

    /**
     * Request codes for the chooser; onActivityResult does not read them, so an OK result from any
     * of the three is handled the same way.
     */
    final int VIDEO_REQUEST_CODE = 202;
    final int IMAGE_REQUEST_CODE = 203;
    final int FILE_REQUEST_CODE = 204;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_add_classified_, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: it creates the channels list and binds the views that
        // setListeners and loadChannels use. loadChannels may call onBackPressed right away when
        // the lounge response has no channels.
        initViews();
        setListeners();
        loadChannels();
    }

    /**
     * Of the UiActionListener callbacks, only onTextChanged does work here; the drawer, panel and
     * index callbacks are empty.
     */
    @Override
    public void toggleLeftDrawer() {

    }

    @Override
    public void onPanelStateChanged() {

    }

    void initViews() {
        context = getActivity();
        imageLoader = Picasso.with(context);
        // While filePath is null, validateInput skips the format check and the post map leaves out
        // fileToUpload.
        filePath = null;
        ((LandingActivity) context).setUiListener(this);

        titleBarWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_add_classified_title_bar_wrapper);
        postButton = (Button) rootView.findViewById(R.id.btn_classified_post_button);
        titleEdit = (EditText) rootView.findViewById(R.id.edt_add_classified_title);
        summaryButton = (TextView) rootView.findViewById(R.id.txt_add_classified_add_summary_button);
        summaryEdit = (EditText) rootView.findViewById(R.id.edt_add_classified_summary);
        descriptionButton = (TextView) rootView.findViewById(R.id.txt_add_classified_add_description_button);
        descriptionEdit = (EditText) rootView.findViewById(R.id.edt_add_classified_description);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.lyt_add_classified_add_image);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.lyt_add_classified_add_video);
        fileLayout = (LinearLayout) rootView.findViewById(R.id.lyt_add_classified_add_file);
        errorText = (TextView) rootView.findViewById(R.id.txt_add_classified_error_text);
        filePreview = (ImageView) rootView.findViewById(R.id.img_add_classified_file_preview);
        channelList = (RecyclerView) rootView.findViewById(R.id.rcl_add_classified_channels);

        // The stored header colour is joined to a leading '#'; Color.parseColor throws
        // IllegalArgumentException if the result is not a colour it can parse.
        titleBarWrapper.setBackgroundColor(Color.parseColor("#" + ((LandingActivity) context).sessionManager.getActivityHeaderColor()));
        channelList.setLayoutManager(new LinearLayoutManager(context));
        channelList.setItemAnimator(new DefaultItemAnimator());

        // Created empty here and filled by loadChannels; the adapter reads this same list object
        // directly.
        channels = new ArrayList<>();
    }

    void setListeners() {
        postButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        descriptionButton.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        channelList.addOnItemTouchListener(new RecyclerItemClickListener(context, channelList, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The tapped row becomes the selection; refreshChannelList rebinds every row so
                // the previous checkbox clears and this one is checked.
                channelId = channels.get(position).getId();
                refreshChannelList();
            }


        }));
    }

    /**
     * Gathers channels whose user_uploadable is the string "1", each parent before its children:
     * root A with child B and grandchild C, then root D, all uploadable, gives [A, B, C, D], and
     * children of C are not visited. When the lounge response has no channels at all, the
     * activity's onBackPressed closes the screen instead.
     */
    void loadChannels() {
        if (((LandingActivity) context).loungeResponse.getChannels() != null && !((LandingActivity) context).loungeResponse.getChannels().isEmpty()) {
            // Collect the user-uploadable channels from up to three levels of the channel tree
            for (Channel channel : ((LandingActivity) context).loungeResponse.getChannels()) {
                if (channel.getUser_uploadable() != null && channel.getUser_uploadable().equals("1")) {
                    channels.add(channel);
                }

                if (channel.getSubChannels() != null && !channel.getSubChannels().isEmpty()) {
                    for (Channel subChannel : channel.getSubChannels()) {
                        if (subChannel.getUser_uploadable() != null && subChannel.getUser_uploadable().equals("1")) {
                            channels.add(subChannel);
                        }

                        if (subChannel.getSubChannels() != null && !subChannel.getSubChannels().isEmpty()) {
                            for (Channel subChannel2 : subChannel.getSubChannels()) {
                                if (subChannel2.getUser_uploadable() != null && subChannel2.getUser_uploadable().equals("1")) {
                                    channels.add(subChannel2);
                                }
                            }
                        }
                    }
                }
            }

            // Prefers the channel whose id equals the session's lounge filter channel id; the
            // first match wins.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(((LandingActivity) context).sessionManager.getLoungeFilterChannelId())) {
                    channelId = channels.get(i).getId();
                    break;
                }
            }

            // If none matched, falls back to the first entry. When no channel is uploadable the
            // list stays empty, channelId stays null, and posting only shows the select-channel
            // toast.
            if (channelId == null && !channels.isEmpty()) {
                channelId = channels.get(0).getId();
            }

            refreshChannelList();
        } else {
            ((LandingActivity) context).onBackPressed();
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls only notify it, so the adapter
     * field is already set before any notifyDataSetChanged.
     */
    void refreshChannelList() {
        if (channelList.getAdapter() == null) {
            adapter = new ChannelAdapter();
            channelList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_classified_post_button:
                // Hides the soft keyboard from whichever view has focus before validation runs;
                // with nothing focused, this step is skipped.
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                if (validateInput()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // fileToUpload is added only for a non-empty path, so a listing can be posted
                    // with just a title and a channel.
                    if (filePath != null && !filePath.isEmpty()) {
                        hashMap.put("fileToUpload", filePath);
                    }
                    hashMap.put("program_name", titleEdit.getText().toString());

                    // channelId is null when loadChannels found no uploadable channel; then
                    // nothing is sent and the user only sees a toast.
                    if (channelId != null) {
                        hashMap.put("channel_id", channelId);
                        hashMap.put("synopsis", summaryEdit.getText().toString().trim());
                        hashMap.put("description", descriptionEdit.getText().toString().trim());
                        ((LandingActivity) context).uploadListing(hashMap);
                        // The toast and onBackPressed follow uploadListing directly; this fragment
                        // receives no result from the upload.
                        Toast.makeText(context, "Your uploaded content will be visible in app after verification.", Toast.LENGTH_LONG).show();
                        ((LandingActivity) context).onBackPressed();
                    } else {
                        Toast.makeText(context, "Please select your upload channel", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Each media tile only passes a MIME filter to the activity; the chooser itself is
            // opened in onTextChanged, which receives a MIME type.
            case R.id.lyt_add_classified_add_video:
                ((LandingActivity) context).requestFileAccess("video/*");
                break;

            case R.id.lyt_add_classified_add_image:
                ((LandingActivity) context).requestFileAccess("image/*");
                break;

            case R.id.lyt_add_classified_add_file:
                ((LandingActivity) context).requestFileAccess("*/*");
                break;

            case R.id.txt_add_classified_add_summary_button:
                // Opening the summary field also shows the description button; the description
                // button in turn hides itself and shows its own field.
                summaryButton.setVisibility(View.GONE);
                summaryEdit.setVisibility(View.VISIBLE);
                descriptionButton.setVisibility(View.VISIBLE);
                break;

            case R.id.txt_add_classified_add_description_button:
                descriptionButton.setVisibility(View.GONE);
                descriptionEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reports only the first failing check, in this order: file format (skipped while filePath is
     * null), then a non-blank title. Returns true only when both pass; a format failure leaves any
     * earlier title error as it was.
     */
    boolean validateInput() {
        if (filePath != null && !DialogHelper.isSupportedFile(filePath)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Allowed format are .mp4, .3gp, .jpeg, .jpg, .png, .docx, .pptx, .xlsx, .pdf");
        }

        else if (titleEdit.getText().toString().trim().isEmpty()) {
            titleEdit.setError("Please enter name");
        }
        else {
            titleEdit.setError(null);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled the same way, whatever its request code; data.getData() is
        // resolved to a filesystem path by FileUtils.getPath.
        if (resultCode == Activity.RESULT_OK) {

            // filePath is overwritten even when the path comes back null, so a pick that cannot be
            // resolved also drops the previously attached file from the next post.
            filePath = FileUtils.getPath(context, data.getData());

            if (filePath != null && !filePath.isEmpty()) {
                showFilePreview(new File(filePath));
            } else {
                Toast.makeText(context, "Oops! couldn't get the file location", Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled pick leaves filePath and the preview unchanged.
            AppUtils.logDebug("USER CANCELLED");
        }
    }

    void showFilePreview(File file) {
        if (DialogHelper.isSupportedFile(file.getName())) {
            filePreview.setVisibility(View.VISIBLE);

            if (DialogHelper.isImageFile(file.getName())) {
                imageLoader.load("file://" + file.getAbsolutePath()).into(filePreview);
            } else if (DialogHelper.isVideoFile(file.getName())) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                filePreview.setImageBitmap(bitmap);
            } else {
                imageLoader.load(DialogHelper.getBlurResource(0)).into(filePreview);
            }
            errorText.setVisibility(View.GONE);
        } else {
            filePreview.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Allowed format are .mp4, .3gp, .jpeg, .jpg, .png, .docx, .pptx, .xlsx, .pdf");
        }
    }


    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onTextChanged(String type) {
        Intent intent = new Intent();
        intent.setType(type);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if (type.equals("*/*")) {
            startActivityForResult(Intent.createChooser(intent, "Upload Video"), FILE_REQUEST_CODE);
        } else if (type.equals("video/*")) {
            startActivityForResult(Intent.createChooser(intent, "Upload Video"), VIDEO_REQUEST_CODE);
        } else if (type.equals("image/*")) {
            startActivityForResult(Intent.createChooser(intent, "Upload Image"), IMAGE_REQUEST_CODE);
        } else {
            Toast.makeText(context, "Please send proper file type", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void toggleRightDrawer() {

    }

    /**
     * Reads the fragment's channels and channelId fields directly, so changes to either appear
     * after refreshChannelList notifies it.
     */
    class ChannelAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createChannelViewHolder(viewGroup, viewType);
        }

        public ChannelViewHolder createChannelViewHolder(ViewGroup parent, int viewType) {
            return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_add_classified_channel, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindChannel((ChannelViewHolder) viewHolder, position);
        }

        /**
         * The checkbox is set in both branches because recycled holders keep the state of the row
         * they showed before; rows whose id equals channelId are checked and all others are
         * cleared.
         */
        public void bindChannel(ChannelViewHolder holder, final int position) {
            holder.nameText.setText(channels.get(position).getName());

            if (channelId != null && channelId.equals(channels.get(position).getId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        CheckBox checkBox;

        ChannelViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_add_classified_channel_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_add_classified_select_channel);
        }
    }

}
