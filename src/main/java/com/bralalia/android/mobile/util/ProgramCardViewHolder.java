/*
 * Holds the child views of one program card row so that binding code reaches them through public
 * fields instead of repeated findViewById calls. The constructor does every lookup once, against
 * the item view passed to it. Nothing else in the class reads or changes the fields after that.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.thailand_tango.mobile.R;

public class ProgramCardViewHolder extends RecyclerView.ViewHolder {

    public View imageOverlay;
    public ImageView programImage;
    public ImageView playIcon;
    public TextView programName;
    public TextView postedBy;
    public TextView time;
    public RelativeLayout countWrapper;
    public TextView viewsCount;
    public TextView commentsCount;
    public ImageView friendImage0;
    public ImageView friendImage1;
    public ImageView friendImage2;
    public CardView card;

    /**
     * Every field is resolved from itemView by resource id. A missing id leaves that field null,
     * and a view of the wrong class makes the cast throw ClassCastException.
     */
    public ProgramCardViewHolder(View itemView) {
        super(itemView);

        card = (CardView) itemView
                .findViewById(R.id.cv_lounge_program_type_0_program_card);
        imageOverlay = itemView
                .findViewById(R.id.view_program_image_overlay);
        programImage = (ImageView) itemView
                .findViewById(R.id.img_program_image);
        playIcon = (ImageView) itemView
                .findViewById(R.id.img_play_icon);
        programName = (TextView) itemView
                .findViewById(R.id.txt_program_name);
        postedBy = (TextView) itemView
                .findViewById(R.id.txt_lounge_program_type_0_posted_by);
        time = (TextView) itemView
                .findViewById(R.id.txt_program_time);
        countWrapper = (RelativeLayout) itemView
                .findViewById(R.id.lyt_program_count_wrapper);
        viewsCount = (TextView) itemView
                .findViewById(R.id.txt_lounge_program_type_0_program_nbr_views_count);
        commentsCount = (TextView) itemView
                .findViewById(R.id.txt_lounge_program_type_0_program_nbr_comments_count);
        // Friend images are three fixed slots, indexed 0 to 2, each looked up by its own id rather
        // than kept in a list, so a fourth slot would need its own field and lookup here.
        friendImage0 = (ImageView) itemView
                .findViewById(R.id.img_friend_image_0);
        friendImage1 = (ImageView) itemView
                .findViewById(R.id.img_friend_image_1);
        friendImage2 = (ImageView) itemView
                .findViewById(R.id.img_friend_image_2);
    }

}
