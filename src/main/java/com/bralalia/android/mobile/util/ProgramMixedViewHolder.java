/*
 * Holds the child views of one mixed-list row so binding code can fill and wire them through
 * public fields. These views cover the user header, the item text, an attachment image, the like,
 * comment, reply and retweet controls, and a question with four option texts. The constructor
 * resolves every field once from the item view. The static getTimeAgo helper turns a Date into
 * relative wording and needs no holder instance.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalia.android.thailand_tango.mobile.R;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Date;

public class ProgramMixedViewHolder extends RecyclerView.ViewHolder {

    public ImageView itemType;
    public ImageView userImage;
    public TextView username;
    public TextView itemTime;
    public TextView itemText;
    public ImageView attachmentImage;
    public LinearLayout likeWrapper;
    public LinearLayout retweetWrapper;
    public LinearLayout commentButton;
    public LinearLayout likeButton;
    public LinearLayout replyButton;
    public LinearLayout retweetButton;
    public ImageView likeIcon;
    public ImageView likeImage;
    public TextView likeCount;
    public TextView likeLabel;
    public TextView commentCount;
    public TextView retweetCount;
    public TextView votingButton;
    public TextView gameQuestion;
    public TextView option1;
    public TextView option2;
    public TextView option3;
    public TextView option4;

    /**
     * All lookups run against the one itemView. If a row layout omits some of these ids, for
     * example the game question or the options, those fields stay null, and binding code must
     * check them before use.
     */
    public ProgramMixedViewHolder(View itemView) {
        super(itemView);

        itemType = (ImageView) itemView
                .findViewById(R.id.img_program_mixed_list_item_type);
        userImage = (ImageView) itemView
                .findViewById(R.id.img_program_mixed_list_user_image);
        username = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_username);
        itemTime = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_item_time);
        itemText = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_item_text);
        attachmentImage = (ImageView) itemView
                .findViewById(R.id.img_program_list_item_attachment_image);
        likeWrapper = (LinearLayout) itemView
                .findViewById(R.id.lyt_program_mixed_list_like_wrapper);
        retweetWrapper = (LinearLayout) itemView
                .findViewById(R.id.lyt_program_mixed_list_retweet_wrapper);
        commentButton = (LinearLayout) itemView
                .findViewById(R.id.lyt_comment_button);
        likeButton = (LinearLayout) itemView
                .findViewById(R.id.lyt_like_button);
        replyButton = (LinearLayout) itemView
                .findViewById(R.id.lyt_reply_button);
        retweetButton = (LinearLayout) itemView
                .findViewById(R.id.lyt_retweet_button);
        likeIcon = (ImageView) itemView
                .findViewById(R.id.img_program_mixed_list_item_like_icon);
        likeImage = (ImageView) itemView
                .findViewById(R.id.img_program_mixed_list_item_like_image);
        likeCount = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_item_like_count);
        likeLabel = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_item_like_label);
        commentCount = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_item_comment_count);
        retweetCount = (TextView) itemView
                .findViewById(R.id.txt_program_mixed_list_item_retweet_count);
        votingButton = (TextView) itemView
                .findViewById(R.id.txt_voting_button);
        gameQuestion = (TextView) itemView
                .findViewById(R.id.txt_programe_game_question);
        // The four answers are separate fields rather than an array, so code that loops over
        // answers must map index 1 to 4 onto option1 to option4 itself.
        option1 = (TextView) itemView
                .findViewById(R.id.option1);
        option2 = (TextView) itemView
                .findViewById(R.id.option2);
        option3 = (TextView) itemView
                .findViewById(R.id.option3);
        option4 = (TextView) itemView
                .findViewById(R.id.option4);
    }

    /** A relative time such as "5 minutes ago". */
    public static String getTimeAgo(Date date) {
        // A new PrettyTime is created on each call, so the wording is measured against the moment
        // of the call. A date ten minutes in the past gives text like "10 minutes ago".
        return new PrettyTime().format(date);
    }

}
