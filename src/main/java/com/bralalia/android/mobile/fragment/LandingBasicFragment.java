/*
 * Shows the basic landing screen: a full-screen background, the app name, and the lounge's
 * channels laid out as a grid split into ViewFlipper pages, with one dot marker per page. Views
 * are set up in onActivityCreated, once the LandingActivity exists. If that activity has no lounge
 * data yet, it is asked to fetch it and this fragment registers as its UI listener; index event 32
 * then builds the pages. Horizontal swipes move between pages with wraparound and keep currentPage
 * and the markers in step. Tapping a channel stores its position as the selected level-0 channel,
 * resets levels 1 and 2 to 0, and asks the activity to reload the lounge.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.UiActionListener;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class LandingBasicFragment extends Fragment implements View.OnTouchListener, UiActionListener {
    /**
     * Number of flipper pages built; it stays 0 until channels are laid out.
     */
    int pageCount = 0;
    /**
     * Index of the page on display, kept in step with the flipper by onTouch and used to pick the
     * highlighted marker.
     */
    int currentPage = 0;

    Context context;
    View rootView;
    ImageView backgroundImage;
    TextView titleText;
    ViewFlipper channelFlipper;
    LinearLayout pageMarkers;
    /**
     * Makes sure pages are built only once, even when buildChannelPages is reached from both
     * onActivityCreated and event 32.
     */
    boolean channelsLoaded;
    /**
     * Set only when the help hint is shown on the first cell; while set, any channel tap records
     * the help as seen.
     */
    TourGuide tutorialOverlay;

    /**
     * X position from the last ACTION_DOWN, compared with the ACTION_UP position to detect a
     * swipe.
     */
    float touchStartX = 0;


    Picasso picassoLoader;
    UserPreferences appPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_landing_type_basic, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup runs here rather than in onCreateView, so getActivity returns the LandingActivity
        // that the casts below rely on.
        super.onActivityCreated(savedInstanceState);

        setupViews();
        buildChannelPages();

        // Without lounge data, the fetch is started and this fragment registered, and the pages
        // are built when onIndexChanged receives 32.
        if (((LandingActivity) context).loungeResponse == null) {
            ((LandingActivity) context).fetchLounge();
            ((LandingActivity) context).setUiListener(this);
        }
    }

    @Override
    public void onIndexChanged(int id) {
        switch (id) {
            case 32:
                buildChannelPages();
                break;
            default:
                break;
        }
    }

    /**
     * This screen has no drawers, text or panel to update, so these callbacks are left empty.
     */
    @Override
    public void toggleLeftDrawer() {

    }

    @Override
    public void toggleRightDrawer() {

    }

    @Override
    public void onTextChanged(String newText) {

    }

    @Override
    public void onPanelStateChanged() {

    }

    void setupViews() {
        context = getActivity();
        picassoLoader = Picasso.with(context);
        appPreferences = UserPreferences.getInstance(context);

        ((LandingActivity) context).setCurrentScreen(0);

        backgroundImage = rootView.findViewById(R.id.img_landing_background);

        Point displaySize = new Point();
        // Screen size in pixels, used to resize the background so Picasso decodes it at display
        // size.
        getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);

        // With no saved landing image, a bundled drawable is used: portrait for the
        // "Android/Mobile" terminal, landscape otherwise. A saved path is loaded from the local
        // file, with that same drawable as a placeholder.
        if (appPreferences.getLandingImagePath().isEmpty()) {
            if (((LandingActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
                picassoLoader.load(R.drawable.landing_background_portrait).resize(displaySize.x, displaySize.y).into(backgroundImage);
            } else {
                picassoLoader.load(R.drawable.landing_background_landscape).resize(displaySize.x, displaySize.y).into(backgroundImage);
            }
        } else {
            if (((LandingActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
                picassoLoader.load("file://" + appPreferences.getLandingImagePath()).placeholder(R.drawable.landing_background_portrait).resize(displaySize.x, displaySize.y).into(backgroundImage);
            } else {
                picassoLoader.load("file://" + appPreferences.getLandingImagePath()).placeholder(R.drawable.landing_background_landscape).resize(displaySize.x, displaySize.y).into(backgroundImage);
            }
        }

        titleText = rootView.findViewById(R.id.txt_landing_title);
        // The stored colour has no leading '#', so "ffffff" becomes "#ffffff". Color.parseColor
        // throws IllegalArgumentException on a malformed value.
        titleText.setTextColor(Color.parseColor("#" + appPreferences.getLandingTitleTextColor()));
        // The two-argument Html.fromHtml exists only from Android 7.0, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleText.setText(Html.fromHtml(((LandingActivity) context).userDataManager.getAppName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
			titleText.setText(Html.fromHtml(((LandingActivity) context).userDataManager.getAppName()));
        }

        // Page state is reset so the build that follows starts from page 0 with nothing loaded.
        channelsLoaded = false;
        pageCount = 0;
        currentPage = 0;
        channelFlipper = rootView.findViewById(R.id.vf_landing_page_channels);
        pageMarkers = rootView.findViewById(R.id.lyt_view_pager_page_marker_wrapper);
    }

    /**
     * When lounge data or channels are missing, or pages were already built, only the marker
     * visibility and highlight are refreshed.
     */
    void buildChannelPages() {
        if (((LandingActivity) context).loungeResponse != null && ((LandingActivity) context).loungeResponse.getChannels() != null && !channelsLoaded) {
            channelsLoaded = true;

            int channelsCount = ((LandingActivity) context).loungeResponse.getChannels().size();

            int columns = appPreferences.getLandingStyleBasicColumnCount();
            int rows = appPreferences.getLandingStyleBasicRowCount();

            int channelsPerPage = columns * rows;
            // Rounds the page count up. For example, 10 channels with 3 columns and 2 rows gives 6
            // per page, so (9/6)+1 = 2 pages.
            pageCount = ((channelsCount - 1) / channelsPerPage) + 1;

            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                LinearLayout pageLayout = new LinearLayout(context);
                ViewGroup.LayoutParams pageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pageLayout.setLayoutParams(pageParams);
                pageLayout.setOrientation(LinearLayout.VERTICAL);
                pageLayout.setOnTouchListener(this);

                // The last page takes the remainder; with 10 channels and 6 per page, page 1 gets
                // 10 − 6 = 4.
                int currentChannelsCount = (pageIndex == pageCount - 1) ? channelsCount - (channelsPerPage * pageIndex) : channelsPerPage;
                // Rows on this page are rounded up the same way: 4 channels in 3 columns gives
                // (3/3)+1 = 2 rows, and the last row gets 4 − 3 = 1 item.
                int currentRowCount = ((currentChannelsCount - 1) / columns) + 1;

                for (int rowIndex = 0; rowIndex < currentRowCount; rowIndex++) {
                    int itemCount = (rowIndex == currentRowCount - 1) ? currentChannelsCount - (columns * rowIndex) : columns;

                    LinearLayout rowLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowLayout.setWeightSum(itemCount);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The row wraps its content and is centred horizontally, so a short last row
                    // sits in the middle.
                    rowParams.gravity = Gravity.CENTER_HORIZONTAL;
                    rowLayout.setLayoutParams(rowParams);
                    rowLayout.setOnTouchListener(this);

                    for (int columnIndex = 0; columnIndex < itemCount; columnIndex++) {
                        // Index into the flat channel list. For example, with 3 columns and 2
                        // rows, page 1, row 1, column 0 gives 6 + 3 + 0 = 9, the tenth channel. It
                        // is effectively final, so the click lambda captures it.
                        int arrayIndex = (pageIndex * (columns * rows)) + (rowIndex * columns) + columnIndex;
                        final Channel currentChannel = ((LandingActivity) context).loungeResponse.getChannels().get(arrayIndex);
                        // Inflated without a parent, so the layout parameters of the XML root are
                        // ignored, and the row adds it with default parameters.
                        final RelativeLayout channelLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.row_item_landing_page_channels_for_basic, null);
                        rowLayout.addView(channelLayout);
                        // The touch listener is set on the page, the rows and every cell, so a
                        // swipe that starts on any of them reaches onTouch.
                        channelLayout.setOnTouchListener(this);

                        if (currentChannel.getLogo_url() != null && !currentChannel.getLogo_url().isEmpty()) {
                            ImageView channelLogoImage = channelLayout.findViewById(R.id.img_landing_page_channel_image);
                            picassoLoader
                                    .load(currentChannel.getLogo_url())
                                    .fit()
                                    .centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .into(channelLogoImage);
                        }

                        TextView channelNameText = channelLayout.findViewById(R.id.txt_landing_page_channel_name);
                        channelNameText.setText(Html.fromHtml(currentChannel.getName()));

                        // The tutorial is attached only to the first cell of the first page, and
                        // only while the stored help count is below 1.
                        if (appPreferences.getLandingHelpCount() < 1 && pageIndex == 0 && rowIndex == 0 && columnIndex == 0) {
                            tutorialOverlay = TourGuide.init(getActivity())
                                    .with(TourGuide.Technique.Click)
                                    .setPointer(new Pointer())
                                    .setToolTip(new ToolTip().setTitle("Welcome!").setDescription("Click here to begin..."))
                                    .setOverlay(new Overlay().setBackgroundColor(Color.parseColor("#aa000000")))
                                    .playOn(channelLayout);
                        }

                        // Any channel tap, not just the first cell, records the help as seen and
                        // removes the overlay whenever one exists.
                        channelLayout.setOnClickListener(v -> {
                            if (tutorialOverlay != null) {
                                appPreferences.setLandingHelpCount(1);
                                tutorialOverlay.cleanUp();
                            }


                            // Levels 1 and 2 go back to 0 whenever a new top-level channel is
                            // chosen.
                            appPreferences.setSelectedChannelLevel0Position(arrayIndex);
                            appPreferences.setSelectedChannelLevel1Position(0);
                            appPreferences.setSelectedChannelLevel2Position(0);

                            ((LandingActivity) context).reloadLounge(true);
                        });
                    }

                    pageLayout.addView(rowLayout);
                }

                channelFlipper.addView(pageLayout);

                View pageMarker = new View(context);
                // 20 × 20 markers with 10 margins, in raw pixels rather than dp. One marker is
                // added per page, so marker i matches page i.
                LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(20, 20);
                markerParams.setMargins(10, 10, 10, 10);
                pageMarker.setLayoutParams(markerParams);
                pageMarker.setBackgroundResource(R.drawable.circular_background_transparent);
                pageMarkers.addView(pageMarker);
            }

            // onChannelsDisplayed is reached once per build, after every page and marker has been
            // added.
            channelFlipper.requestLayout();
            ((LandingActivity) getActivity()).onChannelsDisplayed();

            attachTouchListener();
        }

        // Markers show only when there is more than one page. This runs on every call, including
        // calls that built nothing.
        if (pageCount > 1) {
            pageMarkers.setVisibility(View.VISIBLE);
        } else {
            pageMarkers.setVisibility(View.GONE);
        }

        updatePageMarkers();
    }

    void attachTouchListener() {
        channelFlipper.setOnTouchListener(this);
    }

    /**
     * Greys the marker at currentPage and clears the others, relying on pageMarkers having one
     * child for each page built above.
     */
    void updatePageMarkers() {
        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                pageMarkers.getChildAt(i).setBackgroundResource(R.drawable.circular_background_grey);
            } else {
                pageMarkers.getChildAt(i).setBackgroundResource(R.drawable.circular_background_transparent);
            }
        }
    }

    // A horizontal move of more than 80 px between down and up flips the page; only a flip consumes the event.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float touchEndX = event.getX();

                if (touchEndX - touchStartX > 80) {
                    channelFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
                    channelFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));

                    // A right swipe shows the previous page, wrapping from the first page to the
                    // last: with 3 pages, page 0 goes to 2. ViewFlipper wraps the same way, so
                    // currentPage keeps matching the displayed child.
                    if (currentPage == 0) {
                        currentPage = pageCount - 1;
                    } else {
                        currentPage--;
                    }

                    channelFlipper.showPrevious();

                    updatePageMarkers();
                    handled = true;
                } else if (touchStartX - touchEndX > 80) {
                    channelFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
                    channelFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));

                    // A left swipe wraps from the last page to the first: with 3 pages, page 2
                    // goes to 0.
                    if (currentPage == pageCount - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }

                    channelFlipper.showNext();

                    updatePageMarkers();
                    handled = true;
                }
                break;
            default:
                break;
        }

        // When a flip returns true on up, the cell's onTouchEvent is skipped and its click
        // listener does not fire. A shorter move returns false, so the tap still counts as a
        // click.
        return handled;
    }
}
