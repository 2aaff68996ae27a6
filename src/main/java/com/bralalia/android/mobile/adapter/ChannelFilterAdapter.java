/*
 * Backs an expandable channel menu with three levels: each Channel in the list is a group, its
 * sub-channels are child rows, and a child's own sub-channels are added as inline rows inside that
 * child's view rather than as list items. Groups named exactly "OPTIONS" show their children as
 * option rows with fixed icons, while every other group shows channel rows with a logo, colour
 * badge and arrow. The selected channel is read from and written to the hosting LandingActivity's
 * sessionManager on every bind and leaf tap, while selectedGroup and selectedChild only track
 * which child to collapse on the next tap. Whether a child's inline rows are shown is stored on
 * the Channel itself through viewExpanded, so a rebind after notifyDataSetChanged restores them.
 * The context is cast to LandingActivity while binding, so any other Context fails with a
 * ClassCastException.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelFilterAdapter extends BaseExpandableListAdapter {

	/**
	 * Group list read by position on every bind; it is replaced as a whole by setChannels, and a
	 * group whose getSubChannels is null counts as having no children.
	 */
	private ArrayList<Channel> channels;
	private LayoutInflater inflater;
	Context context;
	private Picasso imageLoader;
	private Typeface typeface;
	/**
	 * Child picked by the last row tap in this adapter, -1 before any tap and after setChannels; it
	 * lives apart from the selection kept in the activity's session manager.
	 */
	private int selectedGroup = -1, selectedChild = -1;

	public ChannelFilterAdapter(Context context, ArrayList<Channel> channels) {
		this.context = context;
		this.channels = channels;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Picasso and the typeface are created once here and shared by every row, so binds never
		// reload the font asset.
		imageLoader = Picasso.with(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/nexa_bold.otf");
	}

	/**
	 * Rows are bound straight from channels by position, so no child object is handed to the list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A non-null convertView comes from a child of the same type, because getChildType and
		// getChildTypeCount tell the list to recycle the two layouts apart, so the holder cast
		// below matches the layout.
		View row = convertView;

		// Type 0 is a channel row with logo, arrow and inline container; type 1 is a plain option
		// row.
		if (getChildType(groupPosition, childPosition) == 0) {
			// BIND CHANNEL VIEW
			ChildViewHolder holder;
			if (row == null) {
				row = this.inflater.inflate(R.layout.program_filter_row_item,
						null);

				holder = new ChildViewHolder();
				holder.row = (RelativeLayout) row
						.findViewById(R.id.lyt_program_filter_row_item);
				holder.icon = (ImageView) row
						.findViewById(R.id.img_lounge_channel_filter_icon);
				holder.title = (TextView) row
						.findViewById(R.id.txt_lounge_channel_filter_name);
				holder.arrow = (ImageView) row
						.findViewById(R.id.img_program_filter_header_state_icon);
				holder.subFilterContainer = (LinearLayout) row
						.findViewById(R.id.lyt_program_sub_filter_level_2);
				row.setTag(holder);
			} else {
				holder = (ChildViewHolder) row.getTag();
			}

			bindChildView(holder, groupPosition, childPosition);

		} else {
			// BIND OTHER CHANNEL OPTIONS
			OptionViewHolder holder;
			if (row == null) {
				row = this.inflater.inflate(
						R.layout.row_item_lounge_option_menu_other_child, null);

				holder = new OptionViewHolder();
				holder.title = (TextView) row
						.findViewById(R.id.txt_lounge_other_option_name);
				holder.icon = (ImageView) row
						.findViewById(R.id.img_lounge_other_option_icon);
				row.setTag(holder);
			} else {
				holder = (OptionViewHolder) row.getTag();
			}

			bindOptionView(holder, groupPosition, childPosition);

		}

		return row;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The type depends only on the group's name, compared case-sensitively, so every child of
		// an "OPTIONS" group is an option row and all other children are channel rows.
		if (this.channels.get(groupPosition).getName().equals("OPTIONS")) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getChildTypeCount() {
		// Must cover both values getChildType returns, 0 and 1; a third type would need this
		// raised.
		return 2;
	}

	/**
	 * Maps an option's display name to its icon by exact match; for example "Coupons" gives
	 * app_coupons_option, while "coupons" or any unknown name falls to the settings icon.
	 */
	private int getIconResource(String name) {
		int resource;
		int defaultResource = R.drawable.app_setting_option;

		switch (name) {
		case "App Settings":
			resource = R.drawable.app_setting_option;
			break;
		case "Coupons":
			resource = R.drawable.app_coupons_option;
			break;
		case "Feedback":
			resource = R.drawable.app_feedback_option;
			break;
		case "Terms & Condition":
			resource = R.drawable.app_terms_and_condition_option;
			break;
		case "Logout":
			resource = R.drawable.app_logout_option;
			break;
		default:
			resource = defaultResource;
		}

		return resource;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null sub-channel list gives zero children, so that group never shows child rows.
		if (this.channels.get(groupPosition).getSubChannels() != null) {
			return channels.get(groupPosition).getSubChannels().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return channels.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;

		GroupViewHolder holder;
		// All groups share one header layout, so a recycled header is fully restyled in
		// bindGroupView.
		if (row == null) {
			row = this.inflater.inflate(R.layout.row_item_lounge_option_header,
					null);

			holder = new GroupViewHolder();
			holder.icon = (ImageView) row
					.findViewById(R.id.img_lounge_channel_filter_header_icon);
			holder.title = (TextView) row
					.findViewById(R.id.txt_channel_filter_header);
			holder.arrow = (ImageView) row
					.findViewById(R.id.img_channel_filter_header_state_icon);
			row.setTag(holder);
		} else {
			holder = (GroupViewHolder) row.getTag();
		}

		bindGroupView(holder, groupPosition, isExpanded);

		return row;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void bindGroupView(GroupViewHolder holder, int groupPosition,
			boolean isExpanded) {
		// These three fixed header names are styled as plain section headers, with no icon and
		// light text; every other group is styled as a channel.
		if (channels.get(groupPosition).getName().equals("OPTIONS")
				|| channels.get(groupPosition).getName().equals("COUPONS")
				|| channels.get(groupPosition).getName()
						.equals("CHANGE LOCATION")) {
			// The icon's background is cast to GradientDrawable, so the layout must give it one;
			// the colour and image are reset so a recycled header does not keep a channel's badge.
			holder.icon.setVisibility(View.GONE);
			((GradientDrawable) holder.icon.getBackground()).setColor(Color
					.parseColor("#000000"));
			holder.icon.setImageResource(0);

			holder.title.setTextColor(Color.parseColor("#efefef"));
		} else {
			// Channel logos appear in headers only while this session setting is on.
			if (((LandingActivity) context).sessionManager
					.isShowChannelIconsInLeftMenu()) {
				// The colour code is stored without '#', so "ff8800" becomes "#ff8800"; a null
				// code gives a black badge.
				if (channels.get(groupPosition)
						.getChannel_bouquet_color_code() != null) {
					((GradientDrawable) holder.icon.getBackground())
							.setColor(Color.parseColor("#"
									+ channels.get(groupPosition)
											.getChannel_bouquet_color_code()));
				} else {
					((GradientDrawable) holder.icon.getBackground())
							.setColor(Color.parseColor("#000000"));
				}

				if (channels.get(groupPosition).getLogo_url() != null
						&& !channels.get(groupPosition).getLogo_url().isEmpty()) {
					// RGB_565 uses half the memory of ARGB_8888 per pixel but drops transparency,
					// which suits a logo drawn over its badge.
					imageLoader
							.load(channels.get(groupPosition)
									.getLogo_url()).fit()
							.centerCrop().config(Bitmap.Config.RGB_565).into(holder.icon);
				} else {
					// Clears any logo left over from the row's earlier use, or still loading for it.
					imageLoader.cancelRequest(holder.icon);
					holder.icon.setImageResource(0);
				}

				holder.icon.setVisibility(View.VISIBLE);
			} else {
				// The image is cleared as well as hidden so a recycled row cannot show a stale
				// logo if the setting is turned back on.
				holder.icon.setVisibility(View.GONE);
				holder.icon.setImageResource(0);
			}

			holder.title.setTextColor(Color.parseColor("#edc544"));
		}

		holder.title.setTypeface(typeface);
		// The title is set on every bind because header views are recycled across groups.
		holder.title.setText(channels.get(groupPosition).getName());

		// coloured arrows when setting 2001 is enabled, grey ones otherwise
		if (channels.get(groupPosition).getSubChannels() != null
				&& !channels.get(groupPosition).getSubChannels().isEmpty()) {
			if (isExpanded) {
				if (((LandingActivity) context).appSettingsHelper
						.isFeatureEnabled(2001)) {
					holder.arrow
							.setImageResource(R.drawable.expanded_list_icon);
				} else {
					holder.arrow
							.setImageResource(R.drawable.expanded_list_icon_grey);
				}
			} else {
				if (((LandingActivity) context).appSettingsHelper
						.isFeatureEnabled(2001)) {
					holder.arrow
							.setImageResource(R.drawable.collapsed_list_icon);
				} else {
					holder.arrow
							.setImageResource(R.drawable.collapsed_list_icon_grey);
				}
			}
		} else {
			if (((LandingActivity) context).appSettingsHelper
					.isFeatureEnabled(2001)) {
				holder.arrow.setImageResource(R.drawable.arrow_list_row_icon);
			} else {
				holder.arrow
						.setImageResource(R.drawable.arrow_list_row_icon_grey);
			}
		}
	}

	/**
	 * Binds logo, badge colour, selection highlight, inline rows, title, click listener and arrow
	 * in that order; the group's sub-channel list is non-null here because getChildrenCount is
	 * zero otherwise.
	 */
	private void bindChildView(final ChildViewHolder holder,
			final int groupPosition, final int childPosition) {
		if (channels.get(groupPosition).getSubChannels().get(childPosition)
				.getLogo_url() != null
				&& !channels.get(groupPosition).getSubChannels()
						.get(childPosition).getLogo_url().isEmpty()) {
			imageLoader
					.load(channels.get(groupPosition).getSubChannels()
							.get(childPosition).getLogo_url()).fit()
					.centerCrop().config(Bitmap.Config.RGB_565).into(holder.icon);
		} else {
			imageLoader.cancelRequest(holder.icon);
			holder.icon.setImageResource(0);
		}

		// If a colour code fails to parse, the row is shown unselected and the highlight and
		// inline-row steps below are skipped for this bind.
		try {
			if (channels.get(groupPosition).getSubChannels().get(childPosition)
					.getChannel_bouquet_color_code() != null) {
				((GradientDrawable) holder.icon.getBackground())
						.setColor(Color.parseColor("#"
								+ channels
										.get(groupPosition)
										.getSubChannels()
										.get(childPosition)
										.getChannel_bouquet_color_code()));
			} else {
				((GradientDrawable) holder.icon.getBackground())
						.setColor(Color.parseColor("#000000"));
			}

			// The row counts as selected when the session's level 0 and level 1 positions equal
			// this group and child.
			if (groupPosition == ((LandingActivity) context).sessionManager
					.getSelectedChannelLevel0Position()
					&& childPosition == ((LandingActivity) context).sessionManager
							.getSelectedChannelLevel1Position()) {
				// Colours are #AARRGGBB, so "#11ffffff" is a faint white overlay and "#00ffffff"
				// below is fully transparent.
				holder.row.setBackgroundColor((Color.parseColor("#11ffffff")));
				// Clearing first stops expandChildren from adding the same rows twice when this
				// row is bound again, and a selected leaf from keeping another channel's rows.
				holder.subFilterContainer.removeAllViews();

				// A selected child with its own sub-channels is always shown expanded on bind,
				// whatever its stored flag.
				if (this.channels.get(groupPosition).getSubChannels()
						.get(childPosition).getSubChannels() != null
						&& !channels.get(groupPosition).getSubChannels()
								.get(childPosition).getSubChannels().isEmpty()) {
					holder.arrow
							.setImageResource(R.drawable.collapsed_list_icon);
					// set viewExpanded
					channels.get(groupPosition).getSubChannels()
							.get(childPosition).setViewExpanded(true);
					expandChildren(holder, groupPosition, childPosition);
				}
			} else {
				// Unselected rows are cleared first because expandChildren only appends.
				holder.row.setBackgroundColor(Color.parseColor("#00ffffff"));
				holder.subFilterContainer.removeAllViews();
				// A row expanded by a tap is refilled, so its rows match its viewExpanded flag.
				if (channels.get(groupPosition).getSubChannels().get(childPosition)
						.isViewExpanded()) {
					expandChildren(holder, groupPosition, childPosition);
				}
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			holder.row.setBackgroundColor(Color.parseColor("#00ffffff"));
		}

		holder.title.setTypeface(typeface);
		holder.title.setText(channels.get(groupPosition).getSubChannels()
				.get(childPosition).getName());

		// A new listener is set on every bind so it captures this bind's positions; a recycled row
		// never acts for the item it showed before.
		holder.row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old selection is collapsed when the tap is on any other child.
				if (selectedGroup != -1 && selectedChild != -1) {
					if (selectedGroup != groupPosition
							|| selectedChild != childPosition) {
						channels.get(selectedGroup).getSubChannels()
								.get(selectedChild).setViewExpanded(false);
						notifyDataSetChanged();
					}
				}
				selectedGroup = groupPosition;
				selectedChild = childPosition;

				// A child with sub-channels only toggles its inline rows on tap; a child without
				// them is selected as the channel.
				if (channels.get(groupPosition).getSubChannels()
						.get(childPosition).getSubChannels() != null
						&& !channels.get(groupPosition).getSubChannels()
								.get(childPosition).getSubChannels().isEmpty()) {
					if (channels.get(groupPosition).getSubChannels()
							.get(childPosition).isViewExpanded()) {
						// Collapsing removes the inline rows and clears the flag, so the next bind
						// does not refill them.
						holder.subFilterContainer.removeAllViews();
						holder.arrow
								.setImageResource(R.drawable.collapsed_list_icon);
						// set viewExpanded
						channels.get(groupPosition).getSubChannels()
								.get(childPosition).setViewExpanded(false);
					} else {
						// The container was cleared on the last bind whenever the flag was false,
						// so this appends to an empty container.
						expandChildren(holder, groupPosition, childPosition);
					}
				} else {
					((LandingActivity) context).sessionManager
							.setSelectedChannelLevel0Position(groupPosition);
					((LandingActivity) context).sessionManager
							.setSelectedChannelLevel1Position(childPosition);
					((LandingActivity) context).sessionManager
							.setSelectedChannelLevel2Position(-1);

					((LandingActivity) context).setParentChannelSelected(true);
					((LandingActivity) context).reloadLounge(false);
				}
			}
		});

		// The arrow is set last so it reflects the viewExpanded value left by the steps above:
		// expanded, collapsed, or a plain arrow for a leaf.
		if (this.channels.get(groupPosition).getSubChannels().get(childPosition)
				.getSubChannels() != null
				&& !channels.get(groupPosition).getSubChannels()
						.get(childPosition).getSubChannels().isEmpty()) {
			if (this.channels.get(groupPosition).getSubChannels()
					.get(childPosition).isViewExpanded()) {
				holder.arrow.setImageResource(R.drawable.expanded_list_icon);
			} else {
				holder.arrow.setImageResource(R.drawable.collapsed_list_icon);
			}
		} else {
			holder.arrow.setImageResource(R.drawable.arrow_list_row_icon);
		}

	}

	/**
	 * Option rows show only a name and an icon looked up from that same name.
	 */
	private void bindOptionView(OptionViewHolder holder, int groupPosition,
			int childPosition) {
		holder.title.setText(channels.get(groupPosition).getSubChannels()
				.get(childPosition).getName());
		holder.icon.setImageResource(getIconResource(channels.get(groupPosition)
				.getSubChannels().get(childPosition).getName()));
	}

	/**
	 * The tap selection of this adapter is reset; the one in the session is not, so it may point
	 * at another channel in the new list.
	 */
	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
		// Both fields are reset so the next tap does not try to collapse a child by positions from
		// the old list.
		selectedGroup = selectedChild = -1;
		notifyDataSetChanged();
	}

	/**
	 * Appends one inline row per sub-channel of the given child, then a white divider, and marks
	 * the child expanded; it never clears the container, so callers must do that first. With three
	 * sub-channels, four views are added.
	 */
	private void expandChildren(final ChildViewHolder holder,
			final int groupPosition, final int childPosition) {
		View view;

		for (int i = 0; i < channels.get(groupPosition).getSubChannels()
				.get(childPosition).getSubChannels().size(); i++) {

			view = inflater.inflate(R.layout.program_sub_filter_row_item, null);
			// The index is stored as the tag and read back as an Integer in the click listener
			// below.
			view.setTag(i);
			((ImageView) view.findViewById(R.id.img_lounge_channel_sub_filter_icon))
					.setImageResource(R.drawable.arrow_icon_hand);
			TextView name = ((TextView) view
					.findViewById(R.id.txt_lounge_channel_sub_filter_name));

			try {
				// An inline row is highlighted only when all three session positions point at it.
				if (groupPosition == ((LandingActivity) context).sessionManager
						.getSelectedChannelLevel0Position()
						&& childPosition == ((LandingActivity) context).sessionManager
								.getSelectedChannelLevel1Position()
						&& i == ((LandingActivity) context).sessionManager
								.getSelectedChannelLevel2Position()) {
					if (channels
							.get(groupPosition)
							.getSubChannels()
							.get(childPosition)
							.getSubChannels()
							.get(i)
							.getLounge_channel_title_text_color() != null) {
						view.setBackgroundColor((Color.parseColor("#11ffffff")));
					} else {
						view.setBackgroundColor(Color.parseColor("#11ffffff"));
					}
				} else {
					view.setBackgroundColor(Color.parseColor("#00ffffff"));
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				view.setBackgroundColor(Color.parseColor("#00ffffff"));
			}

			name.setText(channels.get(groupPosition).getSubChannels()
					.get(childPosition).getSubChannels().get(i).getName());

			holder.subFilterContainer.addView(view);
			// Choosing an inline row stores all three levels and calls
			// setParentChannelSelected(false), unlike a leaf child, which passes true.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((LandingActivity) context).sessionManager
							.setSelectedChannelLevel0Position(groupPosition);
					((LandingActivity) context).sessionManager
							.setSelectedChannelLevel1Position(childPosition);
					((LandingActivity) context).sessionManager
							.setSelectedChannelLevel2Position((Integer) v.getTag());

					((LandingActivity) context).setParentChannelSelected(false);
					((LandingActivity) context).reloadLounge(false);
				}
			});
		}

		// setMinimumHeight takes pixels, so the divider's height depends on screen density.
		view = new View(context);
		view.setMinimumHeight(10);
		view.setBackgroundColor(Color.WHITE);
		holder.subFilterContainer.addView(view);
		holder.arrow.setImageResource(R.drawable.expanded_list_icon);

		// set viewExpanded

		channels.get(groupPosition).getSubChannels().get(childPosition)
				.setViewExpanded(true);
	}

	private class GroupViewHolder {
		ImageView icon;
		TextView title;
		ImageView arrow;
	}

	/**
	 * The row field receives the click listener and the selection background; subFilterContainer
	 * holds the inline rows.
	 */
	private class ChildViewHolder {
		RelativeLayout row;
		ImageView icon;
		TextView title;
		ImageView arrow;
		LinearLayout subFilterContainer;
	}

	private class OptionViewHolder {
		ImageView icon;
		TextView title;
	}

}
