/*
 * Shows a chat-style list of posts with a composer, inside a ProgramActivity that holds the data.
 * The list shown is the activity's friendsConversations, and sending, media picking, permission
 * checks and login prompts are delegated to that activity. onCreateView inflates, binds and shows
 * whatever the activity already holds; with feature 2004 on, it then replaces that list and asks
 * the activity to fetch conversations. The activity can later call loadPosts to refresh the list
 * and showNotificationDot to flag new items. Every action except going back first checks the
 * stored login state and shows the activity's login dialog when logged out.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.adapter.ConversationAdapter;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;

import java.util.ArrayList;

public class FriendsPostFragment extends Fragment implements View.OnClickListener {
    Context context;
    View rootView;

    RelativeLayout headerWrapper;
    RecyclerView postsList;
    ImageView backArrow;
    ImageView notificationIcon;
    ImageView attachPictureButton;
    ImageView attachVideoButton;
    EditText commentInput;
    ImageView postButton;

    /**
     * Created the first time loadPosts finds the list without an adapter, and reused on later
     * refreshes.
     */
    ConversationAdapter postsAdapter;

    UserPreferences sessionHelper;

    public FriendsPostFragment() {
    }

    /**
     * Must run after rootView is inflated, because every widget lookup and the list setup depend
     * on it.
     */
    void bindViews() {
        context = getActivity();
        sessionHelper = UserPreferences.getInstance(context);

        backArrow = rootView.findViewById(R.id.img_friends_post_back_arrow);
        headerWrapper = rootView.findViewById(R.id.lyt_friends_post_header_wrapper);

        postsList = rootView.findViewById(R.id.rcl_program_friends_posts);

        notificationIcon = rootView.findViewById(R.id.img_new_row_item_notification);

        attachPictureButton = rootView.findViewById(R.id.img_attach_picture_private_chat);
        attachVideoButton = rootView.findViewById(R.id.img_attach_video_private_chat);
        postButton = rootView.findViewById(R.id.img_post_private_chat_button);
        commentInput = rootView.findViewById(R.id.edt_friends_private_comment);

        postsList.setHasFixedSize(true);
        DefaultItemAnimator messagesAnimation = new DefaultItemAnimator();
        LinearLayoutManager messagesLayoutManager = new LinearLayoutManager(context);
        messagesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesLayoutManager.setReverseLayout(false);
        // Stacking from the end, without reversing, keeps the last items of the list at the bottom
        // in view, as in a chat.
        messagesLayoutManager.setStackFromEnd(true);
        postsList.setLayoutManager(messagesLayoutManager);
        postsList.setItemAnimator(messagesAnimation);
    }

    void bindListeners() {
        backArrow.setOnClickListener(this);
        attachPictureButton.setOnClickListener(this);
        attachVideoButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
    }

    /**
     * Does nothing until onCreateView has bound the list. The first call builds the adapter over
     * the activity's current list. Later calls pass the adapter whatever list the activity holds
     * now, which matters because onCreateView can swap that list for a new one.
     */
    public void loadPosts() {
        if (postsList != null) {
            if (postsList.getAdapter() == null) {
                postsAdapter = new ConversationAdapter(context, ((ProgramActivity) context).friendsConversations);
                postsList.setAdapter(postsAdapter);
            } else {
                postsAdapter.setConversations(((ProgramActivity) context).friendsConversations);
            }
        }
    }

    /**
     * Needs bindViews to have run, since the icon is looked up there.
     */
    public void showNotificationDot() {
        notificationIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_post, container, false);

        bindViews();
        bindListeners();

        // Runs before the feature-2004 reset below, so the first view shows whatever the activity
        // already held. Showing the fetched list depends on loadPosts being called again.
        loadPosts();

        if (((ProgramActivity) context).appSettingsHelper.isFeatureEnabled(2004)) {
            ((ProgramActivity) context).friendsConversations = new ArrayList<>();
            ((ProgramActivity) context).fetchMoreConversations();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        ((ProgramActivity) context).chatShown = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_attach_picture_private_chat:
                if (sessionHelper.isAppLoggedIn()) {
                    ((ProgramActivity) context).mimeType = "image/jpeg";
                    // From Android 6.0, storage access is a runtime permission, so the activity
                    // checks it first instead of opening the picker directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((ProgramActivity) context).checkStoragePermission();
                    } else {
                        ((ProgramActivity) context).openImagePicker();
                    }
                } else {
                    ((ProgramActivity) this.context).showLoginDialog();
                }
                return;
            case R.id.img_attach_video_private_chat:
                if (sessionHelper.isAppLoggedIn()) {
                    ((ProgramActivity) context).mimeType = "Video/mp4";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((ProgramActivity) context).checkStoragePermission();
                    } else {
                        ((ProgramActivity) context).openVideoPicker();
                    }
                } else {
                    ((ProgramActivity) this.context).showLoginDialog();
                }
                return;
            case R.id.img_friends_post_back_arrow:
                ((ProgramActivity) this.context).onBackPressed();
                return;
            case R.id.img_post_private_chat_button:
                if (sessionHelper.isAppLoggedIn()) {
                    // The same feature 2004 flag that controls fetching also picks the comment
                    // type: "chat" when on, "friendsprogram" otherwise.
                    if (((ProgramActivity) this.context).appSettingsHelper.isFeatureEnabled(2004)) {
                        ((ProgramActivity) this.context).commentType = "chat";
                    } else {
                        ((ProgramActivity) this.context).commentType = "friendsprogram";
                    }

                    String messageText = commentInput.getText().toString();
                    // Blank text still sends when an attachmentPath is set, but blank text without
                    // one only shows a toast.
                    if (messageText.trim().isEmpty() && ((ProgramActivity) context).attachmentPath == null) {
                        Toast.makeText(this.context, "Please enter some text to send", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty message with an attachment is sent as a single space;
                        // whitespace-only text is sent unchanged.
                        if (messageText.isEmpty())
                            messageText = " ";

                        // The field is cleared first, but the text has already been copied into
                        // messageText.
                        commentInput.getText().clear();
                        ((ProgramActivity) context).sendMessage(messageText);
                        // Uses the size of the activity's list after sendMessage returns, so the
                        // scroll targets the last entry at that moment.
                        postsList.scrollToPosition(((ProgramActivity) context).friendsConversations.size() - 1);
                    }
                } else {
                    ((ProgramActivity) this.context).showLoginDialog();
                }
                return;
            // Tapping the field while logged out shows the login dialog; typing itself is not
            // blocked here.
            case R.id.edt_friends_private_comment:
                if(!sessionHelper.isAppLoggedIn()) {
                    ((ProgramActivity) this.context).showLoginDialog();
                }
                return;
            default:
                return;
        }
    }
}
