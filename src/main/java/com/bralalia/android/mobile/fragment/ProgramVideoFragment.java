/*
 * Runs the program screen: it shows the program's metadata, counts and action buttons, and plays
 * its recorded video or audio through a shared ExoVideoPlayer, mixing in insert videos, timed
 * overlay ads and IMA ads. onCreateView initialises views, binds program data read from the
 * hosting ProgramActivity, and builds either the player or a no-video thumbnail that opens a
 * document. startPlayback starts a 500 ms handler loop. Each tick of that loop calls
 * updatePlayback, which shows the skip button, shows or removes overlay ads and switches to the
 * next insert video once content reaches its offset. onEnded and the skip button return to content
 * at contentResumeTime. The player and IMA callbacks share the flags insertVideoPlaying and
 * adPlaying, insertVideoIndex, the two resume times and currentUrl, and they log analytics through
 * the activity; onStop releases the player and onResume rebuilds it from currentUrl.
 */
package com.bralalia.android.mobile.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.activity.YouTubePlayerActivity;
import com.bralalia.android.mobile.adapter.ProgramFeedAdapter;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.InsertVideo;
import com.bralalia.android.mobile.model.OverlayAds;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.ExoVideoPlayer;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.ocpsoft.prettytime.PrettyTime;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is itself the listener for player state, IMA errors and events, ads-manager
 * loading, time-bar scrubbing and every click, so onClick dispatches on view id. Nearly every
 * method casts context to ProgramActivity, so the host must be that activity and must also
 * implement VideoPlaybackControlListener, which bindListener enforces.
 */
