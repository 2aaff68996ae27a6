/*
 * Feeds a RecyclerView with chat messages, choosing the own-message or other-party layout for each
 * item by is_mine, both wrapped in ConversationViewHolder. Binding builds a "name | time" header,
 * renders the message text as HTML after unescaping Java-style escape sequences, and shows an
 * attachment as a thumbnail or image. Tapping a video thumbnail sends its URL to another app as
 * video/mp4, while tapping an image asks the hosting ProgramActivity to zoom it, so image taps
 * need that activity as the context. setConversations swaps the whole list and redraws every row.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.ConversationViewHolder;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<Conversation> conversations;
  private Context context;
  private AppPreferences userSession;
  /**
   * Both formatters are shared across binds on the UI thread; SimpleDateFormat keeps internal
   * state, so they must not be used from other threads.
   */
  private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
      displayFormat = new SimpleDateFormat("dd MMM, HH:mm a");
  Picasso imageLoader;
  RoundedCornersTransformation imageTransform;

  public ConversationAdapter(Context context, List<Conversation> conversations) {
    this.context = context;
    this.conversations = conversations;
    userSession = AppPreferences.getInstance(context);

    // Only parsing uses UTC; displayFormat keeps the device's zone, so stored UTC times are shown
    // as local times.
    parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    imageLoader = Picasso.with(context);
    // One transformation instance is shared by every attachment load.
    imageTransform = new RoundedCornersTransformation(15, 0);
  }

  @Override
  public int getItemCount() {
    // A null list is treated as empty, so the RecyclerView can be created before data arrives.
    return (null == conversations ? 0 : conversations.size());
  }

  @Override
  public int getItemViewType(int position) {
    // 0 selects the own-message layout and 1 the other-party layout in onCreateViewHolder.
    return (conversations.get(position).is_mine()) ? 0 : 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    switch (viewType) {
      case 0:
        holder = new ConversationViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_item_my_chat, parent, false));
        break;
      case 1:
        holder = new ConversationViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_item_friend_chat, parent, false));
        break;
      // getItemViewType returns only 0 or 1, so this branch only guards against other values with
      // the other-party layout.
      default:
        holder = new ConversationViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_item_friend_chat, parent, false));
        break;
    }

    return holder;
  }

  /**
   * Returns "" for null, for the zero-epoch value, and when parsing fails, because time stays
   * empty; otherwise the result is upper-cased, so the month abbreviation and AM/PM appear in
   * capitals.
   */
  String formatDate(String createdOn) {
    String time = "";

    if (createdOn != null && !createdOn.equals("1970-01-01 00:00:00")) {
      try {
        Date date = parseFormat.parse(createdOn);

        time = displayFormat.format(date);
      } catch (Exception e) {
        e.printStackTrace();
      }

      time = time.toUpperCase();
    }

    return time;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Every holder made by onCreateViewHolder is a ConversationViewHolder, so this cast holds for
    // both view types.
    bindMessage((ConversationViewHolder) holder, position);
  }

  void bindMessage(final ConversationViewHolder holder, final int position) {
    holder.topText.setText(conversations.get(position).getName() + " | " + formatDate(conversations.get(position).getCreated()));

    // Text that is null or only whitespace hides the text view, so attachment-only messages show
    // no empty line.
    if (conversations.get(position).getText() != null && !conversations.get(position).getText().trim().isEmpty()) {
      holder.text.setVisibility(View.VISIBLE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        holder.text.setText(Html.fromHtml(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(conversations.get(position).getText()), Html.FROM_HTML_MODE_LEGACY));
      } else {
        holder.text.setText(Html.fromHtml(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(conversations.get(position).getText())));
      }
    } else {
      holder.text.setVisibility(View.GONE);
    }
    // Any non-empty MIME type marks an attachment; a type containing "video" shows its thumbnail,
    // and any other type loads the URL itself as an image.
    if (conversations.get(position).getMime_type() != null && !conversations.get(position).getMime_type().isEmpty()) {
      holder.attachmentImage.setVisibility(View.VISIBLE);

      if (conversations.get(position).getMime_type().contains("video")) {
        if (conversations.get(position).getThumbnail() != null && !conversations.get(position).getThumbnail().isEmpty()) {
          // The same resource, picked by position, serves as placeholder and error image, so a
          // failed load still fills the rounded frame.
          imageLoader.load(conversations.get(position).getThumbnail())
              .error(DialogHelper.getBlurResource(position))
              .placeholder(DialogHelper.getBlurResource(position))
              .fit()
              .centerCrop().transform(imageTransform)
              .config(Bitmap.Config.RGB_565)
              .into(holder.attachmentImage);

          // The listener reads the list at tap time by the position captured here, not the item
          // bound at that moment.
          holder.attachmentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              view.playSoundEffect(SoundEffectConstants.CLICK);
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(Uri.parse(conversations.get(position).getUrl()), "video/mp4");
              context.startActivity(intent);
            }
          });
        } else {
          // A video without a thumbnail hides the attachment view entirely rather than showing a
          // placeholder.
          holder.attachmentImage.setVisibility(View.GONE);
        }
      } else {
        if (conversations.get(position).getUrl() != null && !conversations.get(position).getUrl().isEmpty()) {
          imageLoader.load(conversations.get(position).getUrl())
              .error(DialogHelper.getBlurResource(position))
              .placeholder(DialogHelper.getBlurResource(position))
              .fit()
              .centerCrop().transform(imageTransform)
              .config(Bitmap.Config.RGB_565)
              .into(holder.attachmentImage);

          holder.attachmentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              view.playSoundEffect(SoundEffectConstants.CLICK);
              ((ProgramActivity) context).openZoomImage(conversations.get(position).getUrl());
            }
          });
        } else {
          holder.attachmentImage.setVisibility(View.GONE);
        }
      }
    } else {
      holder.attachmentImage.setVisibility(View.GONE);
    }

    // The tick is skipped when the holder has no sentCheck view; when present, it shows once the
    // message has a non-empty conversation id.
    if (holder.sentCheck != null) {
      if (conversations.get(position).getConversation_id() != null
          && !conversations.get(position).getConversation_id().isEmpty()) {
        holder.sentCheck.setVisibility(View.VISIBLE);
      } else {
        holder.sentCheck.setVisibility(View.GONE);
      }
    }
  }

  public void setConversations(List<Conversation> conversations) {
    this.conversations = conversations;
    // A full notifyDataSetChanged rebinds every visible row, so header times and attachments are
    // all redrawn.
    notifyDataSetChanged();
  }
}
