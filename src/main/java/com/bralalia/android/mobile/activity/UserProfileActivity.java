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
import android.support.v7.widget.ak;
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
import com.c.a.u;
import com.facebook.q;
import com.facebook.t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfileActivity extends BaseAppActivity implements ApiResponseListener {

    u imageLoader;
    ImageView coverImage;
    ImageView userImage;
    TextView userNameText;
    RelativeLayout rankWrapper;
    TextView myRankText;
    RelativeLayout friendsWrapper;
    TextView friendsCountText;
    FloatingActionButton inviteButton;
    RecyclerView programsList;
    Context context2;
    GamificationUserwallResponse userwall;
    String friendAppUserId;
    String friendUserName;
    ArrayList<FacebookFriend> friendsConnectList;
    List<LeaderBoardFriend> leaderboardFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (apiCentral.getTerminal().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user_profile);
        initViews();
        Intent intent = getIntent();
        if (!DialogHelper.isOffline(UserProfileActivity.this)) {
            loadUserProfile(intent.getStringExtra("friend_user_name"), intent.getStringExtra("friend_app_user_id"));
        } else {
            DialogHelper.showInternetDialog(this);
        }
    }

    void initViews() {
        context2 = this;
        imageLoader = u.a(context);
        coverImage = (ImageView) findViewById(R.id.img_profile_cover_image);
        userImage = (ImageView) findViewById(R.id.img_profile_user_image);
        userNameText = (TextView) findViewById(R.id.txt_profile_user_name);
        rankWrapper = (RelativeLayout) findViewById(R.id.lyt_profile_rank_wrapper);
        myRankText = (TextView) findViewById(R.id.txt_my_rank_value);
        friendsWrapper = (RelativeLayout) findViewById(R.id.lyt_profile_friends_wrapper);
        friendsCountText = (TextView) findViewById(R.id.txt_friends_value);
        inviteButton = (FloatingActionButton) findViewById(R.id.fab_invite_friends);
        programsList = (RecyclerView) findViewById(R.id.rcl_profile_programs);

        ak profileAnimation = new ak();

        // vertical list
        LinearLayoutManager programLayoutManager = new LinearLayoutManager(context2, 1, false);
        programsList.setHasFixedSize(true);
        programsList.setLayoutManager(programLayoutManager);
        programsList.setItemAnimator(profileAnimation);
    }

    // load cover image using graph api call
    void loadCoverImage() {
        if (facebookHelper.isLoggedIn()) {
            com.facebook.a_2 accessToken = com.facebook.a_2.a();
            Bundle parameters = new Bundle();
            parameters.putString("fields", "cover");

            q request = q.a(accessToken, friendAppUserId, new q.b_2() {
                @Override
                public void a(t graphResponse) {
                    if (graphResponse.a() == null) {
                        try {
                            if (graphResponse.b() != null) {
                                String coverUrl = graphResponse.b().getJSONObject("cover").getString("source");
                                imageLoader.a(coverUrl).b(R.drawable.gamification_background).a(R.drawable.gamification_background).a().d().a(Bitmap.Config.RGB_565).a(coverImage);
                            }
                        } catch (Exception e) {
                            imageLoader.a(R.drawable.gamification_background).a().d().a(Bitmap.Config.RGB_565).a(coverImage);
                            e.printStackTrace();
                        }
                    } else {
                        imageLoader.a(R.drawable.gamification_background).a().d().a(Bitmap.Config.RGB_565).a(coverImage);
                        AppUtils.logDebug("Facebook get cover error "+graphResponse.a().e());
                    }
                }
            });
            request.a(parameters);
            request.j();
        } else {
            imageLoader.a(R.drawable.gamification_background).a().d().a(Bitmap.Config.RGB_565).a(coverImage);
        }
    }

    // load user profile data
    public void loadUserProfile(String userName, String appUserId) {
        friendAppUserId = appUserId;
        friendUserName = userName;
        if (!DialogHelper.isOffline(UserProfileActivity.this)) {
            DialogHelper.showProgress(context2,"");
            HashMap<String, String> params = new HashMap<>();
            params.put("friend_app_user_id", friendAppUserId);
            apiCentral.callApi(88, params, this, "API_USERWALL_V2_TAG");
        } else {
            DialogHelper.showInternetDialog(this);
        }
    }

    // bind and populate profile details
    private void bindProfile() {
        if (userwall.getProfile_pic_url() != null && !userwall.getProfile_pic_url().isEmpty()) {
            imageLoader.a(userwall.getProfile_pic_url()).a(new RoundedCornersTransformation(370, 0)).b(R.drawable.circular_background_grey).a(R.drawable.circular_background_grey).a().d().a(Bitmap.Config.RGB_565).a(userImage);
        } else {
            if (userwall.getFb_user_id()!=null && !userwall.getFb_user_id().isEmpty()) {
                imageLoader.a("https://graph.facebook.com/"+userwall.getFb_user_id()+"/picture?type=large").a(new RoundedCornersTransformation(370, 0)).b(R.drawable.circular_background_grey).a(R.drawable.circular_background_grey).a().d().a(Bitmap.Config.RGB_565).a(userImage);
            } else {
                imageLoader.a(DialogHelper.getCircularBlurResource(0)).a(R.drawable.circular_background_grey).a().d().a(Bitmap.Config.RGB_565).a(userImage);
            }
        }
        userNameText.setText(friendUserName);
        myRankText.setText(userwall.getRank());
        HashMap<String, String> params = new HashMap<>();
        params.put("friend_app_user_id", friendAppUserId);
        apiCentral.callApi(89, params, this, "API_GET_GLOBAL_LEADERBOARD_V2_TAG");
        friendsConnectList = userwall.getFriendsConnectList();
        if (friendsConnectList != null) {
            friendsCountText.setText(String.valueOf(friendsConnectList.size()));
        }
    }

    // bind and populate programs
    void bindPrograms() {
        ProfileProgramAdapter profileProgramAdapter = new ProfileProgramAdapter(context2, userwall.getFriendsfootprint().getPrograms());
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
                if (userDataManager.getLoginType().equals("login_type_fb")) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    if (com.facebook.d.c.a_2.d()) {
                        com.facebook.d.b.a_2 content = new com.facebook.d.b.a_2.a_3()
                                .a(context2.getResources().getString(R.string.facebook_app_link))
                                .a();
                        com.facebook.d.c.a_2.a((UserProfileActivity)context2, content);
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
        LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.score_board_layout, null);
        ListView mListView = (ListView) v
                .findViewById(R.id.score_boardListView);
        TextView oklabel = (TextView) v
                .findViewById(R.id.headerText);
        oklabel.setTextColor(Color.BLACK);
        LeaderBoardAdapter adapter = new LeaderBoardAdapter(leaderboardFriends, context);
        mListView.setAdapter(adapter);
        mListView.setCacheColorHint(Color.WHITE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        TextView b = (TextView) dialog
                .findViewById(R.id.score_board_ok_button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        apiCentral.logEvent("CHECKED_GLOBAL_LEADERBOARD", null);
    }

    /*
     *  Friends list dialog starts here
     */
    class FriendsAdapter extends RecyclerView.a_2<FriendViewHolder> {

        @Override
        public FriendViewHolder a(ViewGroup viewGroup, int position) {
            View v = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.row_item_profile_friends_list,viewGroup,false);
            return new FriendViewHolder(UserProfileActivity.this,v);
        }

        @Override
        public void a(FriendViewHolder holder, int position) {
            if (friendsConnectList.get(position).getProfile_pic_url() != null && !friendsConnectList.get(position).getProfile_pic_url().isEmpty()) {
                imageLoader.a(friendsConnectList.get(position).getProfile_pic_url()).b(DialogHelper.getCircularBlurResource(position)).a(DialogHelper.getCircularBlurResource(position)).a(new RoundedCornersTransformation(70, 0)).a().d().a(Bitmap.Config.RGB_565).a(holder.userImage);
            } else {
                imageLoader.a(DialogHelper.getCircularBlurResource(position)).a(new RoundedCornersTransformation(70, 0)).a().d().a(Bitmap.Config.RGB_565).a(holder.userImage);
            }
            holder.userName.setText(friendsConnectList.get(position).getName());
        }

        @Override
        public int a() {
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
        ak itemAnimator = new ak();
        recyclerView.setItemAnimator(itemAnimator);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context2,3);
        // vertical orientation
        linearLayoutManager.b(1);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        TextView friendsCloseButton = (TextView) dialog.findViewById(R.id.friends_list_ok_button);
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
        DialogHelper.dismissProgressDialog();
        switch (apiId) {
            case 88:
                userwall = (GamificationUserwallResponse) data;
                bindProfile();
                loadCoverImage();
                bindPrograms();
                setupClickListeners();
                break;
            case 89:
                GlobalLeaderboardResponse gl = (GlobalLeaderboardResponse) data;
                leaderboardFriends = gl.getFriends();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiProgress(int apiId, long progress, long total) {
    }

    @Override
    public void onApiError(int apiId, String message) {
        DialogHelper.dismissProgressDialog();
    }
}