public class ProgramVideoFragment extends Fragment implements View.OnClickListener, ExoVideoPlayer.PlayerListener,
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, TimeBar.OnScrubListener {
    /**
     * UI
     */
    ImageView floatingButton;
    RecyclerView mixedList;
    AppBarLayout appBar;
    View rootView;
    TextView programName;
    TextView contextButton;
    TextView postedBy;
    TextView programDate;
    ImageView noVideoThumbnail;
    ImageView thumbnail;
    ImageView playIcon;
    LinearLayoutManager layoutManager;
    LayoutInflater inflater;
    Context context;
    Picasso imageLoader;
    ProgramFeedAdapter mixedAdapter;
    /**
     * Tracks the fragment's own full-screen layout, set only by enterFullScreen and
     * exitFullScreen; onClick checks it separately from the activity's fullScreen flag.
     */
    public boolean fullScreen;
    /**
     * Last path segment of the program's document URL, stored when the no-video thumbnail is
     * tapped; onDestroy deletes the cache file of this name, and the download callbacks reopen the
     * file by it.
     */
    String documentName;
    /**
     * Social
     */
    AppPreferences userSession;
    /**
     * Program
     */
    UserPreferences settings;
    /**
     * Content URL: the recorded video, or the audio link when there is no recorded video; null
     * when neither is set. It is assigned only non-empty values, so non-null here also means the
     * player views were built.
     */
    String videoUrl;
    TextView likeLabel;
    TextView likeCount;
    TextView commentCount;
    TextView viewCount;
    ImageView actionButton0;
    ImageView actionButton1;
    ImageView actionButton2;
    ImageView likeIcon;
    RelativeLayout videoPlayerWrapper;
    RelativeLayout likeButtonWrapper;
    RelativeLayout commentButtonWrapper;
    RelativeLayout viewButtonWrapper;
    LinearLayout metaWrapper;
    NestedScrollView synopsisWrapper;
    /**
     * Set by onPause only when the player was actually playing, and cleared by onResume after it
     * restarts playback, so a paused video stays paused across a pause and resume.
     */
    boolean resumeAfterPause = false;
    /**
     * One-shot autoplay delay started by bindProgramData; onStop cancels it so it cannot start
     * playback after the player is released.
     */
    CountDownTimer progressTimer;
    /**
     * Video Player
     */
    private ExoVideoPlayer player;
    @SuppressWarnings("FieldCanBeLocal")
    private String currentUrl;
    private ProgressBar bufferingProgress;
    private SimpleExoPlayerView playerView;
    private TextView skipButton;
    private TextView audioTrackButton;
    private ImageView fullScreenToggle;
    /**
     * Content position in ms, saved by onPaused and on CONTENT_PAUSE_REQUESTED. Content resumes
     * from here after an insert video ends or is skipped and after IMA hands back control.
     */
    private long contentResumeTime;
    /**
     * Insert-video position in ms, saved by onPaused while an insert video plays. onResume seeks
     * back to it and onDestroy reports it as view time; onEnded resets it to 0.
     */
    long insertVideoResumeTime;
    /**
     * False until the first content onReady, which logs CONTENT_PLAY_START and records
     * contentDuration; every later content onReady logs CONTENT_PLAY_RESUME instead.
     */
    boolean contentStarted = false;
    boolean insertVideoPlaying = false;
    /**
     * Index into programView.getInsert_videos() of the insert video that is armed or playing; -1
     * means none. advanceInsertVideo steps it. For example, with two insert videos it goes -1,
     * then 0 while binding data, then 1 after the first ends, then back to -1 after the second.
     */
    int insertVideoIndex = -1;
    /**
     * Duration of the playing insert video, captured in onReady and logged in whole seconds as
     * view_time when it ends.
     */
    long insertVideoDuration;
    /**
     * Content duration captured on the first content onReady; every content analytics event
     * reports it in whole seconds as total_video_time.
     */
    long contentDuration;
    /**
     * The host activity, bound in onAttach; told when playback becomes ready and when it pauses or
     * ends.
     */
    VideoPlaybackControlListener playbackListener;
    /**
     * Overlay Ads
     */
    private OverlayAds currentOverlayAd;
    RelativeLayout overlayAdsWrapper;
    /**
     * The inflated quiz or call-to-action view inside overlayAdsWrapper; every switch between
     * streams and every new overlay removes it from the wrapper first.
     */
    View overlayAdView;
    /**
     * Google Ads
     */
    private ImaSdkFactory imaSdkFactory;
    private VideoAdPlayer adPlayer;
    private ContentProgressProvider contentProgressProvider;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private AdDisplayContainer adDisplayContainer;
    /**
     * True from the IMA loadAd or playAd call until CONTENT_RESUME_REQUESTED or an ad error. While
     * true, player callbacks are forwarded to adCallbacks instead of logging content events, and
     * content progress reports not-ready.
     */
    private boolean adPlaying;
    /**
     * When non-null, initAds fetches the ad response from this URL into adResponseXml.
     */
    private String adTagUrl;
    /**
     * Ad response text handed to AdsRequest.setAdsResponse. It stays null until the fetch in
     * initAds succeeds.
     */
    private String adResponseXml;
    private TextView overlayAdLabel;
    DefaultTimeBar timeBar;
    /**
     * Created with the fragment and used to run progressRunnable every 500 ms.
     */
    private Handler handler = new Handler();
    /**
     * Callbacks registered by the IMA SDK through addCallback. onReady, onPaused, onEnded and
     * onError notify each of them while adPlaying is true.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>(1);
    /**
     * Parses the program's start_time; a program less than a day old is shown relatively,
     * otherwise shortDateFormat prints day, short month and two-digit year.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM yy");
    /*
     * Application Constants.
     */
    private final int oneSecondMs = 1000;
    private final int oneMinuteMs = 60 * oneSecondMs;
    private final int oneHourMs = 60 * oneMinuteMs;
    @SuppressWarnings("unused")
    private final int oneDayMs = 24 * oneHourMs;

    /**
     * The call order matters. initViews sets context, settings and the list views;
     * refreshMixedList and bindProgramData read them; bindProgramData may inflate the player views
     * that registerClickListeners then wires up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_program_video, container, false);
        this.inflater = inflater;
        initViews();
        refreshMixedList();
        bindProgramData();
        registerClickListeners();
        // When the activity was opened from a notification whose notification_type is "chat", a
        // logged-in user goes straight to the chat fragment with any playing video paused, and a
        // logged-out user sees the login dialog.
        if (((ProgramActivity) context).launchIntent != null
                && ((ProgramActivity) context).launchIntent.getExtras() != null
                && ((ProgramActivity) context).launchIntent.getExtras().getString("notification_type") != null
                && ((ProgramActivity) context).launchIntent.getExtras().getString("notification_type").equals("chat")) {
            if (settings.isAppLoggedIn()) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                ((ProgramActivity) context).showChatFragment();
            } else {
                ((ProgramActivity) context).showLoginDialog();
            }
        }
        return rootView;
    }

    /**
     * Must run first. Context is taken from getActivity(), and every later cast to ProgramActivity
     * depends on it.
     */
    void initViews() {
        context = getActivity();
        imageLoader = Picasso.with(context);
        settings = UserPreferences.getInstance(context);
        userSession = AppPreferences.getInstance(context);

        fullScreen = false;

        metaWrapper = (LinearLayout) rootView.findViewById(R.id.lyt_program_video_meta_wrapper);

        noVideoThumbnail = (ImageView) rootView.findViewById(R.id.img_program_no_video_thumbnail);
        programName = (TextView) rootView.findViewById(R.id.txt_program_name);
        contextButton = (TextView) rootView.findViewById(R.id.txt_program_context_button);
        postedBy = (TextView) rootView.findViewById(R.id.txt_program_posted_by);
        programDate = (TextView) rootView.findViewById(R.id.txt_program_date);

        appBar = (AppBarLayout) rootView.findViewById(R.id.lyt_program_video_app_bar);

        actionButton0 = (ImageView) rootView.findViewById(R.id.img_action_button_0);
        actionButton1 = (ImageView) rootView.findViewById(R.id.img_action_button_1);
        actionButton2 = (ImageView) rootView.findViewById(R.id.img_action_button_2);

        mixedList = (RecyclerView) rootView.findViewById(R.id.rcl_program_mixed_list);
        floatingButton = (ImageView) rootView.findViewById(R.id.img_program_floating_button);

        likeButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_like_button_wrapper);
        likeIcon = (ImageView) rootView.findViewById(R.id.img_program_video_like_icon);
        likeLabel = (TextView) rootView.findViewById(R.id.txt_program_video_like_label);
        likeCount = (TextView) rootView.findViewById(R.id.txt_program_video_like_count);

        commentButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_comment_button_wrapper);
        commentCount = (TextView) rootView.findViewById(R.id.txt_program_video_comment_count);

        viewButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_view_button_wrapper);
        viewCount = (TextView) rootView.findViewById(R.id.txt_program_video_view_count);

        // The mixed feed list gets a vertical linear layout manager and the default item animator
        // before refreshMixedList sets its adapter.
        mixedList.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mixedList.setLayoutManager(layoutManager);
        mixedList.setItemAnimator(animator);
    }

    /**
     * contextButton is registered for a context menu so that openContextMenu in onClick shows the
     * menu built in onCreateContextMenu.
     */
    void registerClickListeners() {
        registerForContextMenu(contextButton);
        contextButton.setOnClickListener(this);

        actionButton0.setOnClickListener(this);
        actionButton1.setOnClickListener(this);
        actionButton2.setOnClickListener(this);

        floatingButton.setOnClickListener(this);

        likeButtonWrapper.setOnClickListener(this);
        commentButtonWrapper.setOnClickListener(this);
        viewButtonWrapper.setOnClickListener(this);

        // A non-null videoUrl means bindProgramData took the player branch, so skipButton has been
        // looked up. Without a content URL, skipButton may still be null at this point.
        if (videoUrl != null) {
            skipButton.setOnClickListener(this);
        }
    }

    /**
     * Fills the header, counts, synopsis and floating-button colour from programView. It then
     * either builds the player and schedules autoplay, or shows the no-video thumbnail. It also
     * chooses between insert videos and IMA ads.
     */
    void bindProgramData() {
        if (programName != null) {
            // A white header colour, upper or lower case hex, switches the header texts to dark
            // grey #333333; any other colour keeps the layout's text colour.
            if (settings.getActivityHeaderColor().equals("FFFFFF") ||
                    settings.getActivityHeaderColor().equals("ffffff")) {
                programName.setTextColor(Color.parseColor("#333333"));
                contextButton.setTextColor(Color.parseColor("#333333"));
                postedBy.setTextColor(Color.parseColor("#333333"));
                programDate.setTextColor(Color.parseColor("#333333"));
            }

            /* Meta Data */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                programName.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getName(), Html.FROM_HTML_MODE_LEGACY));
                // The "From: " line is shown only when feature 2012 is enabled and posted_by is
                // non-empty; in every other case the view is hidden.
                if (((ProgramActivity) context).appSettingsHelper.isFeatureEnabled(2012)) {
                    if (((ProgramActivity) context).programView.getProgram().getPosted_by() != null &&
                            !((ProgramActivity) context).programView.getProgram().getPosted_by().isEmpty()) {
                        postedBy.setText(Html.fromHtml("From: " + ((ProgramActivity) context).programView.getProgram().getPosted_by(),
                                Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        postedBy.setVisibility(View.GONE);
                    }
                } else {
                    postedBy.setVisibility(View.GONE);
                }
            } else {
                programName.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getName()));
                if (((ProgramActivity) context).appSettingsHelper.isFeatureEnabled(2012)) {
                    if (((ProgramActivity) context).programView.getProgram().getPosted_by() != null &&
                            !((ProgramActivity) context).programView.getProgram().getPosted_by().isEmpty()) {
                        postedBy.setText(Html.fromHtml("From: " + ((ProgramActivity) context).programView.getProgram().getPosted_by()));
                    } else {
                        postedBy.setVisibility(View.GONE);
                    }
                } else {
                    postedBy.setVisibility(View.GONE);
                }
            }

            // The menu button follows the program-screen setting; its clicks open the context
            // menu.
            if (settings.isShowMenuIconInProgramScreen()) {
                contextButton.setVisibility(View.VISIBLE);
            } else {
                contextButton.setVisibility(View.GONE);
            }

            // The age is converted to whole days, truncating. For example, a start 5 hours ago
            // gives 0 and is shown by PrettyTime as relative text, while one 30 hours ago gives 1
            // and uses the short date. A future start gives a negative difference, which is also
            // below 1.
            if (((ProgramActivity) context).programView.getProgram().getStart_time() != null &&
                    !((ProgramActivity) context).programView.getProgram().getStart_time().isEmpty()) {
                try {
                    Date date = fullDateFormat.parse(((ProgramActivity) context).programView.getProgram().getStart_time());
                    if (TimeUnit.DAYS.convert(new Date().getTime() - date.getTime(), TimeUnit.MILLISECONDS) < 1) {
                        programDate.setText(new PrettyTime().format(date));
                    } else {
                        programDate.setText(shortDateFormat.format(date));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    programDate.setVisibility(View.GONE);
                }
            } else {
                programDate.setVisibility(View.GONE);
            }

            /* Like, comment and view counts */
            if (((ProgramActivity) context).programView.getProgram().getIs_favorite() == 1) {
                imageLoader.load(R.drawable.program_like_icon_red).fit()
                        .centerCrop()
                        .into(likeIcon);
                likeLabel.setText("Liked");
            }
            likeCount.setText(String.valueOf(((ProgramActivity) context).programView.getProgram().getNbr_favs()));
            // Comment and view counts arrive as strings; null or empty shows "0". The like count
            // is numeric and is printed directly.
            if (((ProgramActivity) context).programView.getProgram().getNbr_conversations() != null &&
                    !((ProgramActivity) context).programView.getProgram().getNbr_conversations().isEmpty()) {
                commentCount.setText(((ProgramActivity) context).programView.getProgram().getNbr_conversations());
            } else {
                commentCount.setText("0");
            }
            if (((ProgramActivity) context).programView.getProgram().getNbr_views() != null
                    && !((ProgramActivity) context).programView.getProgram().getNbr_views().isEmpty()) {
                viewCount.setText(((ProgramActivity) context).programView.getProgram().getNbr_views());
            } else {
                viewCount.setText("0");
            }
            /* Synopsis */
            if (((ProgramActivity) context).apiCentral.getTerminal().equals("Android/Tablet")) {
                if (((ProgramActivity) context).programView.getProgram().getSynopsis() != null &&
                        !((ProgramActivity) context).programView.getProgram().getSynopsis().isEmpty()) {

                    // Inflated with no parent and then added to the scroll wrapper.
                    View layout = inflater.inflate(R.layout.row_item_program_synopsis, null);

                    synopsisWrapper = (NestedScrollView) rootView.findViewById(R.id.n_scroll_program_synopsis_wrapper);
                    synopsisWrapper.addView(layout);
                    TextView text = (TextView) layout.findViewById(R.id.txt_synopsis);
                    TextView viewMore = (TextView) layout.findViewById(R.id.txt_view_more_label);

                    /* Remove all img tags. */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getSynopsis()
                                .replaceAll("<img[^>]*>", ""), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        text.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getSynopsis()
                                .replaceAll("<img[^>]*>", "")));
                    }

                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ProgramActivity) context).fetchProgramDescription();
                        }
                    });

                    viewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ProgramActivity) context).fetchProgramDescription();
                        }
                    });
                }
            }
        }

        // Insert videos and IMA ads are exclusive. With insert videos, advanceInsertVideo arms
        // index 0 and initAds never runs, so imaSdkFactory and adsLoader stay null; without them,
        // IMA is set up instead.
        if (((ProgramActivity) context).programView != null) {
            if (((ProgramActivity) context).programView.getInsert_videos() != null &&
                    !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) {
                advanceInsertVideo();
            } else {
                initAds();
            }

            // The recorded video takes priority over the audio link; both feed the same player.
            if (((ProgramActivity) context).programView.getProgram() != null) {
                if (((ProgramActivity) context).programView.getProgram().getRecorded_video() != null &&
                        !((ProgramActivity) context).programView.getProgram().getRecorded_video().isEmpty()) {
                    videoUrl = ((ProgramActivity) context).programView.getProgram().getRecorded_video();
                } else if (((ProgramActivity) context).programView.getProgram().getAudio_link() != null &&
                        !((ProgramActivity) context).programView.getProgram().getAudio_link().isEmpty()) {
                    videoUrl = ((ProgramActivity) context).programView.getProgram().getAudio_link();
                }
            }

            // The player is built when there is either an insert video or a content URL. On the
            // mobile terminal the orientation is unlocked, so rotating reaches
            // onConfigurationChanged, which switches full screen.
            if ((((ProgramActivity) context).programView.getInsert_videos() != null &&
                    !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) ||
                    ((videoUrl != null && !videoUrl.isEmpty()))) {
                if (((ProgramActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
                    ((ProgramActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                noVideoThumbnail.setVisibility(View.GONE);

                // Both resume times start at 0, so the first switch to an insert video and the
                // first return to content begin from the start.
                initVideoPlayer();
                insertVideoResumeTime = 0;
                contentResumeTime = 0;
                settings.setRefreshLounge(true);
                // One-shot 1500 ms delay; because the interval equals the length, onTick has
                // nothing to do. Autoplay needs the setting on and a non-null content URL that is
                // not on youtube.com, so programs with only insert videos and YouTube links wait
                // for a tap.
                progressTimer = new CountDownTimer(1500, 1500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (settings.isAutoPlayProgramVideo() && videoUrl != null &&
                                !videoUrl.startsWith("https://www.youtube.com")) {
                            startPlayback();
                        }
                    }
                }.start();
            } else {
                // Without any playable media, the full-size thumbnail becomes the tap target:
                // onClick opens the program's document, or zooms the thumbnail when there is no
                // document.
                noVideoThumbnail.setVisibility(View.VISIBLE);
                noVideoThumbnail.setOnClickListener(this);

                if (((ProgramActivity) context).programView.getProgram().getThumbnail() != null &&
                        !((ProgramActivity) context).programView.getProgram().getThumbnail().isEmpty()) {
                    imageLoader.load(((ProgramActivity) context).programView.getProgram().getThumbnail())
                            .placeholder(DialogHelper.getBlurResource(0))
                            .error(DialogHelper.getBlurResource(0))
                            .fit()
                            .centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(noVideoThumbnail);
                } else {
                    imageLoader.load(DialogHelper.getBlurResource(0))
                            .error(DialogHelper.getBlurResource(0))
                            .fit()
                            .centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(noVideoThumbnail);
                }

                // The meta block gets a bottom-to-top gradient background, and the description is
                // requested right away because there is no player.
                metaWrapper.setBackgroundResource(R.drawable.alpha_gradient_bottom_to_top);

                ((ProgramActivity) context).fetchProgramDescription();
            }
        }

        // The floating button's background drawable is recoloured with the header colour, or dark
        // grey for a white header. Color.parseColor throws IllegalArgumentException on a bad hex
        // value, which is caught, and the background then keeps its layout colour.
        try {
            if (!settings.getActivityHeaderColor().equals("FFFFFF") && !settings.getActivityHeaderColor().equals("ffffff")) {
                ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#" + settings.getActivityHeaderColor()));
            } else {
                ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#333333"));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /* Video */
    void initVideoPlayer() {
        /* Video Player Wrapper */
        inflater.inflate(R.layout.program_video_layout, (FrameLayout) rootView.findViewById(R.id.lyt_program_video_wrapper));
        // The player layout is inflated into the video FrameLayout, so these lookups through
        // rootView find views that exist only after this inflate.
        videoPlayerWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_video_player_wrapper);

        /* Views */
        thumbnail = (ImageView) rootView.findViewById(R.id.img_program_video_thumbnail);
        playIcon = (ImageView) rootView.findViewById(R.id.img_program_video_play_icon);
        overlayAdsWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_overlay_ads_wrapper);

        /* Video Player */
        player = ExoVideoPlayer.getInstance();
        // Registers this fragment as the PlayerListener, so buffering, ready, pause, end and error
        // callbacks from the shared player arrive here; volume is set to full.
        player.initialize(context, this);
        player.getPlayer().setVolume(1);
        playerView = (SimpleExoPlayerView) rootView.findViewById(R.id.video_frame);
        // The view must be bound to the same underlying player instance that play and seek act on;
        // onResume rebinds it after each release.
        playerView.setPlayer(player.getPlayer());

        /* Time Bar */
        timeBar = (DefaultTimeBar) playerView.findViewById(R.id.exo_progress);

        bufferingProgress = (ProgressBar) rootView.findViewById(R.id.pb_program_video_on_buffering_logo);
        overlayAdLabel = (TextView) rootView.findViewById(R.id.txt_program_video_overlay_ad_label);
        skipButton = (TextView) rootView.findViewById(R.id.txt_program_video_overlay_ad_skip_button);

        audioTrackButton = (TextView) rootView.findViewById(R.id.txt_select_track);
        fullScreenToggle = (ImageView) rootView.findViewById(R.id.img_full_screen_toggle_button);

        // The thumbnail and its play icon both start playback through onClick.
        thumbnail.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        // Scrub callbacks come here; only onScrubStop acts, and only during content.
        timeBar.setListener(this);

        if (((ProgramActivity) context).programView.getProgram().getThumbnail() != null &&
                !((ProgramActivity) context).programView.getProgram().getThumbnail().isEmpty()) {
            imageLoader.load(((ProgramActivity) context).programView.getProgram().getThumbnail())
                    .placeholder(DialogHelper.getBlurResource(0))
                    .error(DialogHelper.getBlurResource(0))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(thumbnail);
        } else {
            imageLoader.load(DialogHelper.getBlurResource(0)).error(DialogHelper.getBlurResource(0))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(thumbnail);
        }

        // Applies the inline layout: the player height comes from a dimension resource and overlay
        // ads sit below the player.
        exitFullScreen();
    }

    /**
     * Shows up to three action buttons from the activity's actionButtons, hiding the rest. For
     * example, two entries show buttons 0 and 1 and hide 2. An entry with an empty logo URL is
     * still shown but keeps its current image; logo URLs must not be null.
     */
    public void updateActionButtons() {
        if (((ProgramActivity) context).actionButtons != null && ((ProgramActivity) context).actionButtons.size() > 0) {
            if (!((ProgramActivity) context).actionButtons.get(0).getLogo_url().isEmpty()) {
                imageLoader.load(((ProgramActivity) context).actionButtons.get(0).getLogo_url())
                        .placeholder(R.drawable.image_placeholder_transparent)
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(actionButton0);
            }

            actionButton0.setVisibility(View.VISIBLE);

            if (((ProgramActivity) context).actionButtons.size() > 1) {
                if (!((ProgramActivity) context).actionButtons.get(1).getLogo_url().isEmpty()) {
                    imageLoader.load(((ProgramActivity) context).actionButtons.get(1).getLogo_url())
                            .placeholder(R.drawable.image_placeholder_transparent)
                            .fit()
                            .centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(actionButton1);
                }

                actionButton1.setVisibility(View.VISIBLE);

                if (((ProgramActivity) context).actionButtons.size() > 2) {
                    if (!((ProgramActivity) context).actionButtons.get(2).getLogo_url().isEmpty()) {
                        imageLoader.load(((ProgramActivity) context).actionButtons.get(2).getLogo_url())
                                .placeholder(R.drawable.image_placeholder_transparent)
                                .fit()
                                .centerCrop()
                                .config(Bitmap.Config.RGB_565)
                                .into(actionButton2);
                    }

                    actionButton2.setVisibility(View.VISIBLE);
                } else {
                    actionButton2.setVisibility(View.GONE);
                }
            } else {
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
            }
        } else {
            actionButton0.setVisibility(View.GONE);
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter over the activity's mixed items, jockey and timeline.
     * Later calls push new data into the same adapter. Calls made before the view exists do
     * nothing.
     */
    public void refreshMixedList() {
        if (mixedList != null) {
            if (mixedList.getAdapter() == null) {
                mixedAdapter = new ProgramFeedAdapter(context, ((ProgramActivity) context).mixedItems,
                        ((ProgramActivity) context).jockey, ((ProgramActivity) context).twitterTimeline);
                mixedList.setAdapter(mixedAdapter);
            } else {
                mixedAdapter.updateData(((ProgramActivity) context).mixedItems,
                        ((ProgramActivity) context).jockey, ((ProgramActivity) context).twitterTimeline);
            }
        }
    }

    /**
     * Creates the IMA ads loader and registers this fragment for its load and error events. No ad
     * is requested here; startPlayback sends the request, carrying whatever adResponseXml holds at
     * that moment.
     */
    void initAds() {
        // Create the ad player and the content progress provider.
        initAdPlayers();

        // Create an AdsLoader.
        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(context);

        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        if (adTagUrl != null) {
            /* Fetch the VAST XML asynchronously. */
            AndroidNetworking.get(adTagUrl).build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    AppUtils.logDebug("XML RESPONSE onFailure " + String.valueOf(anError.getErrorCode()) + " " + anError.getErrorDetail());
                }

                @Override
                public void onResponse(String response) {
                    AppUtils.logDebug("XML RESPONSE " + response);
                    adResponseXml = response;
                }
            });
        }
    }

    /**
     * Builds the adapter through which IMA drives the shared ExoVideoPlayer for ads, and the
     * provider IMA polls for content progress; both read the player field at call time, so they
     * follow any player replaced in onResume.
     */
    void initAdPlayers() {
        // Create the ads player.
        adPlaying = false;
        adPlayer =
                new VideoAdPlayer() {
                    // Retrieves the video player's current position in ms.
                    @Override
                    public VideoProgressUpdate getAdProgress() {
                        if (player == null) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        }
                        // Ad progress is reported only while an ad is flagged as playing and the
                        // duration is known; before that, IMA gets VIDEO_TIME_NOT_READY.
                        if (adPlaying && player.getDuration() > 0) {
                            return new VideoProgressUpdate(
                                    player.getPosition(),
                                    player.getDuration());
                        } else {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        }
                    }

                    @Override
                    public void loadAd(String url) {
                        AppUtils.logDebug("loadAd()");
                        adPlaying = true;
                        currentUrl = url;
                    }

                    // Pause the video.
                    @Override
                    public void pauseAd() {
                        AppUtils.logDebug("pauseAd()");
                        player.pause();
                    }

                    // Play the ad from the start.
                    @Override
                    public void playAd() {
                        AppUtils.logDebug("playAd()");
                        // Seeks to 0 on every call, and resumeAd delegates here, so a resumed ad
                        // starts again from its beginning.
                        adPlaying = true;
                        player.seekAndPlay(0);
                    }

                    @Override
                    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
                        adCallbacks.add(callback);
                    }

                    @Override
                    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
                        adCallbacks.remove(callback);
                    }

                    @Override
                    public void stopAd() {
                        AppUtils.logDebug("stopAd()");
                        player.stop();
                    }

                    @Override
                    public void resumeAd() {
                        AppUtils.logDebug("resumeAd()");
                        playAd();
                    }
                };

        // Reports content position and duration to IMA so it can schedule ads. While an ad plays,
        // or before the duration is known (0 or less), it reports not-ready.
        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (adPlaying || player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(player.getPosition(),
                        player.getDuration());
            }
        };
    }

    /**
     * On the tablet terminal the mixed list is hidden. The player fills its parent, overlay ads
     * are aligned to the player's bottom edge so they sit over the video, and the floating chat
     * button is hidden.
     */
    void enterFullScreen() {
        fullScreen = true;
        if (((ProgramActivity) context).apiCentral.getTerminal().equals("Android/Tablet")) {
            mixedList.setVisibility(View.GONE);
        }
        videoPlayerWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.lyt_video_player_wrapper);
        overlayAdsWrapper.setLayoutParams(params);
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Undoes enterFullScreen: the mixed list returns on tablets and overlay ads move below the
     * player. The floating button is only ever shown here when the setting allows it; it is never
     * hidden here.
     */
    public void exitFullScreen() {
        fullScreen = false;
        if (((ProgramActivity) context).apiCentral.getTerminal().equals("Android/Tablet")) {
            mixedList.setVisibility(View.VISIBLE);
        }
        videoPlayerWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) context.getResources()
                        .getDimension(R.dimen.program_screen_video_player_height)));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.lyt_video_player_wrapper);
        overlayAdsWrapper.setLayoutParams(params);
        if (settings.isShowFriendsChatIconInProgramScreen()) {
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBuffering() {
        // The buffering spinner is hidden again by onReady, onPaused, onEnded and onError.
        bufferingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Runs each time the player becomes ready, including after seeks and after switching streams,
     * so the host is told playback started every time.
     */
    @Override
    public void onReady() {
        bufferingProgress.setVisibility(View.GONE);
        playbackListener.onPlaybackStarted();
        // While an IMA ad plays, the ready state is passed on to the SDK's callbacks and no
        // content analytics are logged.
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                callback.onPlay();
            }
        } else {
            // Insert videos show the ad label and record their duration for the INSERT_VIDEO event
            // that onEnded logs.
            if (insertVideoPlaying) {
                overlayAdLabel.setVisibility(View.VISIBLE);
                insertVideoDuration = player.getDuration();
            } else {
                overlayAdLabel.setVisibility(View.GONE);
                // Durations are logged in whole seconds; for example, 125,400 ms becomes "125".
                // drop_time is always 0 for both START and RESUME.
                if (contentStarted) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("video_url", videoUrl);
                    map.put("video_source", "TeleTango");
                    map.put("total_video_time", String.valueOf(player.getDuration() / 1000));
                    map.put("drop_time", String.valueOf(0));
                    ((ProgramActivity) context).logEvent("CONTENT_PLAY_RESUME", map);
                } else {
                    contentDuration = player.getDuration();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("video_url", videoUrl);
                    map.put("video_source", "TeleTango");
                    map.put("total_video_time", String.valueOf(contentDuration / 1000));
                    map.put("drop_time", String.valueOf(0));
                    ((ProgramActivity) context).logEvent("CONTENT_PLAY_START", map);
                    contentStarted = true;
                }
            }

            // Re-enables the skip, track and full-screen buttons that detachClickListeners removes
            // while switching streams.
            attachClickListeners();

            // The track dialog is shown automatically only when there are several audio languages
            // and none has been chosen; a chosen one is kept while the video offers it, otherwise
            // the first language is stored as the selection.
            if (player.getAudioLanguages().size() > 1) {
                audioTrackButton.setVisibility(View.VISIBLE);

                if (settings.getSelectedAudioLanguage().isEmpty()) {
                    showAudioTrackDialog();
                } else if (!player.getAudioLanguages().contains(settings.getSelectedAudioLanguage())) {
                    settings.setSelectedAudioLanguage(player.getAudioLanguages().size() > 0 ?
                            player.getAudioLanguages().get(0) : "");
                }
            } else {
                settings.setSelectedAudioLanguage(player.getAudioLanguages().size() > 0 ?
                        player.getAudioLanguages().get(0) : "");
            }
        }
    }

    /**
     * The position is saved into the resume time of whichever stream is playing, chosen by
     * insertVideoPlaying, before anything else reads it.
     */
    @Override
    public void onPaused() {
        bufferingProgress.setVisibility(View.GONE);
        playbackListener.onPlaybackStopped();
        if (insertVideoPlaying) {
            insertVideoResumeTime = (int) player.getPosition();
        } else {
            contentResumeTime = (int) player.getPosition();
        }
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                callback.onPause();
            }
        } else {
            // Only content pauses are logged, with drop_time being the saved position in seconds;
            // insert-video pauses log nothing.
            if (!insertVideoPlaying) {
                HashMap<String, String> map = new HashMap<>();
                map.put("video_url", videoUrl);
                map.put("video_source", "TeleTango");
                map.put("total_video_time", String.valueOf(contentDuration / 1000));
                map.put("drop_time", String.valueOf(contentResumeTime / 1000));
                ((ProgramActivity) context).logEvent("CONTENT_PLAY_PAUSE", map);
            }
        }
    }

    /**
     * The host is told playback stopped, and ad endings go to the IMA callbacks. For content,
     * adsLoader exists only when there are no insert videos, so contentComplete tells IMA the
     * content finished.
     */
    @Override
    public void onEnded() {
        playbackListener.onPlaybackStopped();
        bufferingProgress.setVisibility(View.GONE);
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                callback.onEnded();
            }
        } else {
            if (adsLoader != null) {
                adsLoader.contentComplete();
            }

            detachClickListeners();

            // When an insert video ends, its overlay and skip button are cleared, it is marked
            // shown so it never plays again, and content resumes from contentResumeTime. With no
            // content URL the thumbnail returns so a tap can restart.
            if (insertVideoPlaying) {
                if (overlayAdView != null) {
                    overlayAdsWrapper.removeView(overlayAdView);
                }

                skipButton.setVisibility(View.GONE);
                insertVideoResumeTime = 0;
                insertVideoPlaying = false;

                ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex)
                        .setAdShown(true);

                // play loads the content URL, and seekAndPlay then restores the saved position
                // instead of starting from 0.
                if (videoUrl != null) {
                    currentUrl = videoUrl;
                    player.play(currentUrl);
                    player.seekAndPlay(contentResumeTime);
                } else {
                    thumbnail.setVisibility(View.VISIBLE);
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("ad_id", ((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getId());
                map.put("video_url", ((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getRecorded_video());
                // A full view logs the duration captured in onReady as view_time, with skipped
                // false and skipped_at 0.
                map.put("view_time", String.valueOf(insertVideoDuration / 1000));
                map.put("skipped", String.valueOf(false));
                map.put("skipped_at", String.valueOf(0));
                ((ProgramActivity) context).logAnalyticsEvent("INSERT_VIDEO", map);

                // Arms the next insert video, or -1 after the last one; checkInsertVideoStart
                // starts it when content passes its offset.
                advanceInsertVideo();
            } else {
                // drop_time here is the position where content ended, in seconds.
                HashMap<String, String> map = new HashMap<>();
                map.put("video_url", videoUrl);
                map.put("video_source", "TeleTango");
                map.put("total_video_time", String.valueOf(contentDuration / 1000));
                map.put("drop_time", String.valueOf(player.getPosition() / 1000));
                ((ProgramActivity) context).logEvent("CONTENT_PLAY_STOP", map);
            }
        }
    }

    /**
     * Lists the player's audio languages as checkboxes in a titleless, cancelable dialog. The
     * checked row is the stored language, or the first row when none is stored, and tapping a row
     * switches the track and dismisses the dialog. An empty list shows a toast instead.
     */
    void showAudioTrackDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_audio_track);

        ListView trackList = (ListView) dialog.findViewById(R.id.list_audio_tracks);

        final ArrayList<String> languages = player.getAudioLanguages();

        if (!languages.isEmpty()) {
            // A local class that captures the languages list and the dialog, so row clicks can
            // update settings and dismiss.
            class TrackSelectionAdapter extends BaseAdapter {
                @Override
                public int getCount() {
                    return languages.size();
                }

                @Override
                public Object getItem(int i) {
                    // Rows are built straight from languages by position, so item and id lookups
                    // return placeholders.
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(final int i, View view, ViewGroup viewGroup) {
                    // A new row is inflated on every call; convertView is not reused.
                    View rowView = inflater.inflate(R.layout.row_item_video_language_list,
                            null);
                    CheckBox language = (CheckBox) rowView.findViewById(R.id.chk_language);
                    language.setText(languages.get(i));

                    if (settings.getSelectedAudioLanguage().isEmpty()) {
                        if (i == 0) {
                            language.setChecked(true);
                        } else {
                            language.setChecked(false);
                        }
                    } else {
                        if (languages.get(i).equals(settings.getSelectedAudioLanguage())) {
                            language.setChecked(true);
                        } else {
                            language.setChecked(false);
                        }
                    }

                    language.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The same index picks the player's track and the stored name, so
                            // getAudioLanguages must list languages in the player's track order.
                            player.selectAudioLanguage(i);
                            settings.setSelectedAudioLanguage(languages.get(i));
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                    return rowView;
                }
            }

            trackList.setAdapter(new TrackSelectionAdapter());
            dialog.setCancelable(true);
            dialog.show();
            // The window background is set to a fully transparent colour (alpha 0) after show, so
            // only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        } else {
            Toast.makeText(context, "Only one audio track available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the overlay list of the playing insert video, or the program's own list during content.
     * An ad's window runs from offset*1000 to (offset+duration)*1000 ms, both ends excluded. Only
     * the first ad whose window contains the position is handled on each poll. In the window's
     * last second the overlay is removed; before that, an ad not yet shown is displayed.
     */
    void checkOverlayAds() {
        if (insertVideoPlaying) {
            if (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex)
                    .getOverlay_ads_list() != null) {
                for (int i = 0; i < ((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getOverlay_ads_list().size(); i++) {
                    // Example: with offset 10 and duration 5, the window is 10,000 to 15,000 ms.
                    // At 12,300 ms the ad is shown, and at 14,200 ms (plus 1,000 is 15,200, past
                    // the end) it is removed.
                    if (player.getPosition() > ((ProgramActivity) context)
                            .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i)
                            .getAd_feed_offsetsecs() * 1000 &&
                            player.getPosition() < (((ProgramActivity) context)
                                    .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i)
                                    .getAd_feed_duration() +
                                    ((ProgramActivity) context)
                                            .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
                                            .get(i).getAd_feed_offsetsecs()) * 1000) {
                        if (player.getPosition() + 1000 >
                                (((ProgramActivity) context)
                                        .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
                                        .get(i).getAd_feed_duration() +
                                        ((ProgramActivity) context)
                                                .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
                                                .get(i).getAd_feed_offsetsecs()) * 1000) {
                            // A responded ad was already logged by its answer or call-to-action
                            // handler, so its view is only removed. An unanswered ad goes through
                            // removeOverlayAd, which logs responded false.
                            if (overlayAdView != null) {
                                if (((ProgramActivity) context).programView
                                        .getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i)
                                        .isResponded()) {
                                    overlayAdsWrapper.removeView(overlayAdView);
                                } else {
                                    removeOverlayAd(((ProgramActivity) context)
                                            .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
                                            .get(i));
                                }
                            }
                        } else {
                            // The adShown flag stops later polls inside the same window, and seeks
                            // back into it, from showing the ad again.
                            if (!((ProgramActivity) context).programView.getInsert_videos()
                                    .get(insertVideoIndex).getOverlay_ads_list().get(i).isAdShown()) {
                                ((ProgramActivity) context).programView.getInsert_videos()
                                        .get(insertVideoIndex).getOverlay_ads_list().get(i).setAdShown(true);

                                if (overlayAdView != null) {
                                    overlayAdsWrapper.removeView(overlayAdView);
                                }

                                currentOverlayAd = ((ProgramActivity) context)
                                        .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
                                        .get(i);
                                showOverlayAd(((ProgramActivity) context)
                                        .programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list()
                                        .get(i));
                            }
                        }
                        // Stops after the first matching ad, so when windows overlap the earlier
                        // entry in the list wins.
                        break;
                    }
                }
            }
        } else {
            // Same window logic as above, applied to the program's own overlay list while content
            // plays.
            if (((ProgramActivity) context).programView.getProgram().getOverlay_ads_list() != null) {
                for (int i = 0; i < ((ProgramActivity) context).programView.getProgram()
                        .getOverlay_ads_list().size(); i++) {
                    if (player.getPosition() > ((ProgramActivity) context).programView.getProgram()
                            .getOverlay_ads_list().get(i).getAd_feed_offsetsecs() * 1000 &&
                            player.getPosition() < (((ProgramActivity) context).programView.getProgram()
                                    .getOverlay_ads_list().get(i).getAd_feed_duration() +
                                    ((ProgramActivity) context).programView.getProgram()
                                            .getOverlay_ads_list().get(i).getAd_feed_offsetsecs()) * 1000) {
                        if (player.getPosition() + 1000 > (((ProgramActivity) context).programView
                                .getProgram().getOverlay_ads_list().get(i).getAd_feed_duration() +
                                ((ProgramActivity) context).programView.getProgram()
                                        .getOverlay_ads_list().get(i).getAd_feed_offsetsecs()) * 1000) {
                            if (overlayAdView != null) {
                                if (((ProgramActivity) context).programView
                                        .getProgram().getOverlay_ads_list().get(i).isResponded()) {
                                    overlayAdsWrapper.removeView(overlayAdView);
                                } else {
                                    removeOverlayAd(((ProgramActivity) context)
                                            .programView.getProgram().getOverlay_ads_list().get(i));
                                }
                            }
                        } else {
                            if (!((ProgramActivity) context).programView.getProgram()
                                    .getOverlay_ads_list().get(i).isAdShown()) {
                                ((ProgramActivity) context).programView.getProgram()
                                        .getOverlay_ads_list().get(i).setAdShown(true);

                                if (overlayAdView != null) {
                                    overlayAdsWrapper.removeView(overlayAdView);
                                }

                                currentOverlayAd = ((ProgramActivity) context).programView
                                        .getProgram().getOverlay_ads_list().get(i);
                                showOverlayAd(((ProgramActivity) context).programView
                                        .getProgram().getOverlay_ads_list().get(i));
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Acts only when an overlay view exists. Clearing currentOverlayAd keeps onDestroy from
     * logging the same ad again, and an ad with no response is logged as responded false.
     */
    void removeOverlayAd(final OverlayAds ad) {
        if (overlayAdView != null) {
            overlayAdsWrapper.removeView(overlayAdView);
            currentOverlayAd = null;

            if (!ad.isResponded()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("ad_id", ad.getId());
                map.put("cta_type", ad.getAd_feed_calltoaction_type());
                map.put("responded", String.valueOf(false));
                ((ProgramActivity) context).logAnalyticsEvent("OVERLAY_ADS", map);
            }
        }
    }

    /**
     * A non-empty quiz question selects the quiz layout; otherwise the call-to-action layout is
     * used. The new view is added to overlayAdsWrapper, and the caller has already removed any
     * previous one. Image URLs, answers and texts are checked with isEmpty, so the ad must supply
     * them non-null.
     */
    void showOverlayAd(final OverlayAds ad) {
        if (ad.getAd_feed_overlay_quiz_question() != null && !ad.getAd_feed_overlay_quiz_question().isEmpty()) {
            overlayAdView = LayoutInflater.from(context).inflate(R.layout.ad_layout_quiz, null);
            overlayAdsWrapper.addView(overlayAdView);

            ImageView img = (ImageView) overlayAdView.findViewById(R.id.img_ad_game_image);

            if (ad.getAd_feed_overlay_image_url().isEmpty()) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                Picasso.with(context).load(ad.getAd_feed_overlay_image_url()).into(img);
            }

            TextView question = (TextView) overlayAdView.findViewById(R.id.txt_ad_game_question);
            final Button answer1 = (Button) overlayAdView.findViewById(R.id.ad_option1);
            final Button answer2 = (Button) overlayAdView.findViewById(R.id.ad_option2);
            final Button answer3 = (Button) overlayAdView.findViewById(R.id.ad_option3);
            final Button answer4 = (Button) overlayAdView.findViewById(R.id.ad_option4);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                question.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_question(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                question.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_question()));
            }

            // Empty answers are made INVISIBLE rather than GONE, so the four buttons keep their
            // positions.
            if (!ad.getAd_feed_overlay_quiz_answer1().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    answer1.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer1(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    answer1.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer1()));
                }
            } else {
                answer1.setVisibility(View.INVISIBLE);
            }
            if (!ad.getAd_feed_overlay_quiz_answer2().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    answer2.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer2(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    answer2.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer2()));
                }
            } else {
                answer2.setVisibility(View.INVISIBLE);
            }
            if (!ad.getAd_feed_overlay_quiz_answer3().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    answer3.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer3(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    answer3.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer3()));
                }
            } else {
                answer3.setVisibility(View.INVISIBLE);
            }
            if (!ad.getAd_feed_overlay_quiz_answer4().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    answer4.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer4(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    answer4.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer4()));
                }
            } else {
                answer4.setVisibility(View.INVISIBLE);
            }

            // Every answer handler first clears all four listeners, so only the first tap is
            // scored and logged.
            answer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer1.setOnClickListener(null);
                    answer2.setOnClickListener(null);
                    answer3.setOnClickListener(null);
                    answer4.setOnClickListener(null);

                    onQuizAnswered(ad, answer1);
                }
            });

            answer2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer1.setOnClickListener(null);
                    answer2.setOnClickListener(null);
                    answer3.setOnClickListener(null);
                    answer4.setOnClickListener(null);

                    onQuizAnswered(ad, answer2);
                }
            });

            answer3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer1.setOnClickListener(null);
                    answer2.setOnClickListener(null);
                    answer3.setOnClickListener(null);
                    answer4.setOnClickListener(null);

                    onQuizAnswered(ad, answer3);
                }
            });

            answer4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer1.setOnClickListener(null);
                    answer2.setOnClickListener(null);
                    answer3.setOnClickListener(null);
                    answer4.setOnClickListener(null);


                    onQuizAnswered(ad, answer4);
                }
            });
        } else {
            // A call-to-action overlay hides its text or button when that field is empty, and
            // tapping anywhere on the overlay runs the action; unlike the quiz, later taps run it
            // again.
            overlayAdView = LayoutInflater.from(context).inflate(R.layout.ad_layout_call_to_action, null);
            overlayAdsWrapper.addView(overlayAdView);

            ImageView img = (ImageView) overlayAdView.findViewById(R.id.img_ad_c2a_image);

            if (ad.getAd_feed_overlay_image_url().isEmpty()) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                Picasso.with(context).load(ad.getAd_feed_overlay_image_url()).into(img);
            }

            TextView text = (TextView) overlayAdView.findViewById(R.id.txt_ad_c2a_text);
            TextView call = (TextView) overlayAdView.findViewById(R.id.txt_ad_c2a_button);

            if (ad.getAd_feed_overlay_text().isEmpty()) {
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setText(Html.fromHtml(ad.getAd_feed_overlay_text()));
            }
            if (ad.getAd_feed_calltoaction_text().isEmpty()) {
                call.setVisibility(View.GONE);
            } else {
                call.setVisibility(View.VISIBLE);
                call.setText(Html.fromHtml(ad.getAd_feed_calltoaction_text()));
            }

            overlayAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCallToAction(ad);
                }
            });
        }
    }

    /**
     * Marks the ad responded through both references; checkOverlayAds sets currentOverlayAd to the
     * same object it shows, so they normally match. The type is tested with contains in the order
     * twitter, sms, email, tel, link, and the first match wins. A type matching none only logs the
     * event.
     */
    void handleCallToAction(final OverlayAds ad) {
        currentOverlayAd.setResponded(true);
        ad.setResponded(true);
        String type = ad.getAd_feed_calltoaction_type();
        if (type.contains("twitter")) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.voting_button_response_dialog);
            final EditText postText = (EditText) dialog.findViewById(R.id.post_text_to_twitter);
            TextView title = (TextView) dialog.findViewById(R.id.voting_button_dialog_title);

            Button postReply = (Button) dialog.findViewById(R.id.twitter_post_reply);
            Button cancel = (Button) dialog.findViewById(R.id.cancel_post);

            title.setText("Post To Twitter");
            postText.setSelection(0);

            // The post text is prefilled as the action's "to" value, a space, and the action text;
            // the user may edit it before the activity posts it.
            postText.setText(ad.getAd_feed_calltoaction_to() + " " + ad.getAd_feed_calltoaction_text());
            postReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    ((ProgramActivity) context).postTweet(postText.getText().toString());
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        } else if (type.contains("sms")) {
            // An smsto: URI addressed to the action's "to" value; the body is the HTML-parsed
            // action data.
            Uri number = Uri.parse("smsto:" + ad.getAd_feed_calltoaction_to());
            Intent i = new Intent(Intent.ACTION_SENDTO, number);
            i.putExtra("sms_body", Html.fromHtml(ad.getAd_feed_calltoaction_data()));
            if (i != null) {
                context.startActivity(i);
            }
        } else if (type.contains("email")) {
            // A mailto: URI with HTML-parsed subject and body extras.
            Uri to = Uri.parse("mailto:" + ad.getAd_feed_calltoaction_to());
            Intent i = new Intent(Intent.ACTION_SENDTO, to);
            i.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(ad.getAd_feed_calltoaction_subject()));
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ad.getAd_feed_calltoaction_data()));
            if (i != null) {
                context.startActivity(i);
            }
        } else if (type.contains("tel")) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + ad.getAd_feed_calltoaction_to()));

            context.startActivity(i);
        } else if (type.contains("link")) {
            // Links open in the app's own web-view activity with the target under the "url" extra.
            Intent i = new Intent(context, TeleTangoWebViewActivity.class);
            i.putExtra("url", ad.getAd_feed_calltoaction_to());

            context.startActivity(i);
        }

        // Because the ad was just marked responded, this event always logs responded true.
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id", ad.getId());
        map.put("cta_type", ad.getAd_feed_calltoaction_type());
        map.put("responded", String.valueOf(ad.isResponded()));
        ((ProgramActivity) context).logAnalyticsEvent("OVERLAY_ADS", map);
    }

    /**
     * Scores a quiz tap by comparing the button's displayed text with the correct answer. That
     * text went through Html.fromHtml, so the correct answer must equal the answer as rendered.
     * The tapped button turns green or red, and the event logs the question and the correct
     * answer.
     */
    private void onQuizAnswered(OverlayAds ad, Button button) {
        currentOverlayAd.setResponded(true);
        ad.setResponded(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id", ad.getId());
        map.put("cta_type", ad.getAd_feed_calltoaction_type());
        map.put("responded", String.valueOf(ad.isResponded()));
        map.put("question", ad.getAd_feed_overlay_quiz_question());
        map.put("answer", ad.getAd_feed_overlay_quiz_correct_answer());

        if (button.getText().toString().equals(ad.getAd_feed_overlay_quiz_correct_answer())) {
            map.put("answered_correctly", String.valueOf(true));
            button.setBackgroundResource(R.drawable.game_answered_correct_background);
        } else {
            map.put("answered_correctly", String.valueOf(false));
            button.setBackgroundResource(R.drawable.game_answered_incorrect_background);
        }

        ((ProgramActivity) context).logAnalyticsEvent("OVERLAY_ADS", map);
    }

    @Override
    public void onError(ExoPlaybackException error) {
        error.printStackTrace();
        String message = "";
        // Source errors get a fixed message. Renderer and unexpected errors show the underlying
        // exception's own message.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                AppUtils.logDebug("TYPE_SOURCE: " + error.getSourceException().getMessage());
                message = "Sorry! \uD83D\uDE14 \nCannot read this video stream";
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                AppUtils.logDebug("TYPE_RENDERER: " + error.getRendererException().getMessage());
                message = error.getRendererException().getMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                AppUtils.logDebug("TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                message = error.getUnexpectedException().getMessage();
                break;
        }

        // An ad that fails in the player is reported to every IMA callback, so IMA can move on.
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                callback.onError();
            }
        }

        // Hide progress bar.
        if (bufferingProgress != null) {
            bufferingProgress.setVisibility(View.GONE);
        }

        // Show error message on screen.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        // A failed ad hands back to the content, as CONTENT_RESUME_REQUESTED does.
        if (adPlaying && videoUrl != null) {
            currentUrl = videoUrl;
            player.play(currentUrl);
            player.seekAndPlay(contentResumeTime);
        }
        // The flag is cleared even when there is no content URL, so later callbacks are treated as
        // content.
        adPlaying = false;
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            case LOADED:
                // Start the ads once they are loaded.
                AppUtils.logDebug("AD_LOADED");
                // adsManager is assigned in onAdsManagerLoaded before init, which is what fires
                // LOADED.
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // Fired before an ad plays: remember the content position and pause.
                AppUtils.logDebug("CONTENT_PAUSE_REQUESTED at " + player.getPosition());
                // The content position is saved before pausing, so CONTENT_RESUME_REQUESTED or an
                // ad error can return to it.
                contentResumeTime = player.getPosition();
                player.pause();
                break;
            case CONTENT_RESUME_REQUESTED:
                // Fired when the content should resume.
                AppUtils.logDebug("CONTENT_RESUME_REQUESTED from " + contentResumeTime);
                if (videoUrl != null) {
                    currentUrl = videoUrl;
                    player.play(currentUrl);
                    player.seekAndPlay(contentResumeTime);
                }

                // Cleared after the content is reloaded, so getContentProgress reports real
                // progress again and player callbacks log content events.
                adPlaying = false;
                break;
            case ALL_ADS_COMPLETED:
                AppUtils.logDebug("ALL_ADS_COMPLETED");
                // The manager is destroyed and set to null once every ad has finished.
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // This fragment is registered for the manager's errors and events before init, so the
        // LOADED event reaches onAdEvent.
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        // Will call AdEvent.LOADED, which in turn will call start on the AdsManager.
        adsManager.init();
    }

    /**
     * Steps insertVideoIndex to the next insert video and wraps past the end to -1, so no further
     * insert video starts. With no insert videos the index stays -1.
     */
    void advanceInsertVideo() {
        if (((ProgramActivity) context).programView.getInsert_videos() != null &&
                !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) {
            insertVideoIndex++;
            if (insertVideoIndex >= ((ProgramActivity) context).programView.getInsert_videos().size()) {
                insertVideoIndex = -1;
            }
        }
    }

    /**
     * Also attaches the full-screen toggle, which detachClickListeners leaves in place, so full
     * screen keeps working while streams switch.
     */
    void attachClickListeners() {
        audioTrackButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        fullScreenToggle.setOnClickListener(this);
    }

    void detachClickListeners() {
        audioTrackButton.setOnClickListener(null);
        skipButton.setOnClickListener(null);
    }

    /**
     * Polled during content. It starts the armed insert video once position plus one second passes
     * its start offset and it has not been shown. For example, offset 30 starts it after 29,000
     * ms, and offset 0 starts it on the first poll, before any content.
     */
    void checkInsertVideoStart() {
        if (insertVideoIndex != -1) {
            if (!insertVideoPlaying) {
                if ((1000 + player.getPosition()) >
                        ((ProgramActivity) context).programView.getInsert_videos()
                                .get(insertVideoIndex).getStart_offset_secs() * 1000 &&
                        !((ProgramActivity) context).programView.getInsert_videos()
                                .get(insertVideoIndex).isAdShown()) {
                    // The pause comes before insertVideoPlaying is set to true. onPaused reads
                    // that flag to decide whether the position is saved as content or insert time.
                    detachClickListeners();

                    if (player.isPlaying()) {
                        player.pause();
                    }

                    if (overlayAdView != null) {
                        overlayAdsWrapper.removeView(overlayAdView);
                    }
                    // Flagged as playing and marked shown before play, so the next 500 ms poll
                    // does not start it again.
                    insertVideoPlaying = true;
                    ((ProgramActivity) context).programView.getInsert_videos()
                            .get(insertVideoIndex).setAdShown(true);

                    currentUrl = ((ProgramActivity) context).programView.getInsert_videos()
                            .get(insertVideoIndex).getRecorded_video();
                    player.play(currentUrl);
                    player.seekAndPlay(0);
                }
            }
        }
    }

    /**
     * Dispatches every click registered on this fragment by view id. Some cases serve views that
     * only exist when the player layout was inflated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_program_video_thumbnail:
            case R.id.img_program_video_play_icon:
                startPlayback();
                break;
            // Opening the program's document tries three places in turn: a file of the same name
            // in the public Downloads folder, then one in the app cache, then a fresh download
            // into the cache. A program without a document zooms its thumbnail instead.
            case R.id.img_program_no_video_thumbnail:
                String document = ((ProgramActivity) context).programView.getProgram().getDocument();
                if (document != null && !document.isEmpty()) {
                    // A document URL with no "/" does nothing, because the file name is taken from
                    // after the last slash.
                    if (document.contains("/")) {
                        documentName = document.substring(document.lastIndexOf("/") + 1);

                        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        boolean fileExists = false;

                        if (downloadFolder != null) {
                            if (downloadFolder.list() != null) {
                                // Scans the folder's entries from last to first, looking for an
                                // exact name match.
                                for (int i = downloadFolder.list().length; i > 0; i--) {
                                    if (downloadFolder.list()[i - 1].equals(documentName)) {
                                        fileExists = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // A Downloads copy is opened only if its name has an extension, because
                        // the MIME type is looked up from it. This path uses a file URI; the cache
                        // paths share the file through FileProvider with a read grant.
                        if (fileExists && documentName.contains(".")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            File file = new File(downloadFolder.getAbsolutePath() + "/" + documentName);
                            // The extension keeps its dot: "report.pdf" gives ".pdf".
                            String extension = documentName.substring(documentName.lastIndexOf("."));
                            android.net.Uri fileUri = android.net.Uri.fromFile(file);
                            intent.setDataAndType(fileUri, AppUtils.getMimeType(extension));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "No application found to open this file.",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A cached copy from an earlier tap is opened without downloading;
                            // onDestroy deletes it.
                            File cachedFile = new File(context.getCacheDir(), documentName);

                            if (cachedFile != null && cachedFile.exists()) {
                                android.net.Uri fileUri = FileProvider.getUriForFile(context,
                                        getResources().getString(R.string.provider_authorities), cachedFile);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                                // A name without a dot passes an empty extension to the MIME
                                // lookup.
                                String extension = documentName.contains(".") ? documentName.substring(documentName.lastIndexOf(".")) : "";
                                intent.setDataAndType(fileUri, AppUtils.getMimeType(extension));

                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(context, "No application found to open this file.",
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                /* Setup Progress UI. */
                                final Dialog downloadingDialog = new Dialog(context);
                                // A donut progress dialog that a touch outside cannot dismiss;
                                // cancelling it stops the download through the shared request tag.
                                downloadingDialog.setContentView(R.layout.dialog_donut_progress);
                                final DonutProgress progressBar = (DonutProgress) downloadingDialog.
                                        findViewById(R.id.donut_progress);
                                downloadingDialog.setCanceledOnTouchOutside(false);
                                downloadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                downloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // The tag matches the one set on the download request
                                        // below, so only this download is cancelled.
                                        AndroidNetworking.cancel("DOCUMENT_DOWNLOAD");
                                    }
                                });

                                /* Prepare Download and Progress tracking. */
                                AndroidNetworking.download(document,
                                        context.getCacheDir().getAbsolutePath(), documentName)
                                        .setTag("DOCUMENT_DOWNLOAD")
                                        .setPriority(Priority.HIGH)
                                        .build().setDownloadProgressListener(new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                        // Percent is computed in long arithmetic before the int
                                        // cast; for example, 262,144 of 1,048,576 bytes gives 25.
                                        progressBar.setProgress((int) (bytesDownloaded * 100 / totalBytes));
                                    }
                                }).startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // After the download, the file is opened exactly as on the
                                        // cached-copy path.
                                        downloadingDialog.dismiss();

                                        File cachedFile = new File(context.getCacheDir(), documentName);
                                        android.net.Uri fileUri = FileProvider.getUriForFile(context,
                                                getResources().getString(R.string.provider_authorities), cachedFile);

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                                        String extension = documentName.contains(".") ? documentName.substring(documentName.lastIndexOf(".")) : "";
                                        intent.setDataAndType(fileUri, AppUtils.getMimeType(extension));

                                        try {
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, "No application found to open this file.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        // A failed download only closes the dialog; the user can
                                        // tap again to retry.
                                        downloadingDialog.dismiss();
                                    }
                                });

                                downloadingDialog.show();
                            }
                        }
                    }
                } else {
                    // Without a document, the thumbnail is opened in the zoom viewer when one
                    // exists.
                    if (((ProgramActivity) context).programView.getProgram().getThumbnail() != null &&
                            !((ProgramActivity) context).programView.getProgram().getThumbnail().isEmpty()) {
                        ((ProgramActivity) context).openZoomImage(((ProgramActivity) context).programView.getProgram().getThumbnail());
                    }
                }
                break;
            // Both play icons toggle between pause and resume on the current stream.
            case R.id.img_full_screen_play_icon_center:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.resume();
                }
                break;
            case R.id.img_full_screen_play_icon:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.resume();
                }
                break;
            case R.id.txt_select_track:
                showAudioTrackDialog();
                break;
            // An action whose type is "1" opens the activity's action dialog; any other type is
            // handed to onActionButtonClicked. Each button is visible only when actionButtons has
            // that many entries.
            case R.id.img_action_button_0:
                if (((ProgramActivity) context).actionButtons.get(0).getType().equalsIgnoreCase("1")) {
                    ((ProgramActivity) context).showActionDialog(((ProgramActivity) context).actionButtons.get(0));
                } else {
                    ((ProgramActivity) context).onActionButtonClicked(((ProgramActivity) context).actionButtons.get(0));
                }
                break;
            case R.id.img_action_button_1:
                if (((ProgramActivity) context).actionButtons.get(1).getType().equalsIgnoreCase("1")) {
                    ((ProgramActivity) context).showActionDialog(((ProgramActivity) context).actionButtons.get(1));
                } else {
                    ((ProgramActivity) context).onActionButtonClicked(((ProgramActivity) context).actionButtons.get(1));
                }
                break;
            case R.id.img_action_button_2:
                if (((ProgramActivity) context).actionButtons.get(2).getType().equalsIgnoreCase("1")) {
                    ((ProgramActivity) context).showActionDialog(((ProgramActivity) context).actionButtons.get(2));
                } else {
                    ((ProgramActivity) context).onActionButtonClicked(((ProgramActivity) context).actionButtons.get(2));
                }
                break;
            // The like is applied locally first. The flag is set, the count incremented, the
            // current user added to the like list and the icon and label updated, all before
            // likeProgram sends it. A second tap shows a toast and the list of likers.
            case R.id.lyt_program_video_like_button_wrapper:
                if (settings.isAppLoggedIn()) {
                    if (((ProgramActivity) context).programView.getProgram().getIs_favorite() == 0) {
                        ((ProgramActivity) context).programView.getProgram().setIs_favorite(1);
                        ((ProgramActivity) context).programView.getProgram().setNbr_favs(
                                ((ProgramActivity) context).programView.getProgram().getNbr_favs() + 1);
                        // The new like-list entry is built from the app user id, username and
                        // social id stored in userSession.
                        FacebookFriend friend = new FacebookFriend();
                        friend.setId(userSession.getAppUserId());
                        friend.setName(userSession.getUsername());
                        friend.setFb_user_id(userSession.getFacebookId());
                        ((ProgramActivity) context).programView.getLike_user_list().add(friend);
                        imageLoader.load(R.drawable.program_like_icon_red).fit()
                                .centerCrop()
                                .into(likeIcon);
                        likeCount.setText(String.valueOf(((ProgramActivity) context).programView.getProgram().getNbr_favs()));
                        likeLabel.setText("Liked");

                        ((ProgramActivity) context).likeProgram();
                    } else {
                        Toast.makeText(context, "You have already liked this video", Toast.LENGTH_SHORT).show();
                        ((ProgramActivity) context).showLikers();
                    }
                } else {
                    ((ProgramActivity) context).showLoginDialog();
                }
                break;
            case R.id.lyt_program_video_comment_button_wrapper:
                if (settings.isAppLoggedIn()) {
                    ((ProgramActivity) context).showSocialCommentDialog();
                } else {
                    ((ProgramActivity) context).showLoginDialog();
                }
                break;
            // The toast wording depends on the count string: exactly "1" is singular, null or
            // empty reads as 0, and anything else is shown as given.
            case R.id.lyt_program_video_view_button_wrapper:
                if (((ProgramActivity) context).programView.getProgram().getNbr_views() != null &&
                        !((ProgramActivity) context).programView.getProgram().getNbr_views().isEmpty()) {
                    if (((ProgramActivity) context).programView.getProgram().getNbr_views().equals("1")) {
                        Toast.makeText(context, "1 person has viewed this", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, ((ProgramActivity) context).programView.getProgram().getNbr_views()
                                + " people has viewed this", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "0 person has viewed this", Toast.LENGTH_SHORT).show();
                }
                break;
            // If the activity is in full screen, its back handling runs first; then the fragment's
            // own full-screen layout is toggled.
            case R.id.img_full_screen_toggle_button:
                if (((ProgramActivity) context).fullScreen) {
                    ((ProgramActivity) context).onBackPressed();
                }

                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                break;
            case R.id.txt_program_context_button:
                ((ProgramActivity) context).openContextMenu(contextButton);
                break;
            // Chat requires login; any playing video is paused before the chat fragment opens.
            case R.id.img_program_floating_button:
                if (settings.isAppLoggedIn()) {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                    ((ProgramActivity) context).showChatFragment();
                } else {
                    ((ProgramActivity) context).showLoginDialog();
                }
                break;
            case R.id.txt_program_video_overlay_ad_skip_button:
                // Skipping logs view time and skip point as the same position, arms the next
                // insert video, then stops this one and resumes content from the saved position.
                detachClickListeners();

                // Paused first, so the logged position is where the user skipped.
                player.pause();

                HashMap<String, String> map = new HashMap<>();
                map.put("ad_id", ((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getId());
                map.put("video_url", ((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getRecorded_video());
                map.put("view_time", String.valueOf(player.getPosition() / 1000));
                map.put("skipped", String.valueOf(true));
                map.put("skipped_at", String.valueOf(player.getPosition() / 1000));
                ((ProgramActivity) context).logAnalyticsEvent("INSERT_VIDEO", map);
                // As when it ends, the next insert video is armed once the log has read this one.
                advanceInsertVideo();

                player.stop();
                if (overlayAdView != null) {
                    overlayAdsWrapper.removeView(overlayAdView);
                }
                // Cleared before content reloads, so the content's onReady takes the content
                // branch and logs CONTENT_PLAY_RESUME.
                insertVideoPlaying = false;
                skipButton.setVisibility(View.GONE);
                currentUrl = videoUrl;
                player.play(currentUrl);
                player.seekAndPlay(contentResumeTime);
                break;
        }
    }

    /**
     * On the mobile terminal only, landscape enters the full-screen layout and portrait leaves it;
     * other orientations and terminals change nothing. The window attributes are read before and
     * written back after, unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager.LayoutParams attributes = ((ProgramActivity) context).getWindow().getAttributes();
        if (((ProgramActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullScreen();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitFullScreen();
            }
        }

        ((ProgramActivity) context).getWindow().setAttributes(attributes);
    }

    /**
     * Handles the items inflated in onCreateContextMenu. The leaderboard needs login. Download is
     * allowed only when the program permits it, and then the document is queued with the system
     * DownloadManager into the public Downloads folder.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.option_leader_board:
                if (settings.isAppLoggedIn()) {
                    ((ProgramActivity) context).fetchLeaderboard();
                } else {
                    ((ProgramActivity) context).showLoginDialog();
                }
                return true;
            case R.id.option_download:
                if (((ProgramActivity) context).programView.getProgram().isAllow_download()) {
                    String url = ((ProgramActivity) context).programView.getProgram().getDocument();

                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // The file name is guessed from the document URL, with the extension
                    // MimeTypeMap extracts from it.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String fileName = URLUtil.guessFileName(((ProgramActivity) context)
                            .programView.getProgram().getDocument(), null, extension);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    mgr.enqueue(request);
                } else {
                    Toast.makeText(context, "Sorry you are not allowed to download this content",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The leaderboard setting decides which menu resource is shown.
        if (settings.isShowProgramLeaderBoard()) {
            ((ProgramActivity) context).getMenuInflater().inflate(R.menu.program_context_menu_leaderboard, menu);
        } else {
            ((ProgramActivity) context).getMenuInflater().inflate(R.menu.program_context_menu, menu);
        }
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {

    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {

    }

    /**
     * Seeks and plays only during content, so scrubbing cannot move through an insert video.
     */
    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        if (!insertVideoPlaying) {
            player.seekAndPlay(position);
        }
    }

    /**
     * Deletes any cached document and logs the overlay ad still showing if it got no response. It
     * then logs the stream being watched and stops the polling loop. The logged times are the last
     * saved resume positions.
     */
    @Override
    public void onDestroy() {
        if (documentName != null && !documentName.isEmpty()) {
            File cachedFile = new File(context.getCacheDir(), documentName);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }

        if (currentOverlayAd != null) {
            if (!currentOverlayAd.isResponded()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("ad_id", currentOverlayAd.getId());
                map.put("cta_type", currentOverlayAd.getAd_feed_calltoaction_type());
                map.put("responded", String.valueOf(false));
                ((ProgramActivity) context).logAnalyticsEvent("OVERLAY_ADS", map);
            }
        }

        // Leaving during an insert video logs its saved position as both view time and skip point,
        // with skipped false.
        if (insertVideoPlaying && insertVideoIndex != -1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_id", ((ProgramActivity) context).programView.getInsert_videos()
                    .get(insertVideoIndex).getId());
            map.put("video_url", ((ProgramActivity) context).programView.getInsert_videos()
                    .get(insertVideoIndex).getRecorded_video());
            map.put("view_time", String.valueOf(insertVideoResumeTime / 1000));
            map.put("skipped", String.valueOf(false));
            map.put("skipped_at", String.valueOf(insertVideoResumeTime / 1000));
            ((ProgramActivity) context).logAnalyticsEvent("INSERT_VIDEO", map);
        } else if (!insertVideoPlaying) {
            HashMap<String, String> map = new HashMap<>();
            map.put("video_url", videoUrl);
            map.put("video_source", "TeleTango");
            map.put("total_video_time", String.valueOf(contentDuration / 1000));
            map.put("drop_time", String.valueOf(contentResumeTime / 1000));
            ((ProgramActivity) context).logEvent("CONTENT_PLAY_STOP", map);
        }

        // Removes the self-reposting loop so it no longer runs after the fragment is gone.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    /**
     * Remembers to resume only when something was actually playing; the pause also lets onPaused
     * save the current position.
     */
    @Override
    public void onPause() {
        if (player != null && player.isPlaying()) {
            resumeAfterPause = true;
            player.pause();
        }

        super.onPause();
    }

    /**
     * onStop released the player, so once playback has ever started a new instance is set up and
     * the view rebound. currentUrl is reloaded and seeked to the resume time of the stream that
     * was playing, without starting. For example, content paused at 42,000 ms reloads at 42,000
     * ms.
     */
    @Override
    public void onResume() {
        if (currentUrl != null) {
            player = ExoVideoPlayer.getInstance();
            player.initialize(context, this);
            player.getPlayer().setVolume(1);
            playerView.setPlayer(player.getPlayer());
            player.play(currentUrl);

            if (insertVideoPlaying) {
                player.seekTo(insertVideoResumeTime);
            } else {
                player.seekTo(contentResumeTime);
            }
        }

        // Playback restarts only if onPause found the player playing; the flag is cleared so a
        // later resume does not restart it.
        if (resumeAfterPause) {
            if (player != null) {
                resumeAfterPause = false;
                if (insertVideoPlaying) {
                    player.seekAndPlay(insertVideoResumeTime);
                } else {
                    player.seekAndPlay(contentResumeTime);
                }
            } else {
                if (insertVideoPlaying) {
                    player.seekAndPlay(insertVideoResumeTime);
                } else {
                    player.seekAndPlay(contentResumeTime);
                }
            }
        }

        super.onResume();
    }

    /**
     * Cancels pending autoplay and releases the player. Setting it to null makes the still-running
     * polling loop and getAdProgress skip their work until onResume.
     */
    @Override
    public void onStop() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (player != null) {
            /* Release player. */
            player.release();
            player = null;
        }

        super.onStop();
    }

    /**
     * Does nothing when there is neither an insert video nor a content URL. YouTube watch links
     * leave the app's player; everything else, including other youtube.com links, plays in
     * ExoPlayer.
     */
    private void startPlayback() {
        if ((((ProgramActivity) context).programView.getInsert_videos() != null &&
                !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) ||
                (videoUrl != null && !videoUrl.isEmpty())) {
            // Watch URLs are handed to the YouTube standalone player instead of ExoPlayer. The
            // video id is the link's "v" parameter.
            if (videoUrl != null && videoUrl.startsWith("https://www.youtube.com/watch")) {
                try {
                    // Opens the standalone player at position 0 with autoplay on and lightbox mode
                    // off.
                    startActivity(YouTubeStandalonePlayer.createVideoIntent(getActivity(),
                            context.getResources().getString(R.string.google_api_key),
                            Uri.parse(videoUrl).getQueryParameter("v"), 0, true, false));
                } catch (ActivityNotFoundException e) {
                    // Without the YouTube app's standalone player, the app's own embedded player plays it.
                    Intent intent = new Intent(context, YouTubePlayerActivity.class);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("program_id", ((ProgramActivity) context).programView.getProgram().getId());
                    intent.putExtra("program_name", ((ProgramActivity) context).programView.getProgram().getName());
                    startActivity(intent);
                }
            } else {
                // Content always starts from 0 with the insert flag cleared; an insert video with
                // offset 0 then takes over on the first poll.
                thumbnail.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);

                insertVideoPlaying = false;
                currentUrl = videoUrl;
                player.play(currentUrl);
                player.seekAndPlay(0);

                // An IMA request is made only when initAds ran, which is only for programs without
                // insert videos.
                if (imaSdkFactory != null) {
                    requestAdsFromTag();
                }

                // Starts the 500 ms polling loop that drives skip-button visibility, overlay ads
                // and insert video start; the loop reposts itself, so a loop already running is
                // removed first, and onDestroy removes it.
                handler.removeCallbacks(progressRunnable);
                handler.post(progressRunnable);
            }
        }
    }

    /**
     * Calls updatePlayback, then reposts itself 500 ms later; only removeCallbacks stops it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayback();
            handler.postDelayed(progressRunnable, 500);
        }
    };

    /**
     * During an insert video, it shows the skip button and checks that video's overlays. During
     * content, it hides the skip button, checks the program's overlays and checks whether the next
     * insert video should start. It does nothing while the player is released.
     */
    private void updatePlayback() {
        if (player != null) {
            if (insertVideoPlaying) {
                // The cast applies before the division, so seconds are whole. A skip_after of 5
                // shows the button only once position reaches 6,000 ms, since 5,999 gives 5; a
                // skip_after of 0 or less never shows it.
                if (((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getSkip_after() > 0 &&
                        (int) player.getPosition() / 1000 >
                                ((ProgramActivity) context).programView.getInsert_videos()
                                        .get(insertVideoIndex).getSkip_after() &&
                        skipButton.getVisibility() == View.GONE) {
                    skipButton.setVisibility(View.VISIBLE);
                }

                if (((ProgramActivity) context).programView.getInsert_videos()
                        .get(insertVideoIndex).getOverlay_ads_list() != null) {
                    checkOverlayAds();
                }
            } else {
                skipButton.setVisibility(View.GONE);
                if (((ProgramActivity) context).programView
                        .getProgram().getOverlay_ads_list() != null) {
                    checkOverlayAds();
                }

                checkInsertVideoStart();
            }
        }
    }

    /* Google Ads */
    private void requestAdsFromTag() {
        // Both ad requests go through requestAds.
        requestAds(adTagUrl);
    }

    private void requestAds(String adTagUrl) {
        // The display container plays ads through adPlayer inside playerView. The request carries
        // the ad response already fetched, plus the content progress provider, and the loader
        // answers in onAdsManagerLoaded or onAdError.
        adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(adPlayer);
        adDisplayContainer.setAdContainer(playerView);
        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdsResponse(adResponseXml);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(contentProgressProvider);
        adsLoader.requestAds(request);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23 only this variant is called. From API 23 on, onAttach(Context) calls this
        // one too, so the version check keeps the listener from being bound twice.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            bindListener(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindListener(context);
    }

    /**
     * Stores the host as the playback listener. A host that does not implement the interface fails
     * here with a ClassCastException naming the context, rather than later during playback.
     */
    protected void bindListener(Context context) {
        try {
            playbackListener = (VideoPlaybackControlListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VideoPlaybackControlListener");
        }
    }

    /**
     * onReady calls onPlaybackStarted for ads, insert videos and content alike; onPaused and
     * onEnded call onPlaybackStopped.
     */
    public interface VideoPlaybackControlListener {
        void onPlaybackStarted();

        void onPlaybackStopped();
    }
}
