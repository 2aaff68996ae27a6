/*
 * Holds the four child views of one conversation row, looked up once when the holder is built, so
 * binding code can set text and images through the public fields without searching the view tree
 * again.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.thailand_tango.mobile.R;

public class ConversationViewHolder extends RecyclerView.ViewHolder {

    public TextView topText;
    public TextView text;
    public ImageView attachmentImage;
    public ImageView sentCheck;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and the cast throws
     * ClassCastException if the view found has a different class.
     */
    public ConversationViewHolder(View itemView) {
        super(itemView);

        topText = (TextView) itemView
                .findViewById(R.id.txt_conversation_top_text);
        text = (TextView) itemView
                .findViewById(R.id.txt_conversation_text);
        attachmentImage = (ImageView) itemView
                .findViewById(R.id.img_conversation_attachment_image);
        sentCheck = (ImageView) itemView
                .findViewById(R.id.img_msg_sent_check);
    }

}
