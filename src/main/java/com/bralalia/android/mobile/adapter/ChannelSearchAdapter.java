/*
 * Lists programs whose names contain a typed query, searched across all channels' schedules, and
 * opens the chosen program. The filter scans each channel and its programs on a background thread
 * and copies each match into an EPGSearchPrograms with its channel's logo. publishResults then
 * refills the shared static list that backs the adapter. getView reuses rows through a holder, and
 * bindView fills the logo, title and time range and sets a click that stores the program id and
 * starts ProgramActivity unless offline.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.model.EPGChannels;
import com.bralalia.android.mobile.model.EPGPrograms;
import com.bralalia.android.mobile.model.EPGSearchPrograms;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ChannelSearchAdapter extends ArrayAdapter<EPGSearchPrograms> implements Filterable {

    LayoutInflater inflater;
    private ArrayList<EPGChannels> channels;
    private Context context;
    /**
     * This static list is passed to the ArrayAdapter and is shared by every instance; filtering
     * builds a new list off the UI thread, and publishResults refills this one from it on the UI
     * thread.
     */
    private static ArrayList<EPGSearchPrograms> searchResults = new ArrayList<>();

    /**
     * The base adapter is given the static list, so its default methods and this class's own reads
     * see the same list the filter refills. channels is kept by reference and read again on every
     * filter pass.
     */
    public ChannelSearchAdapter(Context context, int resource, ArrayList<EPGChannels> channels) {
        super(context, resource, searchResults);
        this.context = context;
        this.channels = channels;
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public int getCount() {
        // Counts the static list directly, so the size follows the last published filter result.
        return searchResults.size();
    }

    Filter filter = new Filter() {
        protected Filter.FilterResults performFiltering(CharSequence search) {

            FilterResults results = new Filter.FilterResults();
            // The list starts empty, so an empty or null query leaves no results.
            ArrayList<EPGSearchPrograms> found = new ArrayList<>();

            if (search == null || search.length() == 0) {
                results.values = found;
                results.count = found.size();
            } else {

                // Matches are gathered in channel order, then in each channel's program order.
                for (int i = 0; i < channels.size(); i++) {

                    EPGChannels epgChannel = channels.get(i);

                    for (int j = 0; j < epgChannel.programs.size(); j++) {

                        EPGPrograms epgPrograms = epgChannel.programs.get(j);

                        // Both sides are lowercased with the default locale, so a query of NEWS
                        // matches a program named Evening News.
                        if (epgPrograms.name.toLowerCase(Locale.getDefault()).contains(search.toString().toLowerCase(Locale.getDefault()))) {

                            EPGSearchPrograms searchProgram = new EPGSearchPrograms();
                            searchProgram.setName(epgPrograms.name);
                            searchProgram.setProgram_id(epgPrograms.id);
                            // Each match carries its channel's logo_url as the row image.
                            searchProgram.setChannel_logo(epgChannel.channel.logo_url);
                            searchProgram.setStart_time(epgPrograms.start_time);
                            searchProgram.setEnd_time(epgPrograms.end_time);
                            found.add(searchProgram);
                        }
                    }
                }
                results.values = found;
                results.count = found.size();
            }
            return results;


        }

        protected void publishResults(CharSequence search, Filter.FilterResults results) {
            // The shared list takes the new results here, on the UI thread. With no matches the
            // list is invalidated.
            searchResults.clear();
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                // results.values is the list built in performFiltering, and it is copied element
                // by element into the shared list.
                searchResults.addAll((ArrayList) results.values);
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {

        ResultHolder holder;
        if (vi == null) {
            holder = new ResultHolder();
            vi = inflater.inflate(R.layout.epg_search_result_row_item, parent, false);
            holder.thumbnail = (ImageView) vi.findViewById(R.id.searchthumb);
            holder.title = (TextView) vi.findViewById(R.id.searchtitle);
            holder.time = (TextView) vi.findViewById(R.id.time);
            holder.wrapper = (RelativeLayout) vi.findViewById(R.id.search_wrapper);
            vi.setTag(holder);
        } else {
            holder = (ResultHolder) vi.getTag();
        }

        bindView(holder, position);
        return vi;
    }

    private void bindView(ResultHolder holder, final int position) {
        // position indexes the static list, which is the list getCount reports.
        final EPGSearchPrograms program = searchResults.get(position);
        // Logos load at the row's fitted size, center-cropped, with the same blur drawable shown
        // while loading and on failure.
        Picasso.with(context).load(program.getChannel_logo()).placeholder(R.drawable.blur_0).error(R.drawable.blur_0).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.thumbnail);
        holder.title.setText(Html.fromHtml(program.getName()));
        // Each time must contain a space, and only its second space-separated token is shown. For
        // example, a start of 'Mon 20:00' and an end of 'Mon 21:00' read '20:00 to 21:00'. A value
        // with no space has no index 1 and throws.
        holder.time.setText(program.getStart_time().split(" ")[1] + " to " + program.getEnd_time().split(" ")[1]);
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // program.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.playSoundEffect(SoundEffectConstants.CLICK);
                // The intent carries no extras, so the chosen program reaches the next screen only
                // through this stored id, which is saved even when offline.
                UserPreferences.getInstance(context).setProgramId(program.getProgram_id());
                if (!DialogHelper.isOffline(context)) {
                    Intent intent = new Intent(context, ProgramActivity.class);
                    context.startActivity(intent);
                } else {
                    DialogHelper.showInternetDialog(context);
                }
            }
        });
    }

    /**
     * Caches a row's child views, stored as the row's tag so recycled rows skip the lookups.
     */
    private class ResultHolder {
        ImageView thumbnail;
        TextView title;
        TextView time;
        RelativeLayout wrapper;
    }
}
