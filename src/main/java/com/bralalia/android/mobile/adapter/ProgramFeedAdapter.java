/*
 * Feeds a RecyclerView with a program's mixed list. A String item becomes a synopsis row; every
 * other item becomes a shared mixed row whose content depends on the item's runtime class:
 * Facebook post, twitter4j status, Conversation comment, YouTube comment, or a program Feed that
 * may carry a multiple-choice game and a voting button. onBindViewHolder routes by view type to
 * bindSynopsis or bindItem, and bindItem hands each row to one binder per source. Each binder
 * resets the views it shares, because holders are recycled across sources. The Context must be a
 * ProgramActivity, since binders and click handlers cast to it for program data, logging, posting
 * and navigation. Game state is kept on the Feed objects themselves, so an answer survives
 * rebinding.
 */
package com.bralalia.android.mobile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.model.FacebookFeed;
import com.bralalia.android.mobile.model.Feed;
import com.bralalia.android.mobile.model.SpecialFeedJockey;
import com.bralalia.android.mobile.model.YoutubeFeedItem;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.ProgramMixedViewHolder;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.mobile.util.StatusMediaExtractor;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import twitter4j.Status;

public class ProgramFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and never copied here, so changes the caller makes to the list show on the
     * next bind. Items may be String, FacebookFeed, twitter4j status, Conversation,
     * YoutubeFeedItem or Feed.
     */
    private ArrayList<Object> feeds;
    /**
     * Maps a tweet's id to its media URL. It may be null, and then tweets show no attachment.
     */
    private StatusMediaExtractor imageMap;
    /**
     * Supplies the avatar URL for plain Feed rows. It may be null, and then the conversation logo
     * is used instead.
     */
    private SpecialFeedJockey jockey;
    private UserPreferences session;
    private Context context;
    /**
     * Built once and shared by every Picasso request of its kind: avatarTransform for user
     * pictures, attachmentTransform for attached images.
     */
    private RoundedCornersTransformation avatarTransform, attachmentTransform;
    private org.ocpsoft.prettytime.PrettyTime prettyTime;
    private Picasso imageLoader;
    /**
     * Built by putting '#' before the stored title colour, so the stored value must be bare hex
     * digits that Color.parseColor accepts (six or eight). Otherwise bindVotingButton throws
     * IllegalArgumentException.
     */
    private String accentColor;
    private Typeface robotoMedium, robotoLight;
    /**
     * Parses Conversation timestamps. The constructor sets this format to UTC, so a string with no
     * zone is read as UTC time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Parses YouTube timestamps. DateFormat.parse(String) stops after the milliseconds and ignores
     * trailing text such as a zone letter, so the UTC setting decides the zone.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final int MS_PER_SECOND = 1000;
    private final int MS_PER_MINUTE = 60 * MS_PER_SECOND;
    private final int MS_PER_HOUR = 60 * MS_PER_MINUTE;
    private final int MS_PER_DAY = 24 * MS_PER_HOUR;

    public ProgramFeedAdapter(Context context, ArrayList<Object> feeds, SpecialFeedJockey jockey, StatusMediaExtractor imageMap) {
        this.context = context;
        this.feeds = feeds;
        this.imageMap = imageMap;
        this.jockey = jockey;
        this.session = UserPreferences.getInstance(context);
        this.imageLoader = Picasso.with(context);
        this.prettyTime = new org.ocpsoft.prettytime.PrettyTime();
        // Without UTC both formats would read server times in the device zone, and every time-ago
        // label would shift by the device's offset.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        avatarTransform = new RoundedCornersTransformation(70, 0);
        attachmentTransform = new RoundedCornersTransformation(20, 0);
        accentColor = "#" + session.getLoungeProgramTitleTextColor();
        // Both fonts are read from assets once here and reused on every bind, instead of being
        // created per row.
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Light.ttf");
    }

    /**
     * Renders the synopsis String as HTML after a regex deletes every img tag, so no image
     * placeholders appear; for example "<p>Hi<img src='a'/></p>" becomes "<p>Hi</p>".
     */
    private void bindSynopsis(SynopsisViewHolder viewHolder, int position) {
        // The two-argument fromHtml exists only from API 24, so older devices fall back to the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            viewHolder.synopsisText.setText(Html.fromHtml(((String) feeds.get(position)).replaceAll("<img[^>]*>", ""), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.synopsisText.setText(Html.fromHtml(((String) feeds.get(position)).replaceAll("<img[^>]*>", "")));
        }
        // When the program has a longer description, both the text and the label ask the activity
        // to fetch it. Otherwise the label is hidden and the text's listener is cleared, so a
        // recycled row does not keep opening a description.
        if(((ProgramActivity)context).programView.getProgram().isHas_description()) {
            viewHolder.viewMoreLabel.setVisibility(View.VISIBLE);
            viewHolder.synopsisText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProgramActivity) context).fetchProgramDescription();
                }
            });
            viewHolder.viewMoreLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProgramActivity) context).fetchProgramDescription();
                }
            });
        } else {
            viewHolder.viewMoreLabel.setVisibility(View.GONE);
            viewHolder.synopsisText.setOnClickListener(null);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each button's space. Options whose text is empty therefore
     * still hold their slot after bindGameResult or bindGameQuestion.
     */
    private void hideGameButtons(ProgramMixedViewHolder viewHolder) {
        viewHolder.option1.setVisibility(View.INVISIBLE);
        viewHolder.option2.setVisibility(View.INVISIBLE);
        viewHolder.option3.setVisibility(View.INVISIBLE);
        viewHolder.option4.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets fonts, hides all four options and shows text and time before dispatching, because a
     * recycled holder may still carry another source's state. Only plain Feed rows turn options
     * back on.
     */
    private void bindItem(ProgramMixedViewHolder viewHolder, int position) {
        viewHolder.username.setTypeface(robotoMedium);
        viewHolder.itemText.setTypeface(robotoLight);
        viewHolder.option1.setVisibility(View.GONE);
        viewHolder.option2.setVisibility(View.GONE);
        viewHolder.option3.setVisibility(View.GONE);
        viewHolder.option4.setVisibility(View.GONE);
        // The text and the time are shown again too; only a plain feed row hides them.
        viewHolder.itemText.setVisibility(View.VISIBLE);
        viewHolder.itemTime.setVisibility(View.VISIBLE);
        // Class checks are exact, so a subclass of these types drops to the last branch. Tweets
        // are matched on the runtime class name, because Class.toString() yields "class " plus the
        // full name, which is the text compared.
        if(feeds.get(position).getClass().equals(FacebookFeed.class)) {
            bindFacebookItem(viewHolder, position);
        } else if(feeds.get(position).getClass().toString().contains("class twitter4j.StatusJSONImpl")) {
            bindTwitterItem(viewHolder, position);
        } else if(feeds.get(position).getClass().equals(Conversation.class)) {
            bindConversationItem(viewHolder, position);
        } else if(feeds.get(position).getClass().equals(YoutubeFeedItem.class)) {
            bindYoutubeItem(viewHolder, position);
        } else {
            // Any item not matched above must be a Feed, because bindFeedItem casts it to one.
            bindFeedItem(viewHolder, position);
        }
    }

    /**
     * Looks the four options up by id under the given group, so parent must contain all of them.
     * Clearing them stops a second answer to the same question.
     */
    private void clearOptionListeners(ViewGroup parent) {
        parent.findViewById(R.id.option1).setOnClickListener(null);
        parent.findViewById(R.id.option2).setOnClickListener(null);
        parent.findViewById(R.id.option3).setOnClickListener(null);
        parent.findViewById(R.id.option4).setOnClickListener(null);
    }

    /**
     * Redraws an answered game. Every option with text is shown grey with no listener, so it
     * cannot be answered again. Then the button whose id was stored at answer time gets the
     * correct or incorrect background. Only the chosen button is marked: after a wrong answer the
     * right option stays grey. All four choices must be non-null here, since length() is called on
     * each.
     */
    private void bindGameResult(ProgramMixedViewHolder viewHolder, Feed feed) {
        hideGameButtons(viewHolder);
        if (feed.getMc_1().length() > 0) {
            viewHolder.option1.setVisibility(View.VISIBLE);
            viewHolder.option1.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option1.setText(feed.getMc_1());
            viewHolder.option1.setOnClickListener(null);
        }
        if (feed.getMc_2().length() > 0) {
            viewHolder.option2.setVisibility(View.VISIBLE);
            viewHolder.option2.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option2.setText(feed.getMc_2());
            viewHolder.option2.setOnClickListener(null);
        }
        if (feed.getMc_3().length() > 0) {
            viewHolder.option3.setVisibility(View.VISIBLE);
            viewHolder.option3.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option3.setText(feed.getMc_3());
            viewHolder.option3.setOnClickListener(null);
        }
        if (feed.getMc_4().length() > 0) {
            viewHolder.option4.setVisibility(View.VISIBLE);
            viewHolder.option4.setText(feed.getMc_4());
            viewHolder.option4.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option4.setOnClickListener(null);
        }

        // getButtonId holds the view id saved by gameListener. An id that matches none of the four
        // options leaves them all grey.
        if(feed.isGamePlayedIsCorrect()) {
            switch (feed.getButtonId()) {
                case R.id.option1:
                    viewHolder.option1.setVisibility(View.VISIBLE);
                    viewHolder.option1.setBackgroundResource(R.drawable.game_answered_correct_background);
                    break;
                case R.id.option2:
                    viewHolder.option2.setVisibility(View.VISIBLE);
                    viewHolder.option2.setBackgroundResource(R.drawable.game_answered_correct_background);
                    break;
                case R.id.option3:
                    viewHolder.option3.setVisibility(View.VISIBLE);
                    viewHolder.option3.setBackgroundResource(R.drawable.game_answered_correct_background);
                    break;
                case R.id.option4:
                    viewHolder.option4.setVisibility(View.VISIBLE);
                    viewHolder.option4.setBackgroundResource(R.drawable.game_answered_correct_background);
                    break;
            }
        } else {
            switch (feed.getButtonId()) {
                case R.id.option1:
                    viewHolder.option1.setTextColor(Color.WHITE);
                    viewHolder.option1.setVisibility(View.VISIBLE);
                    viewHolder.option1.setBackgroundResource(R.drawable.game_answered_incorrect_background);
                    break;
                case R.id.option2:
                    viewHolder.option2.setTextColor(Color.WHITE);
                    viewHolder.option2.setVisibility(View.VISIBLE);
                    viewHolder.option2.setBackgroundResource(R.drawable.game_answered_incorrect_background);
                    break;
                case R.id.option3:
                    viewHolder.option3.setTextColor(Color.WHITE);
                    viewHolder.option3.setVisibility(View.VISIBLE);
                    viewHolder.option3.setBackgroundResource(R.drawable.game_answered_incorrect_background);
                    break;
                case R.id.option4:
                    viewHolder.option4.setTextColor(Color.WHITE);
                    viewHolder.option4.setVisibility(View.VISIBLE);
                    viewHolder.option4.setBackgroundResource(R.drawable.game_answered_incorrect_background);
                    break;
            }
        }
    }

    /**
     * Shows the button only when it has a name. The row's position goes into the tag, where
     * votingListener reads it back to find the Feed, so one shared listener serves every row.
     */
    private void bindVotingButton(ProgramMixedViewHolder viewHolder, Feed feed, int position) {
        if (feed.getVoting_button_name() != null && !feed.getVoting_button_name().isEmpty()) {
            viewHolder.votingButton.setTextColor(Color.parseColor(accentColor));
            viewHolder.votingButton.setVisibility(View.VISIBLE);
            viewHolder.votingButton.setText(feed.getVoting_button_name());
            viewHolder.votingButton.setTag(position);
            viewHolder.votingButton.setOnClickListener(votingListener);
        } else {
            viewHolder.votingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared click handler for voting buttons. Any URL containing "twitter" opens a
     * tweet-composing dialog; every other URL goes to the activity's button handler along with the
     * program id, name and the activity's unique id.
     */
    View.OnClickListener votingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            // The tag is the adapter position set in bindVotingButton, stored boxed as an Integer
            // and unboxed here.
            int position = (int) view.getTag();
            String call_to_action = ((Feed) feeds.get(position)).getVoting_button_url();
            HashMap<String, String> map = new HashMap<String, String>();


            if (call_to_action.contains("twitter")) {

                final String hashTag = call_to_action.replace("twitter://", "");

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.voting_button_response_dialog);
                final EditText postText = (EditText) dialog.findViewById(R.id.post_text_to_twitter);
                TextView title = (TextView) dialog.findViewById(R.id.voting_button_dialog_title);
                Button postButton = (Button) dialog.findViewById(R.id.twitter_post_reply);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel_post);
                title.setText("Post To Twitter");
                postText.setSelection(0);

                // A hash sign anywhere counts, so "go #Tango" is kept as typed and gets no prefix.
                if (hashTag.contains("#")) {
                    postText.setText(hashTag);
                } else {
                    postText.setText("#" + hashTag);
                }

                // Posts whatever the user has edited in the box, through the activity, then closes
                // the dialog.
                postButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        ((ProgramActivity) context).postTweet(postText.getText().toString());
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
                // An alpha of zero makes the dialog window's own background fully transparent, so
                // only the inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
                // Only the tweet path logs here. The other branch instead passes the event name
                // and its map to handleButtonAction.
                map.put("button_type", "ACTION_TWITTER");
                map.put("button_data", hashTag);
                ((ProgramActivity) context).logEvent("CLICKED_ON_PROGRAM_TANGO_BUTTONS", map);

            } else {
                map.put("program_id", ((ProgramActivity) context).programView.getProgram().getId());
                map.put("program_name", ((ProgramActivity) context).programView.getProgram().getName());
                map.put("unique_id", String.valueOf(((ProgramActivity) context).uniqueId));
                ((ProgramActivity) context).handleButtonAction(call_to_action, "CLICKED_ON_PROGRAM_TANGO_BUTTONS", map);
            }
        }
    };

    /**
     * Fills a row for a FacebookFeed. The avatar comes from the Graph API picture URL built from
     * the poster's id, the time comes from the activity's Facebook date formatter, and the like
     * button works only when the post allows likes. The comment button only plays a click sound.
     */
    private void bindFacebookItem(ProgramMixedViewHolder viewHolder, int position) {
        viewHolder.votingButton.setVisibility(View.GONE);
        viewHolder.gameQuestion.setVisibility(View.GONE);
        viewHolder.likeWrapper.setVisibility(View.VISIBLE);
        viewHolder.retweetWrapper.setVisibility(View.GONE);
        viewHolder.commentButton.setVisibility(View.VISIBLE);
        // Error and placeholder both use the per-position resource from DialogHelper. RGB_565
        // decodes without alpha, at two bytes per pixel instead of four for ARGB_8888.
        imageLoader.load("https://graph.facebook.com/" + ((FacebookFeed) feeds.get(position)).getFrom().get("id") + "/picture")
                .error(DialogHelper.getCircularBlurResource(position))
                .placeholder(DialogHelper.getCircularBlurResource(position))
                .fit().centerCrop()
                .transform(avatarTransform)
                .config(Bitmap.Config.RGB_565)
                .into(viewHolder.userImage);
        viewHolder.username.setText((String) ((FacebookFeed) feeds.get(position)).getFrom().get("name"));    //Name
        viewHolder.itemText.setText(((FacebookFeed) feeds.get(position)).getMessage());    //Text
        viewHolder.likeIcon.setImageResource(R.drawable.fb_feed_logo);
        viewHolder.itemTime.setText(((ProgramActivity) context).formatFacebookDate(((FacebookFeed) feeds.get(position)).getCreated_time()));

        if (((FacebookFeed) feeds.get(position)).getAttachment() != null) {

            // Only "photo" attachments are drawn; any other attachment type hides the image view.
            if (((FacebookFeed) feeds.get(position)).getAttachment().getType().equals("photo")) {
                viewHolder.attachmentImage.setVisibility(View.VISIBLE);
                imageLoader.load((String) ((FacebookFeed) feeds.get(position)).getAttachment().getMedia().getImage().get("src"))
                        .error(R.drawable.image_placeholder_background)
                        .placeholder(R.drawable.image_placeholder_background)
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .transform(attachmentTransform)
                        .into(viewHolder.attachmentImage);
                // The lambda captures the position at bind time and reads feeds again on click, so
                // it depends on the list not shifting before the row is rebound.
                viewHolder.attachmentImage.setOnClickListener(v -> {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    ((ProgramActivity) context).openZoomImage((String) ((FacebookFeed) feeds.get(position)).getAttachment().getMedia().getImage().get("src"));
                });
            } else {
                viewHolder.attachmentImage.setVisibility(View.GONE);
            }

        } else {
            viewHolder.attachmentImage.setVisibility(View.GONE);
        }

        viewHolder.commentButton.setOnClickListener(v -> v.playSoundEffect(SoundEffectConstants.CLICK));


        // When liking is not allowed the listener is removed, so a recycled row cannot like a
        // different post.
        if (((FacebookFeed) feeds.get(position)).isCan_like()) {
            viewHolder.likeButton.setOnClickListener(v -> {
                v.playSoundEffect(SoundEffectConstants.CLICK);
                ((ProgramActivity) context).likeFacebookPost(((FacebookFeed) feeds.get(position)).getId());
            });
        } else {
            viewHolder.likeButton.setOnClickListener(null);
        }
    }

    /**
     * Handles a tap on a game option. It clears all four listeners so the question is answered
     * once, and records the choice on the Feed so a later bind draws the result. It then styles
     * the tapped button, logs the outcome and stores it in the local database.
     */
    View.OnClickListener gameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            String answer = ((TextView) view).getText().toString();
            // Assumes the button's grandparent holds all four options, because
            // clearOptionListeners looks them up there by id.
            ViewGroup parent = (ViewGroup) view.getParent().getParent();
            clearOptionListeners(parent);
            // The tag holds the adapter position, set on all four buttons by bindGameOptions.
            int position = (int) view.getTag();

            Feed feed = ((Feed) feeds.get(position));
            feed.setGamePlayed(true);
            feed.setButtonId(view.getId());

            HashMap<String, String> map = new HashMap<>();
            map.put("question", feed.getGame_num());
            map.put("answer", answer);

            // The comparison ignores case, so an option reading "paris" matches a stored answer of
            // "Paris".
            if (answer.equalsIgnoreCase(feed.getGame_answer())) {
                feed.setGamePlayedIsCorrect(true);
                view.setBackgroundResource(R.drawable.game_answered_correct_background);

                ((ProgramActivity) context).logEvent("ANSWERED_GAME_CORRECTLY", map);
            } else {
                feed.setGamePlayedIsCorrect(false);
                ((TextView) view).setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.game_answered_incorrect_background);

                ((ProgramActivity) context).logEvent("ANSWERED_GAME_INCORRECTLY", map);
            }

            // Stores the result under the program name and question, with the tapped view's id as
            // text, next to the in-memory flags set above.
            AdServerDatabase.getInstance(context).insertProgramGameStatus(
                    ((ProgramActivity) context).programView.getProgram().getName(),
                    feed.getGame_num(),
                    feed.isGamePlayedIsCorrect() ? "Correct" : "Wrong",
                    String.valueOf(view.getId())
            );
        }
    };

    /**
     * Draws an unanswered game. Each option with text gets grey styling and the shared
     * gameListener; options whose text is empty stay INVISIBLE from hideGameButtons.
     */
    private void bindGameQuestion(ProgramMixedViewHolder viewHolder, Feed feed) {
        hideGameButtons(viewHolder);

        if (feed.getMc_1().length() > 0) {
            viewHolder.option1.setText(feed.getMc_1());
            viewHolder.option1.setVisibility(View.VISIBLE);
            viewHolder.option1.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option1.setOnClickListener(gameListener);
        }

        if (feed.getMc_2().length() > 0) {
            viewHolder.option2.setText(feed.getMc_2());
            viewHolder.option2.setVisibility(View.VISIBLE);
            viewHolder.option2.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option2.setOnClickListener(gameListener);
        }

        if (feed.getMc_3().length() > 0) {
            viewHolder.option3.setText(feed.getMc_3());
            viewHolder.option3.setVisibility(View.VISIBLE);
            viewHolder.option3.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option3.setOnClickListener(gameListener);
        }

        if (feed.getMc_4().length() > 0) {
            viewHolder.option4.setText(feed.getMc_4());
            viewHolder.option4.setVisibility(View.VISIBLE);
            viewHolder.option4.setBackgroundResource(R.drawable.rounded_corner_grey_border);
            viewHolder.option4.setOnClickListener(gameListener);
        }
    }

    /**
     * Picks the answered or unanswered drawing from the Feed's played flag. A missing or empty
     * first option means there is no game, and all four buttons are hidden. Tags go on all four
     * buttons, hidden ones included, because gameListener reads the position from whichever one is
     * tapped.
     */
    private void bindGameOptions(ProgramMixedViewHolder viewHolder, Feed feed, int position) {
        if (feed.getMc_1() != null && !feed.getMc_1().isEmpty()) {
            if (feed.isGamePlayed()) {
                bindGameResult(viewHolder, feed);

                viewHolder.option1.setTag(position);
                viewHolder.option2.setTag(position);
                viewHolder.option3.setTag(position);
                viewHolder.option4.setTag(position);
            } else {
                bindGameQuestion(viewHolder, feed);

                viewHolder.option1.setTag(position);
                viewHolder.option2.setTag(position);
                viewHolder.option3.setTag(position);
                viewHolder.option4.setTag(position);
            }
        } else {
            viewHolder.option1.setVisibility(View.GONE);
            viewHolder.option2.setVisibility(View.GONE);
            viewHolder.option3.setVisibility(View.GONE);
            viewHolder.option4.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a row for a twitter4j Status. The avatar is the user's profile image, the attachment
     * is the URL looked up by status id in imageMap, and the text is linkified. Any exception
     * inside the try is printed and leaves the row partly bound. The reply and retweet listeners
     * are set after the try either way.
     */
    private void bindTwitterItem(ProgramMixedViewHolder viewHolder, int position) {
        viewHolder.votingButton.setVisibility(View.GONE);
        viewHolder.gameQuestion.setVisibility(View.GONE);
        viewHolder.likeWrapper.setVisibility(View.GONE);
        viewHolder.retweetWrapper.setVisibility(View.VISIBLE);
        try {
            imageLoader.load(((Status) feeds.get(position)).getUser().getProfileImageURL())
                    .error(DialogHelper.getCircularBlurResource(position))
                    .placeholder(DialogHelper.getCircularBlurResource(position))
                    .fit().centerCrop()
                    .transform(avatarTransform)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.userImage);

            // With no map, or no URL for this id, the attachment is hidden so a recycled image
            // does not linger.
            if (imageMap != null) {
                if (imageMap.getMediaUrls().get(((Status) feeds.get(position)).getId()) != null &&
                        !imageMap.getMediaUrls().get(((Status) feeds.get(position)).getId()).isEmpty()) {
                    viewHolder.attachmentImage.setVisibility(View.VISIBLE);
                    imageLoader.load(imageMap.getMediaUrls().get(((Status) feeds.get(position)).getId()))
                            .error(R.drawable.image_placeholder_background)
                            .placeholder(R.drawable.image_placeholder_background)
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .transform(attachmentTransform)
                            .into(viewHolder.attachmentImage);
                    viewHolder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.playSoundEffect(SoundEffectConstants.CLICK);
                            ((ProgramActivity) context).openZoomImage(imageMap.getMediaUrls().get(((Status) feeds.get(position)).getId()));
                        }
                    });
                } else {
                    viewHolder.attachmentImage.setVisibility(View.GONE);
                }
            } else {
                viewHolder.attachmentImage.setVisibility(View.GONE);
            }

            // Tweet and YouTube names are upper-cased; the other sources show names as given.
            viewHolder.username.setText(((Status) feeds.get(position)).getUser().getName().toUpperCase());    //Name
            viewHolder.itemText.setText(((Status) feeds.get(position)).getText());    //Tweet text
            // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
            // into clickable spans.
            Linkify.addLinks(viewHolder.itemText, Linkify.ALL);
            viewHolder.likeIcon.setImageResource(R.drawable.twitter_feed_logo);
            viewHolder.itemTime.setText(ProgramMixedViewHolder.getTimeAgo(((Status) feeds.get(position)).getCreatedAt()));
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Both actions pass the status plus a layout id, so the activity can tell a reply from a
        // retweet.
        viewHolder.replyButton.setOnClickListener(v -> {
            v.playSoundEffect(SoundEffectConstants.CLICK);
            ((ProgramActivity) context).onTweetAction(((Status) feeds.get(position)), R.id.lyt_reply_button);
        });

        viewHolder.retweetButton.setOnClickListener(v -> {
            v.playSoundEffect(SoundEffectConstants.CLICK);
            ((ProgramActivity) context).onTweetAction(((Status) feeds.get(position)), R.id.lyt_retweet_button);
        });
    }

    /**
     * Fills a row for a Conversation comment. The avatar is tried in order: its own picture URL,
     * then a Graph API picture from its Facebook id, then the position's blur resource. An
     * attachment needs both a mime type and a URL. Video types show a thumbnail and open the URL
     * in an external player; other types load the URL itself as an image that opens zoomed.
     */
    private void bindConversationItem(ProgramMixedViewHolder viewHolder, int position) {
        viewHolder.votingButton.setVisibility(View.GONE);
        viewHolder.gameQuestion.setVisibility(View.GONE);
        viewHolder.likeWrapper.setVisibility(View.VISIBLE);
        viewHolder.retweetWrapper.setVisibility(View.GONE);
        viewHolder.commentButton.setVisibility(View.GONE);
        Conversation conversation = (Conversation) feeds.get(position);
        viewHolder.itemText.setFocusable(false);

        if (conversation.getProfile_pic_url() != null && !conversation.getProfile_pic_url().isEmpty()) {
            imageLoader.load(conversation.getProfile_pic_url())
                    .error(DialogHelper.getCircularBlurResource(position))
                    .placeholder(DialogHelper.getCircularBlurResource(position))
                    .fit().centerCrop()
                    .transform(avatarTransform)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.userImage);
        } else if (conversation.getFb_user_id() != null && !conversation.getFb_user_id().isEmpty()) {
            imageLoader.load("https://graph.facebook.com/" + conversation.getFb_user_id() + "/picture")
                    .error(DialogHelper.getCircularBlurResource(position))
                    .placeholder(DialogHelper.getCircularBlurResource(position))
                    .fit().centerCrop()
                    .transform(avatarTransform)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.userImage);
        } else {
            imageLoader.load(DialogHelper.getCircularBlurResource(position))
                    .error(DialogHelper.getCircularBlurResource(position))
                    .fit().centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.userImage);
        }

        if (conversation.getMime_type() != null && !conversation.getMime_type().isEmpty()
                && conversation.getUrl() != null && !conversation.getUrl().isEmpty()) {
            viewHolder.attachmentImage.setVisibility(View.VISIBLE);
            // Any mime type containing "video" counts, e.g. "video/mp4" or "video/webm", but the
            // intent always declares video/mp4.
            if (conversation.getMime_type().contains("video")) {
                if (conversation.getThumbnail() != null && !conversation.getThumbnail().isEmpty()) {
                    imageLoader.load(conversation.getThumbnail())
                            .error(R.drawable.image_placeholder_background)
                            .placeholder(R.drawable.image_placeholder_background)
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .transform(attachmentTransform)
                            .into(viewHolder.attachmentImage);
                } else {
                    // The placeholder goes through Picasso rather than being set directly.
                    // Picasso's into() then replaces any earlier request still pending for this
                    // recycled view.
                    imageLoader.load(R.drawable.image_placeholder_background)
                            .fit().centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(viewHolder.attachmentImage);
                }
                viewHolder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        // ACTION_VIEW with a typed URI lets whatever installed app handles that
                        // type play the video.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(conversation.getUrl()), "video/mp4");
                        context.startActivity(intent);
                    }
                });
            } else {
                imageLoader.load(conversation.getUrl())
                        .error(R.drawable.image_placeholder_background)
                        .placeholder(R.drawable.image_placeholder_background)
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .transform(attachmentTransform)
                        .into(viewHolder.attachmentImage);
                viewHolder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        ((ProgramActivity) context).openZoomImage(conversation.getUrl());
                    }
                });
            }
        } else {
            viewHolder.attachmentImage.setVisibility(View.GONE);
        }

        viewHolder.username.setText(conversation.getName());
        // unescapeJava turns escape sequences stored in the text, such as a backslash-n or a
        // backslash-u code, into the real characters before display.
        viewHolder.itemText.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(conversation.getText()));
        Linkify.addLinks(viewHolder.itemText, Linkify.ALL);

        // Both branches set icon, count colour, label colour and label text, so nothing carries
        // over from a recycled row.
        if (conversation.isHas_liked()) {
            imageLoader.load(R.drawable.program_like_icon_red).fit().centerCrop().into(viewHolder.likeImage);
            viewHolder.likeCount.setTextColor(Color.parseColor("#d62a67"));
            viewHolder.likeLabel.setTextColor(Color.parseColor("#d62a67"));
            viewHolder.likeLabel.setText("Liked");
        } else {
            imageLoader.load(R.drawable.comment_like_icon_grey).fit().centerCrop().into(viewHolder.likeImage);
            viewHolder.likeCount.setTextColor(Color.parseColor("#666666"));
            viewHolder.likeLabel.setTextColor(Color.parseColor("#666666"));
            viewHolder.likeLabel.setText("Like");
        }
        viewHolder.likeCount.setText(conversation.getLikes());

        // If the created string does not match the UTC pattern, the date stays at the current
        // time, so the row reads as just posted.
        Date date = new Date();
        try {
            date = dateFormat.parse(conversation.getCreated());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.likeIcon.setImageResource(R.drawable.conversation_feed_logo);
        viewHolder.itemTime.setText(ProgramMixedViewHolder.getTimeAgo(date));

        // Logged-out users get the login dialog. An already liked comment only shows a toast, so
        // this button never removes a like. Otherwise the activity toggles the like for this
        // position, passing "program".
        viewHolder.likeButton.setOnClickListener(v -> {
            v.playSoundEffect(SoundEffectConstants.CLICK);
            if (session.isAppLoggedIn()) {
                if (conversation.isHas_liked()) {
                    Toast.makeText(context, "You have already liked this comment.", Toast.LENGTH_SHORT).show();
                } else {
                    ((ProgramActivity) context).toggleLike(position, "program");
                }
            } else {
                ((ProgramActivity) context).showLoginDialog();
            }
        });
    }

    /**
     * Fills a row for a YouTube comment thread from its top-level comment's snippet: author
     * picture, upper-cased display name, display text and updated time. The vote, question, like,
     * retweet and attachment views are hidden first. Any exception, such as a null snippet, is
     * printed and leaves the row partly bound.
     */
    private void bindYoutubeItem(ProgramMixedViewHolder viewHolder, int position) {
        viewHolder.votingButton.setVisibility(View.GONE);
        viewHolder.gameQuestion.setVisibility(View.GONE);
        viewHolder.likeWrapper.setVisibility(View.GONE);
        viewHolder.retweetWrapper.setVisibility(View.GONE);
        viewHolder.attachmentImage.setVisibility(View.GONE);
        try {
            imageLoader.load(((YoutubeFeedItem)feeds.get(position))
                    .getSnippet().getTopLevelComment().getSnippet().getAuthorProfileImageUrl())
                    .error(R.drawable.image_placeholder_transparent)
                    .placeholder(R.drawable.image_placeholder_grey)
                    .fit().centerCrop().transform(avatarTransform)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.userImage);

            viewHolder.username.setText(((YoutubeFeedItem)feeds.get(position))
                    .getSnippet().getTopLevelComment().getSnippet().getAuthorDisplayName().toUpperCase());
            viewHolder.itemText.setText(((YoutubeFeedItem)feeds.get(position))
                    .getSnippet().getTopLevelComment().getSnippet().getTextDisplay());
            Linkify.addLinks(viewHolder.itemText, Linkify.ALL);
            viewHolder.likeIcon.setImageResource(R.drawable.youtube_feed_logo);
            Date date = new Date();
            try {
                // The updated time, not the publish time, drives the label. A value without
                // milliseconds fails the pattern and falls back to now.
                date = isoDateFormat.parse(((YoutubeFeedItem)feeds.get(position))
                        .getSnippet().getTopLevelComment().getSnippet().getUpdatedAt());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.itemTime.setText(ProgramMixedViewHolder.getTimeAgo(date));

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a row for a program Feed. The name is the activity's jockey name or "Admin", and the
     * avatar comes from this adapter's jockey. The text is HTML and the time is hidden. An
     * optional game and voting button follow.
     */
    private void bindFeedItem(ProgramMixedViewHolder viewHolder, int position) {
        viewHolder.likeWrapper.setVisibility(View.GONE);
        viewHolder.retweetWrapper.setVisibility(View.GONE);
        viewHolder.likeIcon.setImageResource(R.drawable.conversation_feed_logo);
        // The name comes from the activity's jockey field, while the picture further down uses the
        // jockey passed to this adapter.
        if( ((ProgramActivity)context).jockey.getJockeysName() != null) {
            viewHolder.username.setText(((ProgramActivity) context).jockey.getJockeysName());
        } else {
            viewHolder.username.setText("Admin");
        }

        if (((Feed) feeds.get(position)).getFeed_text() != null &&
                !((Feed) feeds.get(position)).getFeed_text().isEmpty()) {
            viewHolder.itemText.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                viewHolder.itemText.setText(Html.fromHtml(((Feed) feeds.get(position)).getFeed_text(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.itemText.setText(Html.fromHtml(((Feed) feeds.get(position)).getFeed_text()));
            }
            Linkify.addLinks(viewHolder.itemText, Linkify.ALL);

        } else {
            viewHolder.itemText.setVisibility(View.GONE);
        }

        viewHolder.itemTime.setVisibility(View.GONE);

        // Option visibility is set here from non-null choices only, and the question shows only
        // with a game. bindGameOptions runs afterwards and decides the options' final state.
        if (((Feed) feeds.get(position)).getGame_num() != null &&
                !((Feed) feeds.get(position)).getGame_num().isEmpty()) {
            if (((Feed) feeds.get(position)).getMc_1() != null) {
                viewHolder.option1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option1.setVisibility(View.GONE);
            }

            if (((Feed) feeds.get(position)).getMc_2() != null) {
                viewHolder.option2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option2.setVisibility(View.GONE);
            }

            if (((Feed) feeds.get(position)).getMc_3() != null) {
                viewHolder.option3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option3.setVisibility(View.GONE);
            }

            if (((Feed) feeds.get(position)).getMc_4() != null) {
                viewHolder.option4.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option4.setVisibility(View.GONE);
            }

            viewHolder.gameQuestion.setVisibility(View.VISIBLE);
            viewHolder.gameQuestion.setText(((Feed) feeds.get(position)).getGame_num());
        } else {
            viewHolder.option1.setVisibility(View.GONE);
            viewHolder.option2.setVisibility(View.GONE);
            viewHolder.option3.setVisibility(View.GONE);
            viewHolder.option4.setVisibility(View.GONE);
            viewHolder.gameQuestion.setVisibility(View.GONE);
        }

        // The adapter's jockey may be null. In that case, or when its URL is empty, the
        // conversation logo stands in.
        if (this.jockey != null && this.jockey.getJockeysImageUrl() != null && !this.jockey.getJockeysImageUrl().isEmpty()) {
            imageLoader.load(jockey.getJockeysImageUrl())
                    .error(R.drawable.conversation_feed_logo)
                    .placeholder(R.drawable.conversation_feed_logo)
                    .fit().centerCrop().transform(avatarTransform)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.userImage);
        } else {
            viewHolder.userImage.setImageResource(R.drawable.conversation_feed_logo);
        }

        if (((Feed) feeds.get(position)).getImg_file() != null && !((Feed) feeds.get(position)).getImg_file().isEmpty()) {
            viewHolder.attachmentImage.setVisibility(View.VISIBLE);
            // Unlike other attachments here, this load reports back through a Callback, so a
            // failure can change visibility instead of leaving the placeholder shown.
            imageLoader.load(((Feed) feeds.get(position)).getImg_file())
                    .error(R.drawable.image_placeholder_background)
                    .placeholder(R.drawable.image_placeholder_background)
                    .fit().centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.attachmentImage, new Callback() {
                        @Override
                        public void onSuccess() {}

                        // Hide the attachment when the image fails to load
                        @Override
                        public void onError() {
                            viewHolder.attachmentImage.setVisibility(View.GONE);
                        }
                    });
            viewHolder.attachmentImage.setOnClickListener(view -> {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                ((ProgramActivity) context).openZoomImage(((Feed) feeds.get(position)).getImg_file());
            });
        } else {
            viewHolder.attachmentImage.setVisibility(View.GONE);
        }

        // bindGameOptions runs last, so its visibility settings win over the block above. The
        // voting button is bound only for a non-null item.
        bindGameOptions(viewHolder, (Feed) feeds.get(position), position);
        if(feeds.get(position) != null) {
            bindVotingButton(viewHolder, (Feed) feeds.get(position), position);
        } else {
            viewHolder.votingButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means a synopsis String and 1 means anything else. onCreateViewHolder and
        // onBindViewHolder rely on these same two numbers.
        return feeds.get(position).getClass().equals(String.class) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 0:
                holder = new SynopsisViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_program_synopsis, null));
                break;
            default:
                holder = new ProgramMixedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_program_mixed_list_type_0, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, which RecyclerView set from getItemViewType when it
        // created the holder, so each cast matches the holder's class.
        switch (holder.getItemViewType()) {
            case 0:
                bindSynopsis((SynopsisViewHolder) holder, position);
                break;
            default:
                bindItem((ProgramMixedViewHolder) holder, position);
                break;
        }
    }

    /**
     * Holds the synopsis text and its view-more label, found once when the row is created and
     * reused on every bind.
     */
    class SynopsisViewHolder extends RecyclerView.ViewHolder {

        TextView synopsisText, viewMoreLabel;

        public SynopsisViewHolder(View itemView) {
            super(itemView);
            synopsisText = (TextView) itemView.findViewById(R.id.txt_synopsis);
            viewMoreLabel = (TextView) itemView.findViewById(R.id.txt_view_more_label);
        }
    }

    /**
     * Replaces all three inputs and redraws every row. As rows rebind, their listeners capture
     * fresh positions against the new list. notifyDataSetChanged runs no per-item animations.
     */
    public void updateData(ArrayList<Object> feeds, SpecialFeedJockey jockey, StatusMediaExtractor imageMap) {
        this.feeds = feeds;
        this.jockey = jockey;
        this.imageMap = imageMap;
        notifyDataSetChanged();
    }
}
