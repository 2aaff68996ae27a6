package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.RecyclerListener;
import com.bralalia.android.mobile.callback.UiActionListener;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.ExoVideoPlayer;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

public class LoungeProgramsFragment extends Fragment implements View.OnClickListener, UiActionListener {

    /**
     * Layout inflated in onCreateView. initViews looks up all of its views through this field, so
     * initViews must not run before onCreateView has returned.
     */
    View rootView;
    /**
     * The hosting activity, assigned in initViews. It is cast to LandingActivity wherever activity
     * members are used, so hosting this fragment in another activity type throws
     * ClassCastException, and any method that reads it before initViews sees null.
     */
    Context context;
    LayoutInflater layoutInflater;
    CoordinatorLayout coordinatorLayout;

    AppBarLayout appBar;
    Toolbar toolbar;
    /**
     * Header area that holds both channel rows. Its height is written straight into its layout
     * params by updateChannelsLayout and refreshChannelLists, and a height of 0 collapses the
     * header.
     */
    RelativeLayout channelsWrapper;
    ImageView pullUpIcon, channelsBackground;
    TextView pullUpText;
    View level0Background;
    /**
     * The upper row lists the response's top-level channels; the lower row lists the sub-channels
     * of whichever upper entry is selected. Both rows use ChannelsAdapter and differ only in the
     * level string passed to it.
     */
    RecyclerView level0Recycler, level1Recycler;
    ChannelsAdapter level0Adapter, level1Adapter;

    LinearLayout rightDrawerWrapper, leftDrawerWrapper;
    TextView notificationCount;

    DrawerLayout drawerLayout;
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    RecyclerView programsRecycler;
    TextView emptyLabel;
    /**
     * Backing list that ProgramsAdapter reads directly on every call. loadPrograms swaps in a new
     * list on page 1 and appends to the current one otherwise, so swapping the reference is enough
     * as long as the adapter is notified afterwards.
     */
    ArrayList<Program> programs;
    ProgramsAdapter programsAdapter;
    /**
     * The activity, told through onRecyclerAttached each time setupProgramList attaches a fresh
     * ProgramsAdapter to programsRecycler.
     */
    RecyclerListener recyclerListener;

    /**
     * Set by setupProgramsLayout, which assigns one of these two managers and leaves the other as
     * it was. The paging check in onScrolled tests gridLayoutManager first and looks at
     * staggeredLayoutManager only when the grid field is null.
     */
    GridLayoutManager gridLayoutManager;
    StaggeredGridLayoutManager staggeredLayoutManager;
    ImageView floatingButton;
    LinearLayout publishWrapper, goLiveWrapper;
    ImageView publishButton, goLiveButton;

    /**
     * apiDateFormat parses server timestamps written as year-month-day hours:minutes:seconds;
     * dayMonthFormat renders a two-digit day plus the default locale's month abbreviation;
     * timeFormat renders a 24-hour clock time such as 09:05. All three use the device's default
     * time zone.
     */
    SimpleDateFormat apiDateFormat;
    SimpleDateFormat dayMonthFormat;
    SimpleDateFormat timeFormat;

    /**
     * Loaded once in initViews and replayed by toggleFloatingMenu on the main button and the two
     * sub-button wrappers.
     */
    Animation fabOpenAnim;
    Animation fabCloseAnim;
    Animation rotateForwardAnim;
    Animation rotateBackwardAnim;

    /**
     * Kept from onCreateOptionsMenu so the inflated lounge menu can be reached after creation.
     */
    Menu optionsMenu;

    /**
     * Applied to friend avatars that load from a URL; the blur placeholders used when a friend has
     * no picture source are loaded without it.
     */
    RoundedCornersTransformation roundedTransform;
    Typeface boldTypeface;
    Typeface lightTypeface;
    UserPreferences prefs;
    /**
     * True while the publish and go-live sub-buttons are shown. toggleFloatingMenu flips it, and
     * initViews resets it so a recreated view starts with the menu collapsed.
     */
    boolean fabExpanded;
    /**
     * While false, each refreshChannelLists call scrolls the upper channel row to the stored
     * level-0 position. initViews resets it to false.
     */
    boolean channelScrolled;

    /**
     * Player shared by the playback helpers; savePlaybackPosition and releasePlayer do nothing
     * while it is null, and releasePlayer sets it back to null.
     */
    ExoVideoPlayer videoPlayer;
    /**
     * Index into programs of the item whose playback position is saved; a negative value means
     * none. It is a plain int, so it reads 0 until loadPrograms sets it to -1 on the first page.
     */
    int playingIndex;
    org.ocpsoft.prettytime.PrettyTime prettyTime;
    Picasso picasso;
    /**
     * Overlay container hidden by hideOverlayAd and savePlaybackPosition; both skip it while it is
     * null.
     */
    FrameLayout overlayWrapper;

    /**
     * The framework recreates fragments through a public no-argument constructor, so setup happens
     * in the lifecycle callbacks instead of here.
     */
    public LoungeProgramsFragment() {

    }

