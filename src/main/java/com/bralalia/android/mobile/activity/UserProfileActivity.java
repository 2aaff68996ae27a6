/*
 * Shows a friend's profile. On create it requests that user's wall (request 88, keyed by the
 * "friend_app_user_id" extra); when the wall arrives in onApiResponse it fills in picture, name,
 * rank, friend count, cover photo and program list, then attaches the click handlers. Binding the
 * profile sends a second request (89) whose leaderboard is stored for the rank dialog. Tapping
 * rank or friends opens a dialog built from those stored lists, and the invite button uses the
 * Facebook invite dialog for Facebook logins and a plain share chooser otherwise.
 */
package com.bralalia.android.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.adapter.LeaderBoardAdapter;
import com.bralalia.android.mobile.adapter.ProfileProgramAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.GamificationUserwallResponse;
import com.bralalia.android.mobile.model.GlobalLeaderboardResponse;
import com.bralalia.android.mobile.model.LeaderBoardFriend;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfileActivity extends BaseAppActivity implements ApiResponseListener {

    Picasso imageLoader;
    ImageView coverImage;
    ImageView userImage;
    TextView userNameText;
    RelativeLayout rankWrapper;
    TextView myRankText;
    RelativeLayout friendsWrapper;
    TextView friendsCountText;
    FloatingActionButton inviteButton;
    RecyclerView programsList;
    Context activityContext;
    /**
     * The wall returned by request 88; null until that response arrives, which is why the cover
     * load, program list and click handlers are all set up only from onApiResponse.
     */
    GamificationUserwallResponse userwall;
    /**
     * Both come from the intent extras through loadUserProfile; the name shown in the header is
     * this extra, not a value from the response.
     */
    String friendAppUserId;
    String friendUserName;
    /**
     * Taken from the wall in bindProfile and may stay null; FriendsAdapter then reports zero
     * items.
     */
    ArrayList<FacebookFriend> friendsConnectList;
    /**
     * Filled only by the response to request 89 and stays null until then.
     */
    List<LeaderBoardFriend> leaderboardFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "Android/Mobile" means portrait; any other terminal gets landscape.
        if (apiCentral.getTerminal().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The no-title feature has to be requested before setContentView, which the framework
        // otherwise rejects with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user_profile);
        initViews();
        Intent intent = getIntent();
        // When offline at start, the connection dialog is shown and nothing is requested, so the
        // screen stays unbound.
        if (!DialogHelper.isOffline(UserProfileActivity.this)) {
            loadUserProfile(intent.getStringExtra("friend_user_name"), intent.getStringExtra("friend_app_user_id"));
        } else {
            DialogHelper.showInternetDialog(this);
        }
    }

    void initViews() {
        activityContext = this;
        imageLoader = Picasso.with(context);
        coverImage = (ImageView) findViewById(R.id.img_profile_cover_image);
        userImage = (ImageView) findViewById(R.id.img_profile_user_image);
        userNameText = (TextView) findViewById(R.id.txt_profile_user_name);
        rankWrapper = (RelativeLayout) findViewById(R.id.lyt_profile_rank_wrapper);
        myRankText = (TextView) findViewById(R.id.txt_my_rank_value);
        friendsWrapper = (RelativeLayout) findViewById(R.id.lyt_profile_friends_wrapper);
        friendsCountText = (TextView) findViewById(R.id.txt_friends_value);
        inviteButton = (FloatingActionButton) findViewById(R.id.fab_invite_friends);
        programsList = (RecyclerView) findViewById(R.id.rcl_profile_programs);

        DefaultItemAnimator profileAnimation = new DefaultItemAnimator();

        // vertical list
        LinearLayoutManager programLayoutManager = new LinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL, false);
        // A fixed size lets the list skip re-measuring itself when its adapter content changes.
        programsList.setHasFixedSize(true);
        programsList.setLayoutManager(programLayoutManager);
        programsList.setItemAnimator(profileAnimation);
    }

    // load cover image using graph api call
    void loadCoverImage() {
        // Every failure lands on the bundled background: no active token, an error response, or a
        // reply with no "cover" object, whose lookup throws and is caught below. A successful
        // reply with no JSON body loads nothing.
        if (AccessToken.isCurrentAccessTokenActive()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Bundle parameters = new Bundle();
            // Only the cover field is asked for; its "source" entry holds the image URL read
            // below.
            parameters.putString("fields", "cover");

            // The user's Facebook id is the graph path, so the request targets that user's node;
            // the callback runs once executeAsync completes.
            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, userwall.getFb_user_id(), new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    if (graphResponse.getError() == null) {
                        try {
                            if (graphResponse.getJSONObject() != null) {
                                String coverUrl = graphResponse.getJSONObject().getJSONObject("cover").getString("source");
                                // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha,
                                // halving bitmap memory; the placeholder shows while loading and
                                // again if the download fails.
                                imageLoader.load(coverUrl).placeholder(R.drawable.gamification_background).error(R.drawable.gamification_background).fit().centerCrop().config(Bitmap.Config.RGB_565).into(coverImage);
                            }
                        } catch (Exception e) {
                            imageLoader.load(R.drawable.gamification_background).fit().centerCrop().config(Bitmap.Config.RGB_565).into(coverImage);
                            e.printStackTrace();
                        }
                    } else {
                        imageLoader.load(R.drawable.gamification_background).fit().centerCrop().config(Bitmap.Config.RGB_565).into(coverImage);
                        AppUtils.logDebug("Facebook get cover error "+graphResponse.getError().getErrorMessage());
                    }
                }
            });
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            imageLoader.load(R.drawable.gamification_background).fit().centerCrop().config(Bitmap.Config.RGB_565).into(coverImage);
        }
    }

    // load user profile data
    public void loadUserProfile(String userName, String appUserId) {
        // Kept in fields because bindProfile later reuses the id for request 89 and the name for
        // the header.
        friendAppUserId = appUserId;
        friendUserName = userName;
        if (!DialogHelper.isOffline(UserProfileActivity.this)) {
            DialogHelper.showProgress(activityContext,"");
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_app_user_id", friendAppUserId);
            // The id 88 is what onApiResponse and onApiError switch on to route this reply.
            apiCentral.sendRequest(88, params, this, "API_USERWALL_V2_TAG");
        } else {
            DialogHelper.showInternetDialog(this);
        }
    }

    // bind and populate profile details
    private void bindProfile() {
        // Picture source in order of preference: the URL from the wall, then the Facebook graph
        // picture for the user's Facebook id, then the first blur resource. An empty string counts
        // as missing, the same as null.
        if (userwall.getProfile_pic_url() != null && !userwall.getProfile_pic_url().isEmpty()) {
            imageLoader.load(userwall.getProfile_pic_url()).transform(new RoundedCornersTransformation(370, 0)).placeholder(R.drawable.circular_background_grey).error(R.drawable.circular_background_grey).fit().centerCrop().config(Bitmap.Config.RGB_565).into(userImage);
        } else {
            if (userwall.getFb_user_id()!=null && !userwall.getFb_user_id().isEmpty()) {
                imageLoader.load("https://graph.facebook.com/"+userwall.getFb_user_id()+"/picture?type=large").transform(new RoundedCornersTransformation(370, 0)).placeholder(R.drawable.circular_background_grey).error(R.drawable.circular_background_grey).fit().centerCrop().config(Bitmap.Config.RGB_565).into(userImage);
            } else {
                imageLoader.load(DialogHelper.getCircularBlurResource(0)).error(R.drawable.circular_background_grey).fit().centerCrop().config(Bitmap.Config.RGB_565).into(userImage);
            }
        }
        userNameText.setText(friendUserName);
        myRankText.setText(userwall.getRank());
        HashMap<String, String> params = new HashMap<>();
        params.put("friend_app_user_id", friendAppUserId);
        // Request 89 is sent from inside the handling of 88, so the leaderboard is asked for only
        // after the wall has arrived and for the same user id; no progress dialog is opened here
        // for it.
        apiCentral.sendRequest(89, params, this, "API_GET_GLOBAL_LEADERBOARD_V2_TAG");
        friendsConnectList = userwall.getFriendsConnectList();
        // With no list, the count text keeps whatever the layout shows.
        if (friendsConnectList != null) {
            friendsCountText.setText(String.valueOf(friendsConnectList.size()));
        }
    }

    // bind and populate programs
    void bindPrograms() {
        // A new adapter replaces any earlier one each time a wall arrives.
        ProfileProgramAdapter profileProgramAdapter = new ProfileProgramAdapter(activityContext, userwall.getFriendsfootprint().getPrograms());
        programsList.setAdapter(profileProgramAdapter);
    }

    // setup profile click listeners
    private void setupClickListeners() {
        rankWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                showLeaderboardDialog();
            }
        });
        friendsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                showFriendsDialog();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook logins get the Facebook invite dialog only when it reports it can show;
                // otherwise the tap does nothing. Any other login type gets a plain text share
                // through the system chooser.
                if (userDataManager.getUserLoginType().equals("login_type_fb")) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    if (AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(activityContext.getResources().getString(R.string.facebook_app_link))
                                .build();
                        // activityContext was set to this activity in initViews, so the cast
                        // holds.
                        AppInviteDialog.show((UserProfileActivity)activityContext, content);
                    }
                } else {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String shareBody = "\nHey! Am using "+getResources().getString(R.string.app_name)+". Join me at "+getResources().getString(R.string.app_download_link)+" for some exciting interaction\n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent, "Invite using"));
                    } catch (Exception ee) {
                    }
                }
            }
        });
    }

    // leaderboard dialog
    void showLeaderboardDialog() {
        // Inflating with a null parent drops the root's layout_ size attributes; the dialog window
        // sizes the view instead.
        LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.score_board_layout, null);
        ListView scoreBoardListView = (ListView) v
                .findViewById(R.id.score_boardListView);
        TextView header = (TextView) v
                .findViewById(R.id.headerText);
        header.setTextColor(Color.BLACK);
        // The adapter receives leaderboardFriends as it stands at the moment of the tap, which is
        // null if request 89 has not answered yet.
        LeaderBoardAdapter adapter = new LeaderBoardAdapter(leaderboardFriends, context);
        scoreBoardListView.setAdapter(adapter);
        scoreBoardListView.setCacheColorHint(Color.WHITE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        // Found through the dialog, which works only after setContentView has installed the view.
        TextView okButton = (TextView) dialog
                .findViewById(R.id.score_board_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Alpha 0 makes the dialog window background fully transparent, so only the inflated
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        // Logged every time the leaderboard dialog opens.
        apiCentral.logEvent("CHECKED_GLOBAL_LEADERBOARD", null);
    }

    /*
     *  Friends list dialog starts here
     */
    class FriendsAdapter extends RecyclerView.Adapter<FriendViewHolder> {

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // attachToRoot is false because the RecyclerView adds each row itself; the parent is
            // passed only so that the row's layout parameters are applied.
            View v = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.row_item_profile_friends_list,viewGroup,false);
            return new FriendViewHolder(UserProfileActivity.this,v);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {
            // A row without a picture URL gets a blur resource chosen by its position, the same
            // one used as placeholder and error image otherwise, so each cell has a stable
            // fallback.
            if (friendsConnectList.get(position).getProfile_pic_url() != null && !friendsConnectList.get(position).getProfile_pic_url().isEmpty()) {
                imageLoader.load(friendsConnectList.get(position).getProfile_pic_url()).placeholder(DialogHelper.getCircularBlurResource(position)).error(DialogHelper.getCircularBlurResource(position)).transform(new RoundedCornersTransformation(70, 0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.userImage);
            } else {
                imageLoader.load(DialogHelper.getCircularBlurResource(position)).transform(new RoundedCornersTransformation(70, 0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.userImage);
            }
            holder.userName.setText(friendsConnectList.get(position).getName());
        }

        @Override
        public int getItemCount() {
            // A missing list means an empty grid, not an error.
            return (friendsConnectList == null ? 0 : friendsConnectList.size());
        }
    }

    void showFriendsDialog() {
        LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_profile_friends_list, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rcl_profile_friends_list);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // Three friends per row, with rows stacked vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activityContext,3);
        // vertical orientation
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        TextView friendsCloseButton = (TextView) dialog.findViewById(R.id.friends_list_ok_button);
        // The adapter reads friendsConnectList directly, so the grid shows the list as it stands
        // when the dialog opens.
        FriendsAdapter adapter = new FriendsAdapter();
        recyclerView.setAdapter(adapter);
        friendsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.playSoundEffect(SoundEffectConstants.CLICK);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
    }

    @Override
    public void onApiResponse(int apiId, Object data) {
        // Dismissed first for every id, including 89, which opened no dialog of its own.
        DialogHelper.dismissProgressDialog();
        switch (apiId) {
            case 88:
                // Order matters: bindProfile sets the friends list and sends request 89, the cover
                // and programs need the wall, and listeners go last so no tap can open a dialog
                // before the wall exists.
                userwall = (GamificationUserwallResponse) data;
                bindProfile();
                loadCoverImage();
                bindPrograms();
                setupClickListeners();
                break;
            case 89:
                GlobalLeaderboardResponse gl = (GlobalLeaderboardResponse) data;
                // Only stored; the leaderboard dialog reads it when it is opened.
                leaderboardFriends = gl.getFriends();
                break;
            default:
                break;
        }
    }

    /**
     * Request progress is not shown.
     */
    @Override
    public void onApiProgress(int apiId, long progress, long total) {
    }

    @Override
    public void onApiError(int apiId, String message) {
        DialogHelper.dismissProgressDialog();
        // Only a failed wall request shows a toast; a failed leaderboard request leaves
        // leaderboardFriends unchanged.
        if (apiId == 88)
            Toast.makeText(activityContext, "Oh! Snap \uD83D\uDE14 Something went wrong", Toast.LENGTH_SHORT).show();
    }
}
