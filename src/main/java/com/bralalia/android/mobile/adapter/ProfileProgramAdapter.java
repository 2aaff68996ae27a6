/*
 * Binds program cards in a RecyclerView. Each card shows a program's thumbnail, name, start date,
 * conversation and view counts, and up to three avatars of friends watching it. onCreateViewHolder
 * always inflates one card layout as a ProgramCardViewHolder, and onBindViewHolder passes it to
 * bindViewHolder, which loads every image through one Picasso instance. Rows with no thumbnail, or
 * whose load fails, get a blurred drawable chosen by position, and a gradient overlay cycles
 * through five colours by position.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.PanelProgramsFriends;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.ProgramCardViewHolder;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfileProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<PanelProgramsFriends> programs;
	private Picasso imageLoader;
	/**
	 * Created once and reused for every bind instead of once per row.
	 */
	private SimpleDateFormat serverDateFormat, displayDateFormat;
	private RoundedCornersTransformation thumbnailTransform;
	
	public ProfileProgramAdapter(Context context, ArrayList<PanelProgramsFriends> programs) {
		this.programs = programs;
		imageLoader = Picasso.with(context);
		serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		displayDateFormat = new SimpleDateFormat("dd MMM");
		thumbnailTransform = new RoundedCornersTransformation(70, 0);
	}
	/**
	 * Null and the epoch value 1970-01-01 00:00:00 both give an empty string. Other values are
	 * parsed as server timestamps and reformatted as a two-digit day plus a short month name, with
	 * the time dropped, then uppercased. A value that fails to parse is printed and also gives an
	 * empty string, since result stays empty.
	 */
	private String formatDate(String rawDate)
	{
		String result = "";
		if(rawDate!=null && !rawDate.equals("1970-01-01 00:00:00"))
		{
			try {
				Date date = serverDateFormat.parse(rawDate);
				result = displayDateFormat.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = result.toUpperCase();
		}
		
		return result;
	}
	private void bindViewHolder(ProgramCardViewHolder holder, int position)
	{
		// Every field, visibility included, is set on each bind, because RecyclerView reuses
		// holders and a reused card would otherwise keep the previous program's state.
		holder.imageOverlay.setBackgroundResource(getGradientResource(position));
		if(programs.get(position).getProgram().getThumbnail()!=null && !programs.get(position).getProgram().getThumbnail().isEmpty())
		{
			imageLoader.load(programs.get(position).getProgram().getThumbnail())
				.error(DialogHelper.getBlurResource(position)).fit()
				.centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
		}
		else
		{
			imageLoader.load(DialogHelper.getBlurResource(position))
			.fit().centerCrop()
			.into(holder.programImage);
		}
		// Html.fromHtml with a mode flag exists from API 24 (N); older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    holder.programName.setText(Html.fromHtml(programs.get(position).getProgram().getName(), Html.FROM_HTML_MODE_LEGACY));
		} else {
		      //noinspection deprecation
		    holder.programName.setText(Html.fromHtml(programs.get(position).getProgram().getName()));
		}
		holder.time.setText(formatDate(programs.get(position).getProgram().getStart_time()));
		holder.commentsCount.setText(programs.get(position).getProgram().getNbr_conversations());
		holder.viewsCount.setText(programs.get(position).getProgram().getNbr_views());
		
		// Avatars are nested by friend count: 0 hides all three, 1 shows friendImage0 only, 2
		// shows the first two, and 3 or more show three and ignore the rest. Each branch sets
		// unused slots to GONE for reused holders.
		if(programs.get(position).getFriendswatching()!=null && programs.get(position).getFriendswatching().size()>0)
		{
			holder.friendImage0.setVisibility(View.VISIBLE);
			imageLoader.load(((FacebookFriend) programs.get(position).getFriendswatching().get(0)).getProfile_pic_url())
				.transform(thumbnailTransform).error(DialogHelper.getBlurResource(position))
				.placeholder(DialogHelper.getBlurResource(position)).fit()
				.centerCrop().config(Bitmap.Config.RGB_565).into(holder.friendImage0);
			
			if(programs.get(position).getFriendswatching().size()>1)
			{
				holder.friendImage1.setVisibility(View.VISIBLE);
				imageLoader.load(((FacebookFriend) programs.get(position).getFriendswatching().get(1)).getProfile_pic_url())
					.transform(thumbnailTransform).error(DialogHelper.getBlurResource(position))
					.placeholder(DialogHelper.getBlurResource(position)).fit()
					.centerCrop().config(Bitmap.Config.RGB_565).into(holder.friendImage1);
				
				if(programs.get(position).getFriendswatching().size()>2)
				{
					holder.friendImage2.setVisibility(View.VISIBLE);
					imageLoader.load(((FacebookFriend) programs.get(position).getFriendswatching().get(2)).getProfile_pic_url())
						.transform(thumbnailTransform).error(DialogHelper.getBlurResource(position))
						.placeholder(DialogHelper.getBlurResource(position)).fit()
						.centerCrop().config(Bitmap.Config.RGB_565).into(holder.friendImage2);
				}
				else
					holder.friendImage2.setVisibility(View.GONE);
			}
			else
			{
				holder.friendImage1.setVisibility(View.GONE);
				holder.friendImage2.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.friendImage0.setVisibility(View.GONE);
			holder.friendImage1.setVisibility(View.GONE);
			holder.friendImage2.setVisibility(View.GONE);
		}
	}
	/**
	 * Picks an overlay by position mod 5: 0 black, 1 red, 2 blue, 3 green, 4 yellow. For example,
	 * position 7 gives 2 and a blue gradient.
	 */
	private int getGradientResource(int position)
	{
		int res = R.drawable.alpha_gradient_top_to_bottom_black;
		switch (position%5) {
		case 1:
			res = R.drawable.alpha_gradient_top_to_bottom_red;
			break;
		case 2:
			res = R.drawable.alpha_gradient_top_to_bottom_blue;
			break;
		case 3:
			res = R.drawable.alpha_gradient_top_to_bottom_green;
			break;
		case 4:
			res = R.drawable.alpha_gradient_top_to_bottom_yellow;
			break;

		default:
			break;
		}
		return res;
	}
	@Override
	public int getItemCount() {
		
		// A null list counts as empty.
		return programs==null ? 0 : programs.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ProgramCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_profile_program_list_type_0, parent, false));
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		// The cast holds because onCreateViewHolder only creates ProgramCardViewHolder.
		bindViewHolder((ProgramCardViewHolder)holder, position);
		
	}

}
