/*
 * Holds the picture and name views of one cell in the profile friends grid, found once per
 * inflated row so that binding each position only has to set their contents.
 */
package com.bralalia.android.mobile.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.thailand_tango.mobile.R;

class  FriendViewHolder extends RecyclerView.ViewHolder {
    final UserProfileActivity activity;
    ImageView userImage;
    TextView userName;

    public FriendViewHolder(UserProfileActivity activity, View v) {
        super(v);
        this.activity = activity;
        userImage = (ImageView) v.findViewById(R.id.user_image);
        userName = (TextView) v.findViewById(R.id.user_name);
    }
}
