/*
 * Draws the program guide: one row per channel, with the channel logo on a background in its
 * bouquet colour and a strip of program cells sized by how much of each program remains. Row data
 * comes from two parallel collections read at the same position: the channels list and a map keyed
 * by row position. updatePrograms swaps both together before refreshing. Clicking a cell stores
 * the program id and opens ProgramActivity, or shows the offline dialog. The context must be a
 * LandingActivity, whose cacheDurationMillis scales the cells.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.model.EPGChannels;
import com.bralalia.android.mobile.model.EPGRequiredProgram;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Keys are row positions: getCount uses the map's size and bindView looks up each row by
     * position. The keys must therefore run from 0 to size-1 and match the order of the channels
     * list.
     */
    private HashMap<Integer,ArrayList<EPGRequiredProgram>> programsByChannel;
    private ArrayList<EPGChannels> channels;
    private Context context;
    public ProgramAdapter(Context context,  HashMap<Integer,ArrayList<EPGRequiredProgram>> programsByChannel, ArrayList<EPGChannels> channels)
    {
        this.context = context;
        this.programsByChannel = programsByChannel;
        this.channels = channels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    private void bindView(RowHolder holder, final int position) {
        // The colour code is stored without '#', so FF0000 becomes #FF0000; a code that
        // Color.parseColor rejects falls back to translucent black.
        if(channels.get(position).channel.channel_bouquet_color_code != null)
        {
            try{
                holder.logo.setBackgroundColor(Color.parseColor("#"+ channels.get(position).channel.channel_bouquet_color_code));
            }
            catch (IllegalArgumentException e)
            {
                holder.logo.setBackgroundColor(Color.parseColor( "#88000000"));
                e.printStackTrace();
            }

        } else {

            holder.logo.setBackgroundColor(Color.parseColor( "#88000000"));

        }
        if(channels.get(position).channel.logo_url!=null && !channels.get(position).channel.logo_url.isEmpty()) {
            // The placeholder and error drawables are chosen by the row's position.
            Picasso.with(context).load(channels.get(position).channel.logo_url).placeholder(DialogHelper.getBlurResource(position)).error(DialogHelper.getBlurResource(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.logo);
        } else {
            // A recycled row drops the logo of its earlier channel, shown or still loading.
            Picasso.with(context).cancelRequest(holder.logo);
            holder.logo.setImageResource(0);
        }
        // The wrapper of a recycled row still holds the previous channel's cells; without
        // clearing, cells would pile up across binds.
        holder.programsWrapper.removeAllViews();
        for(int i = 0; i< programsByChannel.get(position).size(); i++)
        {
            TextView programView = new TextView(context);
            programView.setBackgroundResource(R.drawable.epg_program_background);
            programView.setText(Html.fromHtml(programsByChannel.get(position).get(i).getName()));
            programView.setMaxLines(1);
            programView.setPadding(5,0,5,0);
            programView.setGravity(Gravity.CENTER);
            programView.setTextColor(Color.parseColor("#666666"));
            programView.setTextSize(12);
            // A final copy of the loop index lets the click listener know which cell it belongs
            // to.
            final int programIndex = i;
            programView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);

                    // The id is read from the field when the click happens, so after
                    // updatePrograms a cell still on screen resolves against the new map.
                    UserPreferences.getInstance(context).setProgramId(programsByChannel.get(position).get(programIndex).getId());
                    if (!DialogHelper.isOffline(context)) {
                        Intent intent = new Intent(context, ProgramActivity.class);
                        context.startActivity(intent);

                    } else {
                        DialogHelper.showInternetDialog(context);
                    }
                }
            });
            // Cells have zero width and share the row by weight, which is the remaining duration
            // over the activity's cacheDurationMillis. For example, 1800000 against 7200000 gives
            // 0.25, a quarter of the strip. A context that is not a LandingActivity makes the cast
            // throw.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) programsByChannel.get(position).get(i).getRemainingDuration()/((LandingActivity) context).cacheDurationMillis);
            // The 10 px left margin separates neighbouring cells.
            params.setMargins(10,0,0,0);
            programView.setLayoutParams(params);
            holder.programsWrapper.addView(programView);
        }
    }

    public void updatePrograms( HashMap<Integer,ArrayList<EPGRequiredProgram>> programsByChannel, ArrayList<EPGChannels> channels)
    {
        this.programsByChannel = programsByChannel;
        this.channels = channels;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return  programsByChannel.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are built from the two collections directly, so no item object or id is offered.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RowHolder holder;
        if (view == null) {
            holder = new RowHolder();
            view = inflater.inflate(R.layout.epg_row_item,null);
            holder.programsWrapper = (LinearLayout) view.findViewById(R.id.lyt_epg_programs_wrapper);
            holder.logo = (ImageView) view.findViewById(R.id.img_epg_channel_logo);
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }
        bindView(holder, position);
        return view;
    }
    /**
     * Caches the program strip and logo views of one row, kept as the row's tag.
     */
    private class RowHolder {
        LinearLayout programsWrapper;
        ImageView logo;
    }
}