    /**
     * Resolves the activity, preferences, fonts, animations and every view field, then configures
     * the channel recyclers, date formats, the support toolbar and the floating button. Must run
     * after onCreateView and before any other method of this fragment.
     */
    void initViews() {
        context = getActivity();
        prefs = UserPreferences.getInstance(context);
        // When no filter channel name is stored yet and the response holds at least one channel,
        // the first channel is applied as the selection before any view is touched, so the first
        // program load already has a filter. A non-empty stored name skips this step.
        if (prefs.getLoungeFilterChannelName().isEmpty() && ((LandingActivity) context).loungeResponse != null && ((LandingActivity) context).loungeResponse.getChannels() != null && !((LandingActivity) context).loungeResponse.getChannels().isEmpty())
            ((LandingActivity) context).applyChannelSelection(((LandingActivity) context).loungeResponse.getChannels().get(0));
        // Picasso.with returns the library's shared instance, so every image load in the adapters
        // goes through one memory cache.
        picasso = Picasso.with(context);
        // Fonts are created once from the assets folder and reused by the bind methods, instead of
        // reading the font files for each card.
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nexa_bold.otf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Light.ttf");
        channelScrolled = false;
        // Starts as an empty list so the program adapter reports zero items until loadPrograms
        // fills it.
        programs = new ArrayList<>();
        recyclerListener = (LandingActivity) context;

        fabExpanded = false;
        fabOpenAnim = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(context, R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_backward);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.lyt_fragment_lounge_coordinate_layout);
        appBar = (AppBarLayout) rootView.findViewById(R.id.lyt_fragment_lounge_app_bar);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout_lounge);
        leftDrawerWrapper = (LinearLayout) rootView.findViewById(R.id.lyt_lounge_left_sliding_fragment_wrapper);
        rightDrawerWrapper = (LinearLayout) rootView.findViewById(R.id.lyt_lounge_right_sliding_fragment_wrapper);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_lounge);

        channelsWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_fragment_lounge_channels_wrapper);
        pullUpIcon = (ImageView) rootView.findViewById(R.id.img_fragment_lounge_pull_up);
        pullUpText = (TextView) rootView.findViewById(R.id.txt_fragment_lounge_pull_up_text);
        channelsBackground = (ImageView) rootView.findViewById(R.id.img_fragment_lounge_channels_background);
        level0Recycler = (RecyclerView) rootView.findViewById(R.id.rcl_fragment_lounge_channels_level_0);
        level0Background = rootView.findViewById(R.id.view_fragment_lounge_channels_level_0_background);
        level1Recycler = (RecyclerView) rootView.findViewById(R.id.rcl_fragment_lounge_channels_level_1);
        programsRecycler = (RecyclerView) rootView.findViewById(R.id.rcl_fragment_lounge_programs);
        emptyLabel = (TextView) rootView.findViewById(R.id.txt_empty_lounge_label);
        floatingButton = (ImageView) rootView.findViewById(R.id.img_fragment_lounge_program_floating_button_main);
        publishWrapper = (LinearLayout) rootView.findViewById(R.id.lyt_fragment_lounge_program_floating_button_publish);
        publishButton = (ImageView) rootView.findViewById(R.id.img_fragment_lounge_program_floating_button_publish);
        goLiveWrapper = (LinearLayout) rootView.findViewById(R.id.lyt_fragment_lounge_program_floating_button_go_live);
        goLiveButton = (ImageView) rootView.findViewById(R.id.img_fragment_lounge_program_floating_button_go_live);

        // Each recycler gets its own animator: an animator reports finished animations to the one
        // recycler that set it last.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A layout manager can be attached to only one RecyclerView, which is why the lower row
        // receives a second horizontal instance below instead of reusing this one.
        LinearLayoutManager levelRecyclerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Tells the recycler that changes to its items never change its own size, so item updates
        // skip a full layout request of the header.
        level0Recycler.setHasFixedSize(true);
        level0Recycler.setLayoutManager(levelRecyclerLayoutManager);
        level0Recycler.setItemAnimator(itemAnimator);
        levelRecyclerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        level1Recycler.setHasFixedSize(true);
        level1Recycler.setLayoutManager(levelRecyclerLayoutManager);
        level1Recycler.setItemAnimator(new DefaultItemAnimator());
        programsRecycler.setItemAnimator(new DefaultItemAnimator());

        prettyTime = new org.ocpsoft.prettytime.PrettyTime();
        // These formatters are shared by formatDate and formatTime; SimpleDateFormat keeps parse
        // state, so they are meant for use from the main thread during binding.
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dayMonthFormat = new SimpleDateFormat("dd MMM");
        timeFormat = new SimpleDateFormat("HH:mm");
        roundedTransform = new RoundedCornersTransformation(70, 0);

        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Button state by permission: both allowed gives the default icon, go-live only gives the
        // live icon, publish only gives the publish icon, and neither hides the button. In each
        // visible case the click handler onClick maps to the same permission pairs.
        if (prefs.isGoLiveAllowed() && prefs.isPublishItemAllowed()) {
            floatingButton.setVisibility(View.VISIBLE);
            floatingButton.setImageResource(R.drawable.floating_icon_default);
        } else if (prefs.isGoLiveAllowed() && !prefs.isPublishItemAllowed()) {
            floatingButton.setVisibility(View.VISIBLE);
            floatingButton.setImageResource(R.drawable.floating_icon_live);
        } else if (!prefs.isGoLiveAllowed() && prefs.isPublishItemAllowed()) {
            floatingButton.setImageResource(R.drawable.floating_icon_publish);
            // In the publish-only case the channel's upload flag also decides visibility; a
            // lower-row channel tap writes that flag into prefs from the channel's user_uploadable
            // value.
            if (prefs.isShowLoungeUploadButton())
                floatingButton.setVisibility(View.VISIBLE);
            else floatingButton.setVisibility(View.GONE);
        } else floatingButton.setVisibility(View.GONE);

        // A white header, compared ignoring case, gives the three round buttons a dark grey
        // #333333 fill; any other header value is parsed as hex after a leading # is added. The
        // casts require each button background to be a GradientDrawable, and an unparsable colour
        // makes parseColor throw IllegalArgumentException here.
        if (prefs.getActivityHeaderColor().equalsIgnoreCase("FFFFFF")) {
            ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#333333"));
            ((GradientDrawable) goLiveButton.getBackground()).setColor(Color.parseColor("#333333"));
            ((GradientDrawable) publishButton.getBackground()).setColor(Color.parseColor("#333333"));
        } else {
            ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
            ((GradientDrawable) goLiveButton.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
            ((GradientDrawable) publishButton.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
        }
    }

    /**
     * Switches between the collapsed look (pull-up hint shown, toolbar gone) and the expanded look
     * (toolbar shown on a light grey background). The null check on pullUpIcon makes a call before
     * initViews do nothing.
     */
    void setPullUpVisible(boolean visible) {
        if (pullUpIcon != null) {
            if (visible) {
                pullUpIcon.setVisibility(View.VISIBLE);
                pullUpText.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                // 0 is a fully transparent ARGB colour, so whatever lies behind the coordinator
                // layout shows through while the hint is displayed.
                coordinatorLayout.setBackgroundColor(0);
            } else {
                pullUpIcon.setVisibility(View.GONE);
                pullUpText.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                coordinatorLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            }
        }
    }

    /**
     * Views of one channel tab: the upper row uses the name and underline, the lower row uses the
     * name and the coloured dot.
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView channelDot;
        TextView channelName;
        View underline;

        ChannelViewHolder(View view) {
            super(view);
            channelDot = (ImageView) view.findViewById(R.id.img_channel_dot);
            channelName = (TextView) view.findViewById(R.id.txt_channel_name);
            underline = view.findViewById(R.id.view_channel_underline);
        }
    }


    /**
     * One adapter class serves both channel rows. The level string "level0" selects the upper-row
     * styling and click behaviour; any other value is treated as the lower row.
     */
    private class ChannelsAdapter extends RecyclerView.Adapter {

        /**
         * May be null, because a channel's sub-channel list is passed in as it is; getItemCount
         * then reports 0 rows.
         */
        ArrayList<Channel> channels;
        String level;

        /**
         * updateChannelsLayout runs here, so the header height already matches the list when the
         * adapter is first attached.
         */
        ChannelsAdapter(ArrayList<Channel> channels, String level) {
            this.channels = channels;
            this.level = level;
            updateChannelsLayout();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            return createChannelViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return (this.channels == null) ? 0 : this.channels.size();
        }


        public ChannelViewHolder createChannelViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with a null parent drops the layout_ attributes of the row's root element;
            // RecyclerView then gives the row its default layout params.
            return new ChannelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_lounge_channel, null));
        }


        /**
         * Styles one tab from the stored selection and installs its click handler. The selected
         * index is read from prefs on each bind, so changing the stored position takes effect at
         * the next notifyDataSetChanged or rebind.
         */
        public void bindChannel(final ChannelViewHolder holder, final int position) {
            if (level.equals("level0")) {
                holder.channelDot.setVisibility(View.INVISIBLE);
                // Only the position stored in prefs is styled as selected; others get the plain
                // style, which also resets a recycled row that was selected before.
                if (position == prefs.getSelectedChannelLevel0Position()) {
                    // Only the all-upper or all-lower spelling of the white header value counts as
                    // white here. On a white header the selected tab uses #B91D23 for its text and
                    // underline; otherwise it uses white.
                    if (prefs.getActivityHeaderColor().equals("FFFFFF") || prefs.getActivityHeaderColor().equals("ffffff")) {
                        holder.channelName.setTextColor(Color.parseColor("#B91D23"));
                        holder.underline.setBackgroundColor(Color.parseColor("#B91D23"));
                    } else {
                        holder.channelName.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.underline.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    // A null family with Typeface.BOLD gives the default typeface in bold; the
                    // unselected branch sets NORMAL so a recycled row loses the bold style.
                    holder.channelName.setTypeface(null, Typeface.BOLD);
                    holder.underline.setVisibility(View.VISIBLE);
                } else {
                    if (prefs.getActivityHeaderColor().equals("FFFFFF") || prefs.getActivityHeaderColor().equals("ffffff")) {
                        holder.channelName.setTextColor(Color.parseColor("#333333"));
                    } else {
                        // #99FFFFFF is white with alpha 0x99, which is 153 of 255, so unselected
                        // tabs on a coloured header are drawn at 60 percent opacity.
                        holder.channelName.setTextColor(Color.parseColor("#99FFFFFF"));
                    }
                    holder.channelName.setTypeface(null, Typeface.NORMAL);
                    holder.underline.setVisibility(View.INVISIBLE);
                }
                // getDimension already returns pixels, so the size is applied in pixel units to
                // avoid scaling it a second time.
                holder.channelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lounge_channel_level_0_text_size));
            } else {
                // Lower-row selection is marked by a dot filled with the header colour plus
                // coloured text; unselected tabs hide the dot and use grey #666666 text.
                if (position == prefs.getSelectedChannelLevel1Position()) {
                    ((GradientDrawable) holder.channelDot.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
                    holder.channelDot.setVisibility(View.VISIBLE);
                    if (prefs.getActivityHeaderColor().equals("FFFFFF") || prefs.getActivityHeaderColor().equals("ffffff")) {
                        holder.channelName.setTextColor(Color.parseColor("#B91D23"));
                    } else {
                        holder.channelName.setTextColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
                    }
                } else {
                    holder.channelDot.setVisibility(View.INVISIBLE);
                    holder.channelName.setTextColor(Color.parseColor("#666666"));
                }
                holder.channelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lounge_channel_level_1_text_size));
                // The underline belongs to the upper row only, so lower-row tabs hide it on every
                // bind.
                holder.underline.setVisibility(View.INVISIBLE);
            }
            holder.channelName.setText(channels.get(position).getName());
            // The handler reads holder.getAdapterPosition() when tapped rather than the bind-time
            // position, so it acts on the row's current index even if items moved since binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The pending lounge request is cancelled, and its guard cleared, before new
                    // selection state is written, so a late response cannot load programs for the
                    // old channel.
                    DialogHelper.showProgress(context, "");
                    ((LandingActivity) getActivity()).apiCentral.stopApiByTag("API_LOUNGE_TAG");
                    ((LandingActivity) getActivity()).loungeRequestPending = false;
                    // An upper-row tap stores the new level-0 index and resets both deeper levels
                    // to their first entry before asking the activity to reload the lounge.
                    if (level.equals("level0")) {
                        prefs.setSelectedChannelLevel0Position(holder.getAdapterPosition());
                        prefs.setSelectedChannelLevel1Position(0);
                        prefs.setSelectedChannelLevel2Position(0);
                        ((LandingActivity) context).reloadLounge(true);
                    } else {
                        // A lower-row tap with sub-channels makes the first sub-channel the
                        // filter: its name, id, category, layout type and display flags are
                        // stored, and the level-2 index resets to 0. The flag methods treat only
                        // the string "1" as true; null or any other value stores false.
                        if (channels.get(holder.getAdapterPosition()).getSubChannels() != null && !channels.get(holder.getAdapterPosition()).getSubChannels().isEmpty()) {
                            prefs.setLoungeFilterChannelName(channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getName());
                            prefs.setLoungeFilterChannelId(channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getId());
                            prefs.setSelectedChannelLevel1Position(holder.getAdapterPosition());
                            prefs.setSelectedChannelLevel2Position(0);
                            prefs.setLoungeFilterCategoryName((channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getCategory()));
                            prefs.setLoungeLayoutType((channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getLayout_type()));
                            if (channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getTime_reference() != null &&
                                    channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getTime_reference().equals("1"))
                                prefs.setShowTimeText(true);
                            else prefs.setShowTimeText(false);
                            if (channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getUser_uploadable() != null &&
                                    channels.get(holder.getAdapterPosition()).getSubChannels().get(0).getUser_uploadable().equals("1"))
                                prefs.setShowLoungeUploadButton(true);
                            else prefs.setShowLoungeUploadButton(false);
                        } else {
                            // Without sub-channels the tapped channel itself becomes the filter,
                            // with the same fields copied from it; the level-2 position is left as
                            // it was.
                            prefs.setLoungeFilterChannelName(channels.get(holder.getAdapterPosition()).getName());
                            prefs.setLoungeFilterChannelId(channels.get(holder.getAdapterPosition()).getId());
                            prefs.setSelectedChannelLevel1Position(holder.getAdapterPosition());
                            prefs.setLoungeFilterCategoryName((channels.get(holder.getAdapterPosition()).getCategory()));
                            prefs.setLoungeLayoutType((channels.get(holder.getAdapterPosition()).getLayout_type()));
                            if (channels.get(holder.getAdapterPosition()).getTime_reference() != null &&
                                    channels.get(holder.getAdapterPosition()).getTime_reference().equals("1"))
                                prefs.setShowTimeText(true);
                            else prefs.setShowTimeText(false);
                            if (channels.get(holder.getAdapterPosition()).getUser_uploadable() != null &&
                                    channels.get(holder.getAdapterPosition()).getUser_uploadable().equals("1"))
                                prefs.setShowLoungeUploadButton(true);
                            else prefs.setShowLoungeUploadButton(false);
                        }
                        ((LandingActivity) getActivity()).loadedCount = 0;
                        ((LandingActivity) getActivity()).pageNumber = 0;
                        ((LandingActivity) getActivity()).clearLoungePrograms();
                        // The new channel may carry a different layout type, so the layout manager
                        // is rebuilt; that call also detaches the adapter, which makes the next
                        // loadPrograms attach a new one. The channel rows are then restyled for
                        // the new selection.
                        setupProgramsLayout();
                        refreshChannelLists();
                        ((LandingActivity) getActivity()).fetchLounge();
                    }
                }
            });
        }

        /**
         * Replaces the list, resizes the header, then notifies the recycler with notifyDataSetChanged().
         */
        void setChannels(ArrayList<Channel> channels) {
            this.channels = channels;
            updateChannelsLayout();
            notifyDataSetChanged();
        }

        /**
         * Sets the header height from the panel state and the row contents. With the panel
         * expanded, a non-empty lower row gets the taller level-1 height and shows the background
         * image; an empty lower row, a null lower list or the upper row gets the level-0 height
         * with the image hidden. A collapsed panel sets the height to 0.
         */
        void updateChannelsLayout() {
            if (((LandingActivity) context).slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                // refreshChannelLists updates the upper adapter before the lower one, so when both
                // rows exist the lower row's call runs last and decides the final height.
                if (level.equals("level1") && channels != null) {
                    if (channels.isEmpty()) {
                        channelsBackground.setVisibility(View.GONE);
                        channelsWrapper.getLayoutParams().height = (int) getResources().getDimension(R.dimen.lounge_app_bar_channel_level_0_height);
                    } else {
                        channelsBackground.setVisibility(View.VISIBLE);
                        channelsWrapper.getLayoutParams().height = (int) getResources().getDimension(R.dimen.lounge_app_bar_channel_level_1_height);
                    }
                } else {
                    channelsBackground.setVisibility(View.GONE);
                    channelsWrapper.getLayoutParams().height = (int) getResources().getDimension(R.dimen.lounge_app_bar_channel_level_0_height);
                }
            } else channelsWrapper.getLayoutParams().height = 0;
        }
    }

    /**
     * Renders programs as cards whose view type is derived from the stored layout type, the
     * terminal string and the item position. Types 6 and 7 reuse the Type1 and Type0 holders and
     * binders with their own layouts, so those layouts must contain the type_1 and type_0 view ids
     * the holders look up.
     */
    private class ProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int selectedPosition = -1;
        private RoundedCornersTransformation cornerTransform = new RoundedCornersTransformation(30, 0);

        @Override
        public int getItemCount() {
            // Reads the fragment's programs field on each call, so the count follows whichever
            // list loadPrograms last installed.
            return programs.size();
        }

        // Picks the card layout from the channel's layout type and the item position
        @Override
        public int getItemViewType(int position) {
            // The layout type is read from prefs on every call, so it must not change without a
            // following notifyDataSetChanged, or existing holders would no longer match their
            // positions.
            if (((LandingActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
                if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("STAIRCASE")) {
                    // STAIRCASE gives one large card at the top; position 0 is type 0 and every
                    // later position is the reminder card type 4.
                    return position == 0 ? 0 : 4;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TILES")) {
                    return 5;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("CHESS")) {
                    // CHESS repeats a pattern of five: positions 0 to 4 give 6, 1, 6, 7, 7, and
                    // position 5 starts over with 6.
                    return position % 5 == 0 || position % 5 == 2 ? 6 : position % 5 == 1 ? 1 : 7;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("FRENCH_FRIES")) {
                    return 7;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TRACKS")) {
                    return 8;
                } else
                    return position % 4 == 0 ? 0 : position % 4 == 1 ? 1 : 2;
            } else {
                if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("STAIRCASE")) {
                    return position == 0 ? 0 : 4;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TILES")) {
                    return 5;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("CHESS")) {
                    return position % 5 == 0 || position % 5 == 2 ? 6 : position % 5 == 1 ? 1 : 7;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("FRENCH_FRIES")) {
                    return 7;
                } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TRACKS")) {
                    // On other terminals TRACKS uses the same pattern of five as the default: 0
                    // gives 0, 1 and 2 give 1, 3 and 4 give 3.
                    return position % 5 == 0 ? 0 : position % 5 == 1 || position % 5 == 2 ? 1 : 3;
                } else
                    return position % 5 == 0 ? 0 : position % 5 == 1 || position % 5 == 2 ? 1 : 3;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the holder's own view type, which matches the cast made in
            // onCreateViewHolder; types 6 and 7 reuse the binders of 1 and 0.
            switch (holder.getItemViewType()) {
                case 0:
                    bindType0((Type0ViewHolder) holder, position);
                    break;
                case 1:
                    bindType1((Type1ViewHolder) holder, position);
                    break;
                case 2:
                    bindType2((Type2ViewHolder) holder, position);
                    break;
                case 3:
                    bindType3((Type3ViewHolder) holder, position);
                    break;
                case 4:
                    bindType4((Type4ViewHolder) holder, position);
                    break;
                case 5:
                    bindType5((Type5ViewHolder) holder, position);
                    break;
                case 6:
                    bindType1((Type1ViewHolder) holder, position);
                    break;
                case 7:
                    bindType0((Type0ViewHolder) holder, position);
                    break;
                case 8:
                    bindType8((Type8ViewHolder) holder, position);
                    break;
                case 9:
                    bindType0((Type0ViewHolder) holder, position);
                    break;
                default:
                    bindType0((Type0ViewHolder) holder, position);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Each view type selects its own row layout. Types 6 and 7 still build Type1ViewHolder
            // and Type0ViewHolder, so their layouts must use those holders' view ids, and an
            // unknown type falls back to the type-0 layout.
            switch (viewType) {
                case 0:
                    holder = new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_0, null));
                    break;
                case 1:
                    holder = new Type1ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_1, null));
                    break;
                case 2:
                    holder = new Type2ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_2, null));
                    break;
                case 3:
                    holder = new Type3ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_3, null));
                    break;
                case 4:
                    holder = new Type4ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_4, null));
                    break;
                case 5:
                    holder = new Type5ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_5, null));
                    break;
                case 6:
                    holder = new Type1ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_6, null));
                    break;
                case 7:
                    holder = new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_7, null));
                    break;
                case 8:
                    holder = new Type8ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_8, null));
                    break;
                default:
                    holder = new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_0, null));
                    break;
            }
            return holder;
        }


        /**
         * Binds the standard card: image, name, optional channel name, time, synopsis, counts and
         * up to three friend avatars. Service programs get their icon instead of a thumbnail, no
         * play icon and hidden counts. Each visible view is set on every bind, so a recycled
         * holder does not keep another program's content.
         */
        private void bindType0(Type0ViewHolder holder, final int position) {
            // Below API 21 CardView draws its shadow with extra padding; zeroing elevation and
            // radius there gives flat, square cards instead.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }
            // The "From:" line needs the app setting checked through isFeatureEnabled(2012) and a
            // non-empty posted_by value; otherwise it is hidden.
            if (((LandingActivity) context).appSettingsHelper.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);
            // The channel label appears only when the filter is the all-channels entry (id "-1" or
            // the name ALL in any case) and the program names a channel. With the preference off,
            // the label's visibility is not touched and keeps whatever it had.
            if (holder.channelName != null && prefs.isShowChannelNamesForChannelAll()) {
                if ((prefs.getLoungeFilterChannelId().equals("-1") || prefs.getLoungeFilterChannelName().equalsIgnoreCase("ALL")) && programs.get(position).getChannel() != null) {
                    holder.channelName.setVisibility(View.VISIBLE);
                    // The flag form of Html.fromHtml exists from API 24; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel(), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel()));

                    }
                } else holder.channelName.setVisibility(View.GONE);
            }
            holder.programName.setTypeface(boldTypeface);

            // A program counts as a service only when program_type is exactly "service"; null or
            // empty types take the regular branch.
            if (programs.get(position).getProgram_type() != null &&
                    !programs.get(position).getProgram_type().isEmpty() &&
                    programs.get(position).getProgram_type().equals("service")) {
                if (programs.get(position).getService_icon1() != null && !programs.get(position).getService_icon1().isEmpty()) {
                    // The same blur resource, chosen by position, serves as placeholder and error
                    // image, so cards differ from one another while loading or after a failed
                    // load. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
                    picasso.load(programs.get(position).getService_icon1())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {

                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                // The name written here is replaced by the shared name step after this branch,
                // which sets it for service and regular programs alike.
                if (programs.get(position).getName() != null) {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                } else {
                    holder.programName.setText("");
                }
                holder.playIcon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the counts row's space, so service cards keep
                // the same height as regular cards.
                holder.countWrapper.setVisibility(View.INVISIBLE);
            } else {
                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                    picasso.load(programs.get(position).getThumbnail())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                // The play icon appears when the program has a recorded video or, failing that, an
                // audio link.
                if (programs.get(position).getRecorded_video() != null && !programs.get(position).getRecorded_video().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (programs.get(position).getAudio_link() != null && !programs.get(position).getAudio_link().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
                holder.countWrapper.setVisibility(View.VISIBLE);
            }
            if (programs.get(position).getName() != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName(), FROM_HTML_MODE_LEGACY));
                } else {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                }
            } else {
                holder.programName.setText("");
            }

            // Live programs (is_live "1") show date, start and end time, for example a start at
            // 09:00 and an end at 10:30 give the date followed by ", 09:00-10:30". Other programs
            // show the date only.
            if (prefs.isShowTimeText()) {
                holder.programTime.setVisibility(View.VISIBLE);
                if (programs.get(position).getIs_live() != null && programs.get(position).getIs_live().equals("1")) {
                    holder.programTime.setText(formatDate(programs.get(position).getStart_time())
                            + ", " + formatTime(programs.get(position).getStart_time())
                            + "-" + formatTime(programs.get(position).getEnd_time()));
                } else
                    holder.programTime.setText(formatDate(programs.get(position).getStart_time()));
                // An empty result, from a null, zero-epoch or unparsable start time, hides the
                // label; for live programs the separators keep the text non-empty, so the label
                // stays visible.
                if (holder.programTime.getText().toString().isEmpty()) {
                    holder.programTime.setVisibility(View.GONE);
                }
            } else
                holder.programTime.setVisibility(View.GONE);
            // Image tags are removed before parsing so Html.fromHtml does not render a placeholder
            // object for them; the synopsis shows only on cards with a thumbnail.
            if (holder.synopsis != null) {
                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty() && programs.get(position).getSynopsis() != null) {
                    holder.synopsis.setVisibility(View.VISIBLE);
                    holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", "")));
                } else holder.synopsis.setVisibility(View.GONE);
            }
            holder.viewsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_views()));
            holder.commentsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_conversations()));
            // The friends list must be non-null here, since size() is called on it directly. Up to
            // three avatars are shown; a list with one friend shows the first and hides the other
            // two.
            if (programs.get(position).getFriendsWatched().size() > 0) {
                holder.friendImage0.setVisibility(View.VISIBLE);
                // Picture source order: the profile picture URL, then the Facebook Graph picture
                // of the friend's Facebook id, then a circular blur placeholder.
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty()) {
                    picasso.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url())
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty()) {
                    picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture")
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else {
                    // The blur fallback has no rounded transform and no error image, because it is
                    // already a local circular resource.
                    picasso.load(DialogHelper.getCircularBlurResource(position))
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                }
                if (programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty()) {
                        picasso.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url())
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty()) {
                        picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture")
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else {
                        picasso.load(DialogHelper.getCircularBlurResource(position))
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    }
                    if (programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty()) {
                            picasso.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url())
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty()) {
                            picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture")
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else {
                            picasso.load(DialogHelper.getCircularBlurResource(position))
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        }
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
            }
            // These handlers capture the position passed to this bind. notifyDataSetChanged
            // rebinds visible rows, which refreshes the captured value.
            holder.programImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            if (holder.synopsis != null) {
                holder.synopsis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSynopsis(position);
                    }
                });
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            // Avatar handlers are installed even on hidden avatars; a GONE view receives no taps,
            // so index 1 or 2 is only read when that avatar was shown.
            holder.friendImage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(0).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(0).getName());
                }
            });
            holder.friendImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(1).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(1).getName());
                }
            });
            holder.friendImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(2).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(2).getName());
                }
            });
        }


        /**
         * Binds the TRACKS card used on the mobile terminal: image, name, location, type, synopsis
         * and play icon. Service programs hide the location, type, synopsis, play icon and counts;
         * this card has no time label or friend avatars.
         */
        private void bindType8(Type8ViewHolder holder, final int position) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }
            if (((LandingActivity) context).appSettingsHelper.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else holder.postedBy.setVisibility(View.GONE);
            holder.programName.setTypeface(boldTypeface);
            if (programs.get(position).getProgram_type() != null &&
                    !programs.get(position).getProgram_type().isEmpty() &&
                    programs.get(position).getProgram_type().equals("service")) {
                if (programs.get(position).getService_icon1() != null && !programs.get(position).getService_icon1().isEmpty()) {
                    picasso.load(programs.get(position).getService_icon1())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                if (programs.get(position).getName() != null) {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                } else {
                    holder.programName.setText("");
                }
                holder.playIcon.setVisibility(View.GONE);
                holder.countWrapper.setVisibility(View.INVISIBLE);
                // The service branch hides every optional line, so a holder recycled from a
                // regular program does not show its old location, type or synopsis.
                holder.programType.setVisibility(View.GONE);
                holder.location.setVisibility(View.GONE);
                holder.synopsis.setVisibility(View.GONE);
            } else {
                // The channel label is handled only for regular programs; a service program leaves
                // it as it was.
                if (holder.channelName != null && prefs.isShowChannelNamesForChannelAll()) {
                    if ((prefs.getLoungeFilterChannelId().equals("-1") || prefs.getLoungeFilterChannelName().equalsIgnoreCase("ALL")) && programs.get(position).getChannel() != null) {
                        holder.channelName.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 24) {
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel(), FROM_HTML_MODE_LEGACY));
                        } else {
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel()));
                        }
                    } else holder.channelName.setVisibility(View.GONE);
                }
                // The title colour comes from prefs with a leading #; a value parseColor rejects,
                // including a null preference that becomes "#null", falls back to black.
                try {
                    holder.programName.setTextColor(Color.parseColor("#" + prefs.getLoungeProgramTitleTextColor()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    holder.programName.setTextColor(Color.parseColor("#" + "000000"));
                }

                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                    picasso.load(programs.get(position).getThumbnail())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                if (programs.get(position).getName() != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName(), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                    }
                } else {
                    holder.programName.setText("");
                }
                // Location and type lines appear only when their values are non-empty, so cards
                // without them collapse those lines.
                if (programs.get(position).getLocation() != null && !programs.get(position).getLocation().isEmpty()) {
                    holder.location.setVisibility(View.VISIBLE);
                    holder.location.setText(programs.get(position).getLocation());
                } else
                    holder.location.setVisibility(View.GONE);
                if (programs.get(position).getType() != null && !programs.get(position).getType().isEmpty()) {
                    holder.programType.setVisibility(View.VISIBLE);
                    holder.programType.setText(programs.get(position).getType());
                } else
                    holder.programType.setVisibility(View.GONE);
                if (programs.get(position).getSynopsis() != null && !programs.get(position).getSynopsis().isEmpty()) {
                    // Synopsis length alternates by position: positions 0, 3 and 6 get 3 lines,
                    // positions 1, 2, 4 and 5 get 6, which varies card heights across the
                    // staggered columns.
                    if (position % 3 == 0) {
                        holder.synopsis.setMaxLines(3);
                    } else {
                        holder.synopsis.setMaxLines(6);
                    }
                    holder.synopsis.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis(), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis()));
                    }
                } else holder.synopsis.setVisibility(View.GONE);

                if (programs.get(position).getRecorded_video() != null && !programs.get(position).getRecorded_video().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (programs.get(position).getAudio_link() != null && !programs.get(position).getAudio_link().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
        }

        /**
         * Binds the type-1 card, also used for view type 6. With a thumbnail the name view shows
         * the title; without one the title moves onto the blurred image and the name view shows
         * the synopsis in a lighter style. Each branch sets typeface, colour, size and line count
         * again, because a recycled holder may have been styled by the other branch.
         */
        private void bindType1(Type1ViewHolder holder, final int position) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }
            if (((LandingActivity) context).appSettingsHelper.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);

            // The title drawn over the image when there is no thumbnail is bold in every branch.
            holder.noProgramImageText.setTypeface(boldTypeface);
            if (programs.get(position).getProgram_type() != null &&
                    !programs.get(position).getProgram_type().isEmpty() &&
                    programs.get(position).getProgram_type().equals("service")) {
                if (programs.get(position).getService_icon1() != null && !programs.get(position).getService_icon1().isEmpty()) {
                    picasso.load(programs.get(position).getService_icon1())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                if (programs.get(position).getName() != null) {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                } else {
                    holder.programName.setText("");
                }
                holder.playIcon.setVisibility(View.GONE);
                // Service cards clear the overlay title, so a recycled holder does not show a
                // previous title over the service icon.
                holder.noProgramImageText.setText("");
                holder.countWrapper.setVisibility(View.INVISIBLE);
            } else {
                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                    picasso.load(programs.get(position).getThumbnail())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                    // On this card the channel label is handled only when there is a thumbnail;
                    // other cases leave its visibility unchanged.
                    if (holder.channelName != null && prefs.isShowChannelNamesForChannelAll()) {
                        if ((prefs.getLoungeFilterChannelId().equals("-1") || prefs.getLoungeFilterChannelName().equalsIgnoreCase("ALL")) && programs.get(position).getChannel() != null) {
                            holder.channelName.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel(), FROM_HTML_MODE_LEGACY));
                            } else {
                                holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel()));
                            }
                        } else
                            holder.channelName.setVisibility(View.GONE);
                    }
                    holder.programName.setTypeface(boldTypeface);
                    try {
                        // A white title colour would vanish on this card's background, so it is
                        // replaced by black; other values are parsed as hex with the same black
                        // fallback.
                        if (prefs.getLoungeProgramTitleTextColor().equals("FFFFFF") || prefs.getLoungeProgramTitleTextColor().equals("ffffff")) {
                            holder.programName.setTextColor(Color.parseColor("#000000"));
                        } else {
                            holder.programName.setTextColor(Color.parseColor("#" + prefs.getLoungeProgramTitleTextColor()));
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        holder.programName.setTextColor(Color.parseColor("#" + "000000"));
                    }
                    // Size and line count come from integer resources read as sp, so they can
                    // differ per screen configuration.
                    holder.programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_text_size));
                    holder.programName.setMaxLines(context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_max_lines));
                    if (programs.get(position).getName() != null) {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                    } else {
                        holder.programName.setText("");
                    }
                    holder.noProgramImageText.setText("");
                } else {
                    // No thumbnail: the blur image carries the program name in the overlay text,
                    // and the name view below is restyled for the synopsis.
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                    if (programs.get(position).getName() != null) {
                        holder.noProgramImageText.setText(Html.fromHtml(programs.get(position).getName()));
                    } else {
                        holder.noProgramImageText.setText("");
                    }
                    // Light typeface, grey #6d6d6d text and the synopsis size and line count mark
                    // the name view as a synopsis line here.
                    holder.programName.setTypeface(lightTypeface);
                    holder.programName.setTextColor(Color.parseColor("#6d6d6d"));
                    holder.programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_synopsis_text_size));
                    holder.programName.setMaxLines(context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_synopsis_max_lines));
                    if (programs.get(position).getSynopsis() != null) {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", "")));
                    } else {
                        holder.programName.setText("");
                    }
                }
                if (programs.get(position).getRecorded_video() != null && !programs.get(position).getRecorded_video().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (programs.get(position).getAudio_link() != null && !programs.get(position).getAudio_link().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
                holder.countWrapper.setVisibility(View.VISIBLE);
            }

            // This card shows only the start date, never the time range used for live programs on
            // the type-0 card.
            if (prefs.isShowTimeText()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatDate(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty()) {
                    holder.programTime.setVisibility(View.GONE);
                }
            } else
                holder.programTime.setVisibility(View.GONE);
            holder.viewsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_views()));
            holder.commentsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_conversations()));
            // Friend avatars and the synopsis share space: with at least one friend the synopsis
            // is hidden, without friends it shows when there is a thumbnail and a synopsis.
            if (programs.get(position).getFriendsWatched().size() > 0) {
                holder.synopsis.setVisibility(View.GONE);
                holder.friendImage0.setVisibility(View.VISIBLE);
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty()) {
                    picasso.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url())
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty()) {
                    picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture")
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else {
                    picasso.load(DialogHelper.getCircularBlurResource(position))
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                }
                if (programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty()) {
                        picasso.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url())
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty()) {
                        picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture")
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else {
                        picasso.load(DialogHelper.getCircularBlurResource(position))
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    }
                    if (programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty()) {
                            picasso.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url())
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty()) {
                            picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture")
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else {
                            picasso.load(DialogHelper.getCircularBlurResource(position))
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        }
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty() && programs.get(position).getSynopsis() != null) {
                    holder.synopsis.setVisibility(View.VISIBLE);
                    holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", "")));
                } else holder.synopsis.setVisibility(View.GONE);
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            holder.friendImage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(0).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(0).getName());
                }
            });
            holder.friendImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(1).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(1).getName());
                }
            });
            holder.friendImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(2).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(2).getName());
                }
            });
        }

        /**
         * Binds the type-2 card. Without a thumbnail the title moves onto the blurred image and
         * the name view is hidden. The synopsis gets 3 lines when friend avatars are shown and 5
         * when they are not.
         */
        private void bindType2(Type2ViewHolder holder, final int position) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }
            // The title colour is set before any branch, so service and regular cards share it;
            // white becomes black and an unparsable value falls back to black.
            try {
                if (prefs.getLoungeProgramTitleTextColor().equals("FFFFFF") || prefs.getLoungeProgramTitleTextColor().equals("ffffff")) {
                    holder.programName.setTextColor(Color.parseColor("#000000"));
                } else {
                    holder.programName.setTextColor(Color.parseColor("#" + prefs.getLoungeProgramTitleTextColor()));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                holder.programName.setTextColor(Color.parseColor("#" + "000000"));
            }
            if (((LandingActivity) context).appSettingsHelper.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else holder.postedBy.setVisibility(View.GONE);
            if (holder.channelName != null && prefs.isShowChannelNamesForChannelAll()) {
                if ((prefs.getLoungeFilterChannelId().equals("-1") || prefs.getLoungeFilterChannelName().equalsIgnoreCase("ALL")) && programs.get(position).getChannel() != null) {
                    holder.channelName.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel(), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel()));
                    }
                } else holder.channelName.setVisibility(View.GONE);
            }
            holder.noProgramImageText.setTypeface(boldTypeface);
            holder.programName.setTypeface(boldTypeface);
            // Unlike the other binders, the service branch here leaves the counts row untouched
            // and parses the name with the version-specific fromHtml call.
            if (programs.get(position).getProgram_type() != null &&
                    !programs.get(position).getProgram_type().isEmpty() &&
                    programs.get(position).getProgram_type().equals("service")) {
                if (programs.get(position).getService_icon1() != null && !programs.get(position).getService_icon1().isEmpty()) {
                    picasso.load(programs.get(position).getService_icon1())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                if (programs.get(position).getName() != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName(), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                    }
                } else {
                    holder.programName.setText("");
                }
                holder.playIcon.setVisibility(View.GONE);
                holder.noProgramImageText.setText("");
            } else {
                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                    picasso.load(programs.get(position).getThumbnail())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                    // The name view is made visible again because the no-thumbnail branch hides it
                    // and holders are recycled.
                    holder.programName.setVisibility(View.VISIBLE);
                    if (programs.get(position).getName() != null) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            holder.programName.setText(Html.fromHtml(programs.get(position).getName(), FROM_HTML_MODE_LEGACY));
                        } else {
                            holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                        }
                    } else {
                        holder.programName.setText("");
                    }
                    holder.noProgramImageText.setText("");
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                    if (programs.get(position).getName() != null) {
                        holder.noProgramImageText.setText(Html.fromHtml(programs.get(position).getName()));
                    } else {
                        holder.noProgramImageText.setText("");
                    }
                    holder.programName.setVisibility(View.GONE);
                }
                if (programs.get(position).getRecorded_video() != null && !programs.get(position).getRecorded_video().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (programs.get(position).getAudio_link() != null && !programs.get(position).getAudio_link().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            if (prefs.isShowTimeText()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatDate(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty()) {
                    holder.programTime.setVisibility(View.GONE);
                }
            } else
                holder.programTime.setVisibility(View.GONE);
            // This binder checks the friends list for null before use, so a program without that
            // list simply shows no avatars.
            if (programs.get(position).getFriendsWatched() != null && !programs.get(position).getFriendsWatched().isEmpty()) {
                holder.friendImage0.setVisibility(View.VISIBLE);
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty()) {
                    picasso.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url())
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty()) {
                    picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture")
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else {
                    picasso.load(DialogHelper.getCircularBlurResource(position))
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                }
                if (programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty()) {
                        picasso.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url())
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty()) {
                        picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture")
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else {
                        picasso.load(DialogHelper.getCircularBlurResource(position))
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    }
                    if (programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty()) {
                            picasso.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url())
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty()) {
                            picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture")
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else {
                            picasso.load(DialogHelper.getCircularBlurResource(position))
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        }
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
                // With avatars present the synopsis is limited to 3 lines, leaving room for the
                // avatar row.
                if (programs.get(position).getSynopsis() != null && !programs.get(position).getSynopsis().isEmpty()) {
                    holder.synopsis.setMaxLines(3);
                    holder.synopsis.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", ""), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", "")));
                    }
                } else holder.synopsis.setVisibility(View.GONE);
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);

                if (programs.get(position).getSynopsis() != null && !programs.get(position).getSynopsis().isEmpty()) {

                    // Without avatars the synopsis may use 5 lines.
                    holder.synopsis.setMaxLines(5);
                    holder.synopsis.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", ""), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img[^>]*>", "")));
                    }
                } else holder.synopsis.setVisibility(View.GONE);
            }
            holder.viewsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_views()));
            holder.commentsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_conversations()));
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            holder.friendImage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(0).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(0).getName());
                }
            });
            holder.friendImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(1).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(1).getName());
                }
            });
            holder.friendImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(2).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(2).getName());
                }
            });
        }

        /**
         * Binds the type-3 card: image, name, time, counts and friend avatars, with no synopsis
         * view. Service programs show their icon and hide the play icon and counts.
         */
        private void bindType3(Type3ViewHolder holder, final int position) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }
            if (((LandingActivity) context).appSettingsHelper.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else holder.postedBy.setVisibility(View.GONE);
            if (holder.channelName != null && prefs.isShowChannelNamesForChannelAll()) {
                if ((prefs.getLoungeFilterChannelId().equals("-1") || prefs.getLoungeFilterChannelName().equalsIgnoreCase("ALL")) && programs.get(position).getChannel() != null) {
                    holder.channelName.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel(), FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel()));
                    }
                } else holder.channelName.setVisibility(View.GONE);
            }
            holder.programName.setTypeface(boldTypeface);

            if (programs.get(position).getProgram_type() != null &&
                    !programs.get(position).getProgram_type().isEmpty() &&
                    programs.get(position).getProgram_type().equals("service")) {
                if (programs.get(position).getService_icon1() != null && !programs.get(position).getService_icon1().isEmpty()) {
                    picasso.load(programs.get(position).getService_icon1())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {

                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                if (programs.get(position).getName() != null) {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                } else {
                    holder.programName.setText("");
                }
                holder.playIcon.setVisibility(View.GONE);
                holder.countWrapper.setVisibility(View.INVISIBLE);
            } else {
                if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                    picasso.load(programs.get(position).getThumbnail())
                            .placeholder(DialogHelper.getBlurResource(position))
                            .error(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                } else {
                    picasso.load(DialogHelper.getBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.programImage);
                }
                if (programs.get(position).getRecorded_video() != null && !programs.get(position).getRecorded_video().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (programs.get(position).getAudio_link() != null && !programs.get(position).getAudio_link().isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            // The name is written again after the branch, so the plain fromHtml result here is
            // what both service and regular cards end up showing.
            if (programs.get(position).getName() != null) {
                holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
            } else {
                holder.programName.setText("");
            }

            if (prefs.isShowTimeText()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatDate(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty()) {
                    holder.programTime.setVisibility(View.GONE);
                }

            } else
                holder.programTime.setVisibility(View.GONE);
            holder.viewsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_views()));
            holder.commentsCount.setText(DialogHelper.abbreviateNumber(programs.get(position).getNbr_conversations()));
            if (programs.get(position).getFriendsWatched().size() > 0) {
                holder.friendImage0.setVisibility(View.VISIBLE);
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty()) {
                    picasso.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url())
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty()) {
                    picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture")
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .error(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .transform(roundedTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                } else {
                    picasso.load(DialogHelper.getCircularBlurResource(position))
                            .placeholder(DialogHelper.getCircularBlurResource(position))
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage0);
                }
                if (programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty()) {
                        picasso.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url())
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty()) {
                        picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture")
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .error(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .transform(roundedTransform)
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    } else {
                        picasso.load(DialogHelper.getCircularBlurResource(position))
                                .placeholder(DialogHelper.getCircularBlurResource(position))
                                .fit().centerCrop()
                                .config(Bitmap.Config.RGB_565)
                                .into(holder.friendImage1);
                    }
                    if (programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty()) {
                            picasso.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url())
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty()) {
                            picasso.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture")
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .error(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .transform(roundedTransform)
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        } else {
                            picasso.load(DialogHelper.getCircularBlurResource(position))
                                    .placeholder(DialogHelper.getCircularBlurResource(position))
                                    .fit().centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(holder.friendImage2);
                        }
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            holder.friendImage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(0).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(0).getName());
                }
            });
            holder.friendImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(1).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(1).getName());
                }
            });
            holder.friendImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LandingActivity) context).openUserProfile(programs.get(position).getFriendsWatched().get(2).getApp_user_id(), programs.get(position)
                            .getFriendsWatched().get(2).getName());
                }
            });
        }

        /**
         * Binds the reminder card shown after the first STAIRCASE item. The title colour comes
         * from prefs; without a thumbnail the raw name goes over the blurred image and the
         * synopsis takes the name view.
         */
        private void bindType4(final Type4ViewHolder holder, final int position) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }
            holder.programName.setTypeface(boldTypeface);
            holder.noProgramImageText.setTypeface(boldTypeface);
            try {
                holder.programName.setTextColor(Color.parseColor("#" + prefs.getLoungeProgramTitleTextColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                holder.programName.setTextColor(Color.parseColor("#" + "000000"));
            }
            if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                picasso.load(programs.get(position).getThumbnail())
                        .placeholder(DialogHelper.getBlurResource(position))
                        .error(DialogHelper.getBlurResource(position))
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.programImage);
                if (programs.get(position).getName() != null) {
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                } else {
                    holder.programName.setText("");
                }
                holder.noProgramImageText.setText("");
            } else {
                picasso.load(DialogHelper.getBlurResource(position))
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.programImage);
                // The overlay title here is set without Html.fromHtml, so any markup in the name
                // appears as plain text.
                if (programs.get(position).getName() != null) {
                    holder.noProgramImageText.setText(programs.get(position).getName());
                } else {
                    holder.noProgramImageText.setText("");
                }
                if (programs.get(position).getSynopsis() != null) {

                    holder.programName.setText(Html.fromHtml(programs.get(position).getSynopsis()));
                } else {
                    holder.programName.setText("");
                }
            }
            // Start date, start time and end time joined as "DATE, HH:mm-HH:mm"; a part that
            // cannot be formatted becomes empty, leaving its separators in place.
            holder.programTime.setText(formatDate(programs.get(position).getStart_time())
                    + ", " + formatTime(programs.get(position).getStart_time())
                    + "-" + formatTime(programs.get(position).getEnd_time()));
            // Icon and label are reset on each bind, because a recycled holder may still show the
            // state set by an earlier tap.
            holder.reminderIcon.setImageResource(R.drawable.lounge_reminder_icon);
            holder.setReminderLabel.setText(R.string.lounge_set_reminder_label);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is marked as reminded before the calendar editor opens. That state
                    // is not stored with the program, and the next binding of the view resets it.
                    holder.reminderIcon.setImageResource(R.drawable.lounge_reminder_icon_selected);
                    holder.setReminderLabel.setText("REMINDER SET");
                    addToCalendar(programs.get(position));
                }
            });
        }

        /**
         * Opens the calendar's event editor prefilled with the program's title, start and end. The
         * event is only saved if the user saves it in the calendar app.
         */
        private void addToCalendar(Program program) {
            Calendar eventCalendar = Calendar.getInstance();
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            // Both times default to now; when a parse fails the matching time stays at the moment
            // of the tap, so an unparsable end time ends the event at that moment.
            Date startDate = new Date();
            Date endDate = new Date();
            try {
                startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(program.getStart_time());
                endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(program.getEnd_time());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The Calendar only converts each Date to epoch milliseconds for the begin and end
            // extras.
            eventCalendar.setTime(startDate);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    eventCalendar.getTimeInMillis());
            eventCalendar.setTime(endDate);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                    eventCalendar.getTimeInMillis());
            intent.putExtra(CalendarContract.Events.ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.TITLE, program.getName());
            context.startActivity(intent);
        }

        /**
         * Binds the TILES card from the service icon, the name and a label derived from the
         * service URL by serviceLabel; a tap opens the item through openProgram.
         */
        private void bindType5(Type5ViewHolder holder, final int position) {
            if (programs.get(position).getService_icon1() != null && !programs.get(position).getService_icon1().isEmpty()) {
                picasso.load(programs.get(position).getService_icon1())
                        .placeholder(DialogHelper.getBlurResource(position))
                        .error(DialogHelper.getBlurResource(position))
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.programImage);
            } else {

                picasso.load(DialogHelper.getBlurResource(position))
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.programImage);
            }
            if (programs.get(position).getName() != null) {
                holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
            } else {
                holder.programName.setText("");
            }
            holder.synopsis.setText(serviceLabel(position));
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
        }

        /**
         * Returns the clock time of a server timestamp in upper case, or an empty string for null,
         * the zero-epoch timestamp or text that does not parse; a stamp ending in 09:05:00 gives
         * "09:05".
         */
        String formatTime(String time) {
            String timeToReturn = "";
            try {
                // The zero-epoch timestamp is treated like a missing value, so it yields an empty
                // string instead of a time near midnight.
                if (time != null && (!time.equals("1970-01-01 00:00:00"))) {
                    Date date = apiDateFormat.parse(time);
                    timeToReturn = timeFormat.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Time digits are unchanged by upper-casing; the call keeps both formatters
            // consistent.
            return timeToReturn.toUpperCase();
        }

        /**
         * Returns the day and month abbreviation in upper case, or an empty string for null, the
         * zero-epoch timestamp or an unparsable value. Callers test for the empty string to hide
         * their time label.
         */
        String formatDate(String time) {
            String dateToReturn = "";
            try {
                if (time != null && (!time.equals("1970-01-01 00:00:00"))) {
                    Date date = apiDateFormat.parse(time);
                    dateToReturn = dayMonthFormat.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dateToReturn.toUpperCase();
        }

        /**
         * Opens a tapped card: service programs are handed to the activity's button action with
         * their first service URL, other programs open the program screen with their rule ids.
         */
        void openProgram(int position) {
            // Help-tour step: a tour still running when the count is 1 (set when a drawer opened)
            // is finished here, and the count moves to 2, so the tour does not come back.
            if (((LandingActivity) context).tourGuide != null && prefs.getLoungeHelpCount() == 1) {
                prefs.setLoungeHelpCount(2);
                ((LandingActivity) context).tourGuide.cleanUp();
            }
            // The player is released before leaving the lounge, so playback does not continue
            // behind the opened screen.
            releasePlayer();
            if (programs.get(position).getProgram_type() != null && !programs.get(position).getProgram_type().isEmpty() && programs.get(position).getProgram_type().equals("service")) {
                ((LandingActivity) context).handleButtonAction(programs.get(position).getService_url1(), "CLICKED_ON_LOUNGE_SERVICE_TILE", null);
            } else {

                // Rule ids are passed as a JSON array string such as ["a","b"]; a program without
                // rules, or with an empty id array, passes the literal marker string instead.
                if (programs.get(position).getRules() != null && programs.get(position).getRules().getRule_ids().length > 0) {
                    ((LandingActivity) context).openProgramActivity(programs.get(position).getId(), new JSONArray(Arrays.asList(programs.get(position).getRules().getRule_ids())).toString());
                } else {
                    ((LandingActivity) context).openProgramActivity(programs.get(position).getId(), "[no_rule_in_lounge_program]");
                }
            }
        }

        /**
         * Playback is paused and its position saved first; the synopsis is then handed to the
         * activity through its field before the description view is shown.
         */
        void openSynopsis(int position) {
            savePlaybackPosition();
            ((LandingActivity) context).descriptionContent = programs.get(position).getSynopsis();
            ((LandingActivity) context).showDescriptionFragment();
        }

        /**
         * Builds the caption of a service tile from its URL. Non-service programs get an empty
         * caption.
         */
        String serviceLabel(final int position) {
            String label = "";
            if (programs.get(position).getProgram_type() != null && !programs.get(position).getProgram_type().isEmpty() && programs.get(position).getProgram_type().equals("service")) {
                String url = programs.get(position).getService_url1();
                try {
                    // Prefix checks run in order, so a web address mentioning twitter already
                    // matches the http check and gets "TAP TO OPEN"; only non-web URLs reach the
                    // twitter check.
                    if (url.startsWith("com.")) {
                        label = "LAUNCH: " + url;
                    } else if (url.startsWith("app://")) {
                        label = "LAUNCH: " + url.replace("app://", "");
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        label = "TAP TO OPEN";
                    } else if (url.startsWith("weblink://")) {
                        label = "TAP TO OPEN";
                    } else if (url.contains("twitter")) {
                        label = "TWEET: " + url.replace("twitter://", "");
                    } else if (url.startsWith("sms")) {
                        String[] array = url.split("://")[1].split("/");
                        if (array.length > 0) {
                            label = "SMS: " + array[0];
                        }
                    } else if (url.startsWith("email")) {
                        String[] array = url.split("://")[1].split("/");
                        if (array.length > 0) {
                            label = "MAIL: " + array[0];
                        }
                    } else if (url.startsWith("tel")) {
                        label = "CALL: " + url.replace("tel://", "");
                    } else {
                        label = "OPEN: " + url;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            return label;
        }

        /**
         * Views of the type-0 card, also used for view type 7, whose layout must use the same
         * type_0 ids.
         */
        private class Type0ViewHolder extends RecyclerView.ViewHolder {

            TextView synopsis;
            CardView cardView;
            ImageView programImage, playIcon;
            TextView programName, postedBy;
            TextView programTime, viewsCount, commentsCount;
            TextView channelName;
            RelativeLayout countWrapper;
            ImageView friendImage0, friendImage1, friendImage2;

            Type0ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_0_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_0_program_image);
                playIcon = (ImageView) view.findViewById(R.id.img_lounge_program_type_0_play_icon);
                channelName = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_channel_name);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_name);
                postedBy = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_posted_by);
                programTime = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_time);
                countWrapper = (RelativeLayout) view.findViewById(R.id.lyt_lounge_program_type_0_program_count_wrapper);
                viewsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_nbr_views_count);
                commentsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_nbr_comments_count);
                synopsis = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_synopsis);
                friendImage0 = (ImageView) view.findViewById(R.id.img_lounge_program_type_0_friend_image_0);
                friendImage1 = (ImageView) view.findViewById(R.id.img_lounge_program_type_0_friend_image_1);
                friendImage2 = (ImageView) view.findViewById(R.id.img_lounge_program_type_0_friend_image_2);
            }
        }

        /**
         * Views of the type-1 card, also used for view type 6; noProgramImageText is the title
         * drawn over the image when no thumbnail exists.
         */
        private class Type1ViewHolder extends RecyclerView.ViewHolder {

            TextView synopsis;
            CardView cardView;
            ImageView programImage, playIcon;
            TextView programName, postedBy;
            TextView programTime, viewsCount, commentsCount;
            TextView channelName, noProgramImageText;
            RelativeLayout countWrapper;
            ImageView friendImage0, friendImage1, friendImage2;

            Type1ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_1_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_1_program_image);
                playIcon = (ImageView) view.findViewById(R.id.img_lounge_program_type_1_play_icon);
                channelName = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_channel_name);
                noProgramImageText = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_no_program_image_text);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_program_name);
                postedBy = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_posted_by);
                programTime = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_program_time);
                synopsis = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_program_synopsis);
                countWrapper = (RelativeLayout) view.findViewById(R.id.lyt_lounge_program_type_1_program_count_wrapper);
                viewsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_program_nbr_views_count);
                commentsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_1_program_nbr_comments_count);
                friendImage0 = (ImageView) view.findViewById(R.id.img_lounge_program_type_1_friend_image_0);
                friendImage1 = (ImageView) view.findViewById(R.id.img_lounge_program_type_1_friend_image_1);
                friendImage2 = (ImageView) view.findViewById(R.id.img_lounge_program_type_1_friend_image_2);
            }
        }

        /**
         * Views of the type-2 card; like type 1 it has an overlay title for programs without a
         * thumbnail.
         */
        private class Type2ViewHolder extends RecyclerView.ViewHolder {

            TextView synopsis;
            CardView cardView;
            ImageView programImage, playIcon;
            TextView programName, postedBy;
            TextView programTime, viewsCount, commentsCount;
            TextView channelName, noProgramImageText;
            RelativeLayout countWrapper;
            LinearLayout metaWrapper;
            ImageView friendImage0, friendImage1, friendImage2;

            Type2ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_2_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_2_program_image);
                playIcon = (ImageView) view.findViewById(R.id.img_lounge_program_type_2_play_icon);
                channelName = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_channel_name);
                noProgramImageText = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_no_program_image_text);
                metaWrapper = (LinearLayout) view.findViewById(R.id.lyt_lounge_program_type_2_program_meta_wrapper);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_program_name);
                postedBy = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_posted_by);
                programTime = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_program_time);
                synopsis = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_program_synopsis);
                countWrapper = (RelativeLayout) view.findViewById(R.id.lyt_lounge_program_type_2_program_count_wrapper);
                viewsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_program_nbr_views_count);
                commentsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_2_program_nbr_comments_count);
                friendImage0 = (ImageView) view.findViewById(R.id.img_lounge_program_type_2_friend_image_0);
                friendImage1 = (ImageView) view.findViewById(R.id.img_lounge_program_type_2_friend_image_1);
                friendImage2 = (ImageView) view.findViewById(R.id.img_lounge_program_type_2_friend_image_2);
            }
        }

        /**
         * Views of the type-3 card, which has no synopsis or overlay title.
         */
        private class Type3ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, programName, postedBy;
            TextView programTime, viewsCount, commentsCount;
            RelativeLayout countWrapper;
            ImageView friendImage0, friendImage1, friendImage2;

            Type3ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_3_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_3_program_image);
                playIcon = (ImageView) view.findViewById(R.id.img_lounge_program_type_3_play_icon);
                channelName = (TextView) view.findViewById(R.id.txt_lounge_program_type_3_channel_name);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_3_program_name);
                postedBy = (TextView) view.findViewById(R.id.txt_lounge_program_type_3_posted_by);
                programTime = (TextView) view.findViewById(R.id.txt_lounge_program_type_3_program_time);
                countWrapper = (RelativeLayout) view.findViewById(R.id.lyt_lounge_program_type_3_program_count_wrapper);
                viewsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_3_program_nbr_views_count);
                commentsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_3_program_nbr_comments_count);
                friendImage0 = (ImageView) view.findViewById(R.id.img_lounge_program_type_3_friend_image_0);
                friendImage1 = (ImageView) view.findViewById(R.id.img_lounge_program_type_3_friend_image_1);
                friendImage2 = (ImageView) view.findViewById(R.id.img_lounge_program_type_3_friend_image_2);
            }
        }

        /**
         * Views of the reminder card: no counts, avatars or play icon, but a reminder icon and
         * label that the card's tap handler changes.
         */
        private class Type4ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, reminderIcon;
            TextView noProgramImageText;
            TextView programName, programTime, setReminderLabel;

            Type4ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_4_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_4_program_image);
                noProgramImageText = (TextView) view.findViewById(R.id.txt_lounge_program_type_4_no_program_image_text);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_4_program_name);
                programTime = (TextView) view.findViewById(R.id.txt_lounge_program_type_4_program_time);
                reminderIcon = (ImageView) view.findViewById(R.id.img_lounge_program_type_4_program_reminder_icon);
                setReminderLabel = (TextView) view.findViewById(R.id.txt_lounge_program_type_4_program_set_reminder_label);
            }
        }

        /**
         * Views of the TILES card; the synopsis view holds the service caption.
         */
        private class Type5ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage;
            TextView programName, synopsis;

            Type5ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_5_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_5_program_image);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_5_program_name);
                synopsis = (TextView) view.findViewById(R.id.txt_lounge_program_type_5_synopsis);
            }
        }

        /**
         * Views of the TRACKS card, which adds location and type lines and has no time label or
         * avatars.
         */
        private class Type8ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, programName, postedBy, location, programType;
            TextView viewsCount, commentsCount, synopsis;
            RelativeLayout countWrapper;

            Type8ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_lounge_program_type_8_program_card);
                programImage = (ImageView) view.findViewById(R.id.img_lounge_program_type_8_program_image);
                playIcon = (ImageView) view.findViewById(R.id.img_lounge_program_type_8_play_icon);
                channelName = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_channel_name);
                programName = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_program_name);
                postedBy = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_posted_by);
                location = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_program_location);
                programType = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_program_type);
                synopsis = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_program_synopsis);
                countWrapper = (RelativeLayout) view.findViewById(R.id.lyt_lounge_program_type_8_program_count_wrapper);
                viewsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_program_nbr_views_count);
                commentsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_8_program_nbr_comments_count);
            }
        }

    }

    /**
     * Reacts to UI events from the activity; only index 32 is handled, every other index is
     * ignored.
     */
    @Override
    public void onIndexChanged(int index) {
        switch (index) {
            case 32:
                // Button colours are set again because the header colour in prefs may have changed
                // since initViews.
                if (prefs.getActivityHeaderColor().equalsIgnoreCase("FFFFFF")) {
                    ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#333333"));
                    ((GradientDrawable) goLiveButton.getBackground()).setColor(Color.parseColor("#333333"));
                    ((GradientDrawable) publishButton.getBackground()).setColor(Color.parseColor("#333333"));
                } else {
                    ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
                    ((GradientDrawable) goLiveButton.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
                    ((GradientDrawable) publishButton.getBackground()).setColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
                }
                // This visibility rule differs from initViews: go-live permission alone shows the
                // button, and publishing needs both the upload flag and the permission. The icon
                // is left as initViews set it.
                if (((LandingActivity) context).loungeResponse != null) {
                    if (prefs.isGoLiveAllowed()) {
                        floatingButton.setVisibility(View.VISIBLE);
                    } else if (prefs.isShowLoungeUploadButton() && prefs.isPublishItemAllowed()) {
                        floatingButton.setVisibility(View.VISIBLE);
                    } else floatingButton.setVisibility(View.GONE);
                    // A presence value of "1" stores true and any other non-null value stores
                    // false; a missing value leaves the stored presence unchanged.
                    if (((LandingActivity) context).loungeResponse.getPresence() != null) {
                        if (((LandingActivity) context).loungeResponse.getPresence().equals("1")) {
                            prefs.setUserPresence(true);
                        } else prefs.setUserPresence(false);
                    }
                    ((LandingActivity) context).pageNumber = ((LandingActivity) context).loungeResponse.getNext_page_number();
                    // The page number was just set from the response's next page number, and
                    // loadPrograms starts a new list only when that value equals 1, so the order
                    // of these steps matters.
                    refreshChannelLists();
                    loadPrograms();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Required by UiActionListener; text changes have no effect on this screen.
     */
    @Override
    public void onTextChanged(String text) {
    }


    /**
     * Finds the toolbar's navigation button, the one holding the same drawable object as the
     * navigation icon, so the help tour can point at it. Returns null when no child matches.
     */
    ImageButton findNavigationButton() {
        ImageButton imageButton = null;
        int size = toolbar.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                ImageButton btn = (ImageButton) child;
                // Drawables are compared by identity, so this works only while the button shows
                // the very instance the toolbar reports as its navigation icon.
                if (btn.getDrawable() == toolbar.getNavigationIcon()) {
                    imageButton = btn;
                    break;
                }
            }
        }
        return imageButton;
    }

    // Tints the toolbar overflow icon once the layout pass has created it
    void tintOverflowIcon(final int themeColor) {
        ((ViewGroup) getActivity().getWindow().getDecorView()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The overflow icon exists only after the toolbar has laid out its menu, which is
                // why this check runs inside a layout callback.
                if (toolbar != null && toolbar.getOverflowIcon() != null) {
                    android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(toolbar.getOverflowIcon()), themeColor);
                }
                // The listener removes itself after its first call, so the tint is applied once
                // instead of on every later layout pass.
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Builds the layout manager for the current layout type and terminal, then detaches the
     * adapter. Its span sizes must agree with getItemViewType: full-width cards take 2 spans and
     * half-width cards take 1.
     */
    void setupProgramsLayout() {
        if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TRACKS")) {
            if (((LandingActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
                // Mobile TRACKS uses two vertical staggered columns, so cards of different heights
                // pack without leaving row gaps.
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                programsRecycler.setLayoutManager(staggeredLayoutManager);
            } else {
                // On other terminals TRACKS scrolls sideways in two rows; positions 0, 5, 10 and
                // so on span both rows.
                gridLayoutManager = new GridLayoutManager(context, 2);
                gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position % 5 == 0 ? 2 : 1;
                    }
                });
                programsRecycler.setLayoutManager(gridLayoutManager);
            }
        } else {
            gridLayoutManager = new GridLayoutManager(context, 2);
            if (((LandingActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                // Span size per item: 2 takes the full row, 1 takes half of it
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The preference is read on every call, so the spans follow whatever
                        // layout type is stored when the grid asks.
                        if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("STAIRCASE")) {
                            return 2;
                        } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TILES")) {
                            return 1;
                        } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("CHESS")) {
                            return 2;
                        } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("FRENCH_FRIES")) {
                            return 2;
                        } else
                            return position % 4 == 0 || position % 4 == 1 ? 2 : 1;
                    }
                });
            } else {
                // In a horizontal grid a span is a row, so 2 makes a card fill the height and 1
                // stacks two cards in one column.
                gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("STAIRCASE")) {
                            // STAIRCASE here makes positions 0, 5, 10 and so on fill both rows and
                            // the rest stack in pairs.
                            return position % 5 == 0 ? 2 : 1;
                        } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("TILES")) {
                            return 1;
                        } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("CHESS")) {
                            return 1;
                        } else if (prefs.getLoungeLayoutType() != null && prefs.getLoungeLayoutType().equals("FRENCH_FRIES")) {
                            return 1;
                        } else
                            return position % 5 == 0 ? 2 : 1;
                    }
                });
            }
            programsRecycler.setLayoutManager(gridLayoutManager);
        }
        // Detaching the adapter makes the next setupProgramList create and attach a new one, and
        // drops views built for the previous layout.
        programsRecycler.setAdapter(null);
    }

    /**
     * Connects the drawer toggle to the toolbar, installs the paging and playback scroll listener,
     * and routes the floating buttons to onClick. Needs the views set by initViews.
     */
    void setupDrawerAndListeners() {
        // The empty string resources serve as the open and close descriptions the toggle requires.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.empty_string, R.string.empty_string) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // First tour step done: opening a drawer while the count is 0 stores 1 and removes
                // the tour pointing at the navigation button.
                if (((LandingActivity) context).tourGuide != null && prefs.getLoungeHelpCount() == 0) {
                    prefs.setLoungeHelpCount(1);
                    ((LandingActivity) context).tourGuide.cleanUp();
                }
                // Drawers are told apart by the id of the opened view; the pending tag records
                // which side is open in the activity, and the matching menu fragment is loaded
                // into it.
                if (view.getId() == leftDrawerWrapper.getId()) {
                    ((LandingActivity) context).pendingDrawerTag = "drawer_open_left";
                    showLeftMenu();
                }
                if (view.getId() == rightDrawerWrapper.getId()) {
                    ((LandingActivity) context).pendingDrawerTag = "drawer_open_right";
                    showRightMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ((LandingActivity) context).pendingDrawerTag = null;
                if (prefs.getLoungeHelpCount() == 1) {
                    // Second tour step: after the first drawer closes, the tour points at the
                    // first visible card, and only when programs exist.
                    if (!programs.isEmpty())
                        ((LandingActivity) context).tourGuide = TourGuide.init(getActivity())
                                .with(TourGuide.Technique.Click)
                                .setPointer(new Pointer())
                                .setToolTip(new ToolTip().setTitle(null).setDescription("Click on any item to play the video"))
                                .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#aa000000")))
                                .playOn(programsRecycler.getChildAt(0));
                }
            }
        };
        // syncState aligns the toolbar indicator with the drawer's current state; onResume calls
        // it again for the same reason.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        programsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // When scrolling stops the overlay is hidden; when the user starts dragging,
                    // playback is paused and its position saved.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        hideOverlayAd();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        savePlaybackPosition();
                        break;
                    default:
                        break;
                }
            }

            // Requests the next page once the last item of the loaded pages is visible
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold is the last index of the loaded pages: with a page size of 10 and
                // page number 2 it is 19, so seeing item 19 as the last visible one asks for more.
                int currentPage = ((LandingActivity) context).pageNumber;
                int endLoadingThreshold = ((LandingActivity) context).pageSize * currentPage - 1;

                // The last visible index must equal the threshold exactly, and the activity's
                // pending flag blocks a second request while one is under way.
                if (gridLayoutManager != null && gridLayoutManager.findLastVisibleItemPosition() == endLoadingThreshold && !((LandingActivity) context).loungeRequestPending) {
                    ((LandingActivity) context).fetchLounge();
                } else if (staggeredLayoutManager != null) {
                    // Passing null lets the staggered manager allocate the array, one entry per
                    // column; -1 marks a column with no visible item.
                    int[] lastVisiblePositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
                    if (((lastVisiblePositions[0] != -1 && lastVisiblePositions[0] == endLoadingThreshold) ||
                            (lastVisiblePositions[1] != -1 && lastVisiblePositions[1] == endLoadingThreshold)) && !((LandingActivity) context).loungeRequestPending) {
                        ((LandingActivity) context).fetchLounge();
                    }
                }
            }
        });
        // All three floating buttons share onClick, which tells them apart by view id.
        floatingButton.setOnClickListener(this);
        publishWrapper.setOnClickListener(this);
        goLiveWrapper.setOnClickListener(this);
    }

    /**
     * Called by the activity when the sliding panel moves; the expanded state shows the toolbar
     * and may start the help tour.
     */
    @Override
    public void onPanelStateChanged() {
        if (((LandingActivity) context).slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            setPullUpVisible(false);
            // A help count below 1 means the tour has not started, so it points at the navigation
            // button if one is found.
            if (prefs.getLoungeHelpCount() < 1) {
                ImageButton navButton = findNavigationButton();
                if (navButton != null) {
                    ((LandingActivity) context).tourGuide = TourGuide.init(getActivity())
                            .with(TourGuide.Technique.Click)
                            .setPointer(new Pointer())
                            .setToolTip(new ToolTip().setTitle(null).setDescription("Click here to access channels bouquet"))
                            .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#aa000000")))
                            .playOn(navButton);
                }
            }
        } else setPullUpVisible(true);
        // The header height and status bar colour depend on the panel state, so the channel rows
        // are refreshed in both states.
        refreshChannelLists();
    }


    /**
     * Closing clears the pending drawer tag here; opening sets it later, in onDrawerOpened.
     */
    @Override
    public void toggleLeftDrawer() {
        if (drawerLayout.isDrawerOpen(leftDrawerWrapper)) {
            drawerLayout.closeDrawer(leftDrawerWrapper);
            ((LandingActivity) context).pendingDrawerTag = null;
        } else
            drawerLayout.openDrawer(leftDrawerWrapper);
    }

    @Override
    public void toggleRightDrawer() {
        if (drawerLayout.isDrawerOpen(rightDrawerWrapper)) {
            drawerLayout.closeDrawer(rightDrawerWrapper);
            ((LandingActivity) context).pendingDrawerTag = null;
        } else
            drawerLayout.openDrawer(rightDrawerWrapper);
    }

    /**
     * A new menu fragment replaces the drawer's content each time the left drawer opens, with a
     * fade-in enter animation and no exit animation.
     */
    void showLeftMenu() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_lounge_left_sliding_fragment_wrapper, new LeftMenuFragment());
        ft.commit();
    }

    /**
     * Logged-in users get the right menu loaded and the drawer opened; others get the login dialog
     * instead.
     */
    void showRightMenu() {
        if (prefs.isAppLoggedIn()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
            ft.replace(R.id.lyt_lounge_right_sliding_fragment_wrapper, new RightMenuFragment());
            ft.commit();
            drawerLayout.openDrawer(rightDrawerWrapper);
        } else
            ((LandingActivity) context).showLoginDialog();
    }


    /**
     * Inflates the lounge menu and styles the toolbar for the header colour: a white header gets
     * dark grey icons and text, any other gets white. It also sets the notification badge and
     * click handlers.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lounge, menu);
        optionsMenu = menu;
        View actionViewNotification = menu.findItem(R.id.action_notification).getActionView();
        View actionViewRightMenu = menu.findItem(R.id.action_right_menu).getActionView();
        View actionViewSearch = menu.findItem(R.id.action_search).getActionView();

        int newColor;
        if (prefs.getActivityHeaderColor().equalsIgnoreCase("FFFFFF")) {
            newColor = Color.parseColor("#333333");
            actionViewSearch.findViewById(R.id.img_toolbar_search_icon).setBackgroundResource(R.drawable.search_icon_dark_grey);
            actionViewRightMenu.findViewById(R.id.img_toolbar_star_icon).setBackgroundResource(R.drawable.star_icon_dark_grey);
            actionViewNotification.findViewById(R.id.img_toolbar_notification_icon).setBackgroundResource(R.drawable.notification_icon_dark_grey);
        } else {
            newColor = Color.parseColor("#FFFFFF");
            actionViewSearch.findViewById(R.id.img_toolbar_search_icon).setBackgroundResource(R.drawable.search_icon_white);
            actionViewRightMenu.findViewById(R.id.img_toolbar_star_icon).setBackgroundResource(R.drawable.star_icon_white);
            actionViewNotification.findViewById(R.id.img_toolbar_notification_icon).setBackgroundResource(R.drawable.notification_icon_white);
        }
        // MULTIPLY scales each colour channel by the filter colour over 255: white leaves an icon
        // unchanged, while #333333 (51 per channel) scales it to 20 percent.
        PorterDuffColorFilter buttonColorFilter = new PorterDuffColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View innerView = toolbar.getChildAt(i);
            if (innerView instanceof ImageButton) {
                ((ImageButton) innerView).getDrawable().setColorFilter(buttonColorFilter);
            }
        }
        toolbar.setTitleTextColor(newColor);
        toolbar.setSubtitleTextColor(newColor);
        // The overflow icon is created later than the other toolbar buttons, so it is tinted
        // through the layout callback instead of the loop above.
        tintOverflowIcon(newColor);
        notificationCount = (TextView) actionViewNotification.findViewById(R.id.txt_notification_count);
        // The badge shows the unread count when it is above 0; otherwise it is cleared and
        // INVISIBLE, which keeps its space.
        if (prefs.getUnreadNotificationCount() > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(String.valueOf(prefs.getUnreadNotificationCount()));
        } else {
            notificationCount.setVisibility(View.INVISIBLE);
            notificationCount.setText("");
        }
        // These menu items use custom action views, which handle their own taps, so each view gets
        // its own click handler instead of going through the menu's item callback.
        actionViewNotification.findViewById(R.id.lyt_toolbar_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivity) context).showNotificationFragment();
            }
        });
        actionViewRightMenu.findViewById(R.id.lyt_toolbar_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightMenu();
            }
        });
        actionViewSearch.findViewById(R.id.lyt_toolbar_search_icon_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivity) context).showSearchFragment();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only inflates the layout and enables the options menu; view lookups wait for
     * onActivityCreated, where the activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lounge_programs, container, false);
        layoutInflater = inflater;
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Pausing saves the playback position; releasing the player waits until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackPosition();
    }

    /**
     * The right drawer lock is refreshed here because login state may have changed while the
     * fragment was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        drawerToggle.syncState();
        updateRightDrawerLock();
        hideOverlayAd();
    }

    /**
     * Releasing in onStop frees the player once the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Pauses the player and stores the position on the playing program, then hides the overlay. It
     * does nothing without a player or with a negative playingIndex.
     */
    void savePlaybackPosition() {
        if (videoPlayer != null) {
            if (playingIndex >= 0) {
                videoPlayer.pause();
                // Position is in milliseconds and integer division truncates, so 83500 ms is
                // stored as 83 seconds.
                programs.get(playingIndex).setLastPlaybackSeconds(videoPlayer.getPosition() / 1000L);
                if (overlayWrapper != null) {
                    overlayWrapper.setVisibility(View.GONE);
                    overlayWrapper.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Nulling the field makes the save and release helpers skip their work until a new player is
     * assigned.
     */
    void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Logged-out users cannot swipe the right drawer open; LOCK_MODE_LOCKED_CLOSED also keeps it
     * closed until the lock changes.
     */
    void updateRightDrawerLock() {
        if (prefs.isAppLoggedIn()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawerWrapper);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerWrapper);
        }
    }

    /**
     * Hides the overlay and clears its background; it does nothing while no overlay is set.
     */
    void hideOverlayAd() {
        if (overlayWrapper != null) {
            overlayWrapper.setVisibility(View.GONE);
            overlayWrapper.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Setup runs here because the activity is needed; the order of the steps below is required.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first, since the drawer setup and every later step use the context,
        // prefs and views it sets.
        initViews();
        setupDrawerAndListeners();
        if (((LandingActivity) context).slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            setPullUpVisible(false);
        else setPullUpVisible(true);
        // The activity's reload flag is only cleared here; the program load below takes the place
        // of the pending reload.
        if (((LandingActivity) context).loungeReloadPending) {
            ((LandingActivity) context).loungeReloadPending = false;
        }
        // This fragment is registered for UI actions even before a lounge response exists, so the
        // response's arrival (index 32) loads its programs.
        ((LandingActivity) context).setUiListener(this);
        // The toolbar title is the app name from the activity's user data.
        toolbar.setTitle(((LandingActivity) context).userDataManager.getAppName());

        // The layout manager is built before loadPrograms, because setupProgramsLayout detaches
        // the adapter and loadPrograms then attaches a fresh one.
        refreshChannelLists();
        setupProgramsLayout();
        loadPrograms();
    }

    /**
     * Applies the header colour and builds or updates both channel rows from the current response;
     * when the two-row preference is off, both rows are hidden and the header collapses.
     */
    void refreshChannelLists() {
        // The header colour is parsed as hex with a leading #, so a value parseColor rejects
        // throws here.
        toolbar.setBackgroundColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
        if (prefs.isShowTwoLevelChannelOnTopInLounge()) {
            if (((LandingActivity) context).slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                ((LandingActivity) context).setStatusBarColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
            }
            level0Background.setBackgroundColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
            if (((LandingActivity) context).loungeResponse != null && ((LandingActivity) context).loungeResponse.getChannels() != null) {
                // The first call creates each adapter; later calls hand the existing adapter the
                // new list through setChannels.
                if (level0Recycler.getAdapter() == null) {
                    level0Adapter = new ChannelsAdapter(((LandingActivity) context).loungeResponse.getChannels(), "level0");
                    level0Recycler.setAdapter(level0Adapter);
                } else level0Adapter.setChannels(((LandingActivity) context).loungeResponse.getChannels());
                if (!channelScrolled) {
                    level0Recycler.scrollToPosition(prefs.getSelectedChannelLevel0Position());
                }
                if (level1Recycler.getAdapter() == null) {
                    // The lower row shows the sub-channels of the upper entry at the stored
                    // level-0 index; with index 2, that is the third channel's sub-channels.
                    level1Adapter = new ChannelsAdapter(((LandingActivity) context).loungeResponse.getChannels().get(prefs.getSelectedChannelLevel0Position()).getSubChannels(), "level1");
                    level1Recycler.setAdapter(level1Adapter);
                } else
                    level1Adapter.setChannels(((LandingActivity) context).loungeResponse.getChannels().get(prefs.getSelectedChannelLevel0Position()).getSubChannels());
            }
        } else {
            // With the two-row option off, the rows, their backgrounds and the header height are
            // all cleared, so no channel tabs appear.
            channelsBackground.setVisibility(View.GONE);
            level0Recycler.setVisibility(View.GONE);
            level0Background.setVisibility(View.GONE);
            level1Recycler.setVisibility(View.GONE);
            channelsWrapper.getLayoutParams().height = 0;
        }
    }

    /**
     * Handles the main floating button and its two sub-buttons; every other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_lounge_program_floating_button_main:
                if (prefs.isAppLoggedIn()) {
                    // With go-live permission the button opens the sub-menu; with only publish
                    // permission it opens the add form directly, matching the icons chosen in
                    // initViews.
                    if (prefs.isGoLiveAllowed() && prefs.isPublishItemAllowed()) {
                        toggleFloatingMenu();
                    } else if (prefs.isGoLiveAllowed() && !prefs.isPublishItemAllowed()) {
                        toggleFloatingMenu();
                    } else if (!prefs.isGoLiveAllowed() && prefs.isPublishItemAllowed()) {
                        ((LandingActivity) context).showAddClassifiedFragment();
                    } else if (!prefs.isGoLiveAllowed() && !prefs.isPublishItemAllowed()) {
                        // With neither permission the button is hidden and a short error toast is
                        // shown.
                        floatingButton.setVisibility(View.GONE);
                        Toast.makeText(context, "Oops! Something is wrong here. \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                    }
                } else
                    ((LandingActivity) context).showLoginDialog();
                break;
            // The publish sub-button collapses the menu before opening the add form.
            case R.id.lyt_fragment_lounge_program_floating_button_publish:
                toggleFloatingMenu();
                ((LandingActivity) context).showAddClassifiedFragment();
                break;
            // The go-live sub-button only collapses the menu here.
            case R.id.lyt_fragment_lounge_program_floating_button_go_live:
                toggleFloatingMenu();
                break;
            default:
                break;
        }
    }


    /**
     * Animates the main button and sub-buttons between collapsed and expanded and flips
     * fabExpanded.
     */
    public void toggleFloatingMenu() {
        if (fabExpanded) {
            floatingButton.startAnimation(rotateBackwardAnim);
            publishWrapper.startAnimation(fabCloseAnim);
            goLiveWrapper.startAnimation(fabCloseAnim);
            // Collapsed sub-buttons are made unclickable, so taps where they were do not trigger
            // them after the close animation.
            publishWrapper.setClickable(false);
            goLiveWrapper.setClickable(false);
            fabExpanded = false;
        } else {
            floatingButton.startAnimation(rotateForwardAnim);
            publishWrapper.startAnimation(fabOpenAnim);
            goLiveWrapper.startAnimation(fabOpenAnim);
            publishWrapper.setClickable(true);
            goLiveWrapper.setClickable(true);
            fabExpanded = true;
        }
    }

    /**
     * Page 1 starts a new list and clears the playing index. Later pages are appended to the
     * programs already shown. Without a lounge response there is nothing to load yet.
     */
    void loadPrograms() {
        // Without a lounge response this returns before touching the list, the empty label or the
        // progress dialog.
        if (((LandingActivity) context).loungeResponse == null)
            return;
        if (((LandingActivity) context).pageNumber == 1) {
            programs = new ArrayList<>();
            playingIndex = -1;
        }
        // The response's program list must be non-null, because addAll throws on a null argument.
        programs.addAll(((LandingActivity) context).loungeResponse.getLoungePrograms());
        if (programs.isEmpty()) {
            // The empty label gets its text once. Its visibility always follows whether the list
            // is empty.
            if (emptyLabel.getText().toString().isEmpty()) {
                emptyLabel.setText("Coming soon...");
            }

            emptyLabel.setVisibility(View.VISIBLE);
        } else
            emptyLabel.setVisibility(View.GONE);
        // The list is shown before the progress dialog is dismissed, so the spinner started by a
        // channel tap stays up until the new cards are in place.
        setupProgramList();
        DialogHelper.dismissProgressDialog();
        // The session id from the response is stored after each successful load.
        prefs.setSessionId(((LandingActivity) context).loungeResponse.getSessionid());
    }


    void setupProgramList() {
        // The first call creates the adapter and notifies the activity. Later calls only refresh
        // the existing data with notifyDataSetChanged().
        if (programsRecycler.getAdapter() == null) {
            programsAdapter = new ProgramsAdapter();
            programsRecycler.setAdapter(programsAdapter);
            recyclerListener.onRecyclerAttached(programsRecycler);
        } else {
            programsAdapter.notifyDataSetChanged();
        }
        // Any current playback is paused and its position saved, because notifying the adapter may
        // rebind the view that was playing.
        savePlaybackPosition();
        // A timer whose interval equals its length calls onFinish once, after 2 seconds, to hide
        // the overlay. A new timer starts on each call, and nothing cancels earlier ones.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideOverlayAd();
            }
        }.start();
    }
}
