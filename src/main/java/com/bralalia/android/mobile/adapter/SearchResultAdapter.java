/*
 * Feeds a ListView with program search results from a list of Program objects, showing each
 * program's thumbnail, HTML-decoded name, and view and conversation counts. getView inflates a row
 * only when no recycled view is given, caches its widgets in a ViewHolder stored as the view's
 * tag, and bindView fills them for the position.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Program> programs;
	
	public SearchResultAdapter(Context ctx, List<Program> data) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context=ctx;
        programs = data;
    }
	
	private class ViewHolder {
		
		ImageView image;
		TextView title, viewsCount, conversationsCount;
		
	}
	private void bindView(ViewHolder holder, int position)
	{
		// With no thumbnail URL, a blurred drawable chosen by position is loaded instead; with
		// one, the same drawable is both placeholder and error image.
		if(programs.get(position).getThumbnail()!=null && !programs.get(position).getThumbnail().isEmpty())
		{
			Picasso.with(context).load(programs.get(position).getThumbnail())
			.placeholder(DialogHelper.getBlurResource(position)).error(DialogHelper.getBlurResource(position)).fit()
			.centerCrop().config(Bitmap.Config.RGB_565).into(holder.image);
		}
		else
		{
			Picasso.with(context).load(DialogHelper.getBlurResource(position))
			.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.image);
		}
		holder.title.setText(Html.fromHtml(programs.get(position).getName()));
		holder.viewsCount.setText(programs.get(position).getNbr_views());
		holder.conversationsCount.setText(programs.get(position).getNbr_conversations());
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return programs==null ? 0 : programs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and id 0 for every position, so callers cannot get a Program back through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

        // A null convertView means a fresh row whose views are looked up once and kept in the tag.
        // A recycled row reuses its tagged holder, and bindView overwrites every field.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_row_item, null);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.img_search_result_program_image);
            holder.title = (TextView) convertView.findViewById(R.id.txt_search_result_program_name);
            holder.viewsCount = (TextView) convertView.findViewById(R.id.txt_lounge_views_count_half_height_bottom);
            holder.conversationsCount = (TextView) convertView.findViewById(R.id.txt_lounge_conversation_count_half_height_bottom);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        bindView(holder, position);

		return convertView;
	}

}
