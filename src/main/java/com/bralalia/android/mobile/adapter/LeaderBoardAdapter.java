/*
 * Shows a ranked list of friends with avatar, name and score. For friends with a gamification
 * profile, it also shows two bars splitting their points between program games and ad games. The
 * row at position n is ranked n+1, so the order of the list passed in is the ranking. Rows reuse a
 * ScoreRowHolder kept in the view tag, and every bind resets what an earlier friend may have left
 * on a recycled row. Every row reports itself disabled, so items cannot be selected or clicked.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.mobile.model.Gamification;
import com.bralalia.android.mobile.model.LeaderBoardFriend;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardAdapter extends BaseAdapter {
	/**
	 * Holds one row's child views so getView can skip findViewById on reused rows.
	 */
	public static class ScoreRowHolder {
		public TextView name;
		public TextView score;
		public TextView rank;
		public ImageView avatar;
		public View programGameScoreGraph;
		public View adGameScoreGraph;
		public RelativeLayout itemLayout;
	}
	
	/** The context. */
	Context context;
	
	/** The friends. */
	List<LeaderBoardFriend> friends = new ArrayList<LeaderBoardFriend>();
	
	private LayoutInflater inflater = null;
	
	/**
	 * Instantiates a new scoreboard adapter.
	 * 
	 * @param friends
	 *            the friends
	 * @param context
	 *            the context
	 */
	public LeaderBoardAdapter(List<LeaderBoardFriend> friends, Context context) {
		this.context = context;
		this.friends = friends;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return friends == null ? 0 : friends.size();
	}
	
	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not follow a friend when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaderBoardFriend friend = (LeaderBoardFriend) getItem(position);
		
		ScoreRowHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scoreboard_list_item, null);
			holder = new ScoreRowHolder();
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.programGameScoreGraph = convertView.findViewById(R.id.program_game_score_graph);
			holder.adGameScoreGraph = convertView.findViewById(R.id.ad_game_score_graph);
			holder.avatar = (ImageView) convertView.findViewById(R.id.program_image);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lyt_scoreboard_row_items);
			convertView.setTag(holder);
		} else {
			holder = (ScoreRowHolder) convertView.getTag();
		}
		
		// The avatar comes from the Facebook Graph picture URL for the friend's fb id, rounded and
		// center-cropped; the placeholder and error images are chosen by position.
		Picasso.with(context).load("https://graph.facebook.com/"+friend.getFb_user_id()+"/picture").placeholder(DialogHelper.getCircularBlurResource(position)).error(DialogHelper.getCircularBlurResource(position)).transform(new RoundedCornersTransformation(70, 0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.avatar);



		// Example: position 0 shows 1.
		holder.rank.setText(String.valueOf(position + 1) + ".");

		if (friend.getName() != null)
		holder.name.setText(friend.getName().toUpperCase());
		else
		holder.name.setText("");
		
		// Even positions get light grey and odd ones white, giving striped rows.
		if (position % 2 == 0) {
			holder.itemLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
		} else {
			holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		if (friend.getGamificationprofile() == null) {
			holder.score.setText("score 0");
			String played_program_points = friend.getProgram_points();
			// A friend with no profile shows program_points, or Score 0 when that is null.
			holder.score.setText(played_program_points != null ? "Score " + played_program_points : "Score 0");
			// No profile, no graph: a recycled row hides the bars of its earlier friend.
			holder.programGameScoreGraph.setVisibility(View.GONE);
			holder.adGameScoreGraph.setVisibility(View.GONE);
		} else {
			
			Gamification profile = friend.getGamificationprofile();

			holder.score.setText("Total " + friend.getGamificationprofile().getTotal_points());
			holder.programGameScoreGraph.setVisibility(View.VISIBLE);
			holder.adGameScoreGraph.setVisibility(View.VISIBLE);
			
			// Both bars are reset to 100 before scaling, because a recycled row still holds the
			// width scaled for the earlier friend. Without this reset, the shares would compound
			// on each bind.
			holder.adGameScoreGraph.getLayoutParams().width = 100;
			holder.programGameScoreGraph.getLayoutParams().width = 100;
			
			// Both point values arrive as strings, and a null or non-numeric one makes parseInt
			// throw.
			double program_points = Integer.parseInt(profile.getPlayed_program_games_points());
			double ad_points = Integer.parseInt(profile.getPlayed_ad_games_points());
			double total_points = program_points+ad_points;
			
			// Example: 30 program points and 10 ad points give a total of 40, so 75 and 25
			// percent. When both are 0 the division is 0/0, the NaN casts to 0 and both bars get
			// width 0.
			long program_percentage = (long)((program_points / total_points) * 100);
			long ad_percentage = (long)((ad_points / total_points) * 100);
			 
			// Each graph width is its percentage share of the 100px base width
			ViewGroup.LayoutParams p_params = holder.programGameScoreGraph.getLayoutParams();
			double p_percent = Math.ceil(program_percentage);
			p_percent = ((p_percent==0) ? 0 : Math.ceil(program_percentage));
			double p_width = holder.programGameScoreGraph.getLayoutParams().width;
			double p_scaled = (p_percent * p_width);
			// With the 100 base width the result equals the percentage: 75 * 100 / 100 gives 75
			// pixels.
			p_params.width = (int)(p_scaled/100);
			
			ViewGroup.LayoutParams a_params = holder.adGameScoreGraph.getLayoutParams();
			double a_percent = Math.ceil(ad_percentage);
			a_percent = ((a_percent==0) ? 0 : Math.ceil(ad_percentage));
			double a_width = holder.adGameScoreGraph.getLayoutParams().width;
			double a_scaled = (a_percent * a_width);
			a_params.width = (int)(a_scaled/100);
			
		}
		
		return convertView;
	}
	
	/**
	 * Together with areAllItemsEnabled, this keeps every row from being clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
