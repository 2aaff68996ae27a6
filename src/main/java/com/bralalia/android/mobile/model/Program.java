package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * Program as the replies send it; fields are named after the JSON keys, times are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class Program {
	private String id;
	private String name;
	private String synopsis;
	private String thumbnail;
	private String start_time;
	private String end_time;
	private String channel;
	private String program_type;
	private String type;
	private String recorded_video;
	private String audio_link;
	private String document;
	private boolean allow_download;
	private boolean has_description;
	private int is_favorite;
	private int nbr_favs;
	private String nbr_views;
	private String nbr_conversations;
	private String is_live;
	private String location;
	private String posted_by;
	private String app_user_id;
	private String fb_page_url;
	private String twitter;
	private String feeds_link;
	private String service_icon1;
	private String service_url1;
	private ArrayList<FacebookFriend> friendsWatched;
	private Rules rules;
	private ArrayList<OverlayAds> overlay_ads_list;
	private long lastPlaybackSeconds;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getChannel() {
		return channel;
	}

	public String getProgram_type() {
		return program_type;
	}

	public String getType() {
		return type;
	}

	public String getRecorded_video() {
		return recorded_video;
	}

	public String getAudio_link() {
		return audio_link;
	}

	public String getDocument() {
		return document;
	}

	public boolean isAllow_download() {
		return allow_download;
	}

	public boolean isHas_description() {
		return has_description;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public int getNbr_favs() {
		return nbr_favs;
	}

	public String getNbr_views() {
		return nbr_views;
	}

	public String getNbr_conversations() {
		return nbr_conversations;
	}

	public String getIs_live() {
		return is_live;
	}

	public String getLocation() {
		return location;
	}

	public String getPosted_by() {
		return posted_by;
	}

	public String getApp_user_id() {
		return app_user_id;
	}

	public String getFb_page_url() {
		return fb_page_url;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getFeeds_link() {
		return feeds_link;
	}

	public String getService_icon1() {
		return service_icon1;
	}

	public String getService_url1() {
		return service_url1;
	}

	public ArrayList<FacebookFriend> getFriendsWatched() {
		return friendsWatched;
	}

	public Rules getRules() {
		return rules;
	}

	public ArrayList<OverlayAds> getOverlay_ads_list() {
		return overlay_ads_list;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public void setNbr_favs(int nbr_favs) {
		this.nbr_favs = nbr_favs;
	}

	public void setLastPlaybackSeconds(long lastPlaybackSeconds) {
		this.lastPlaybackSeconds = lastPlaybackSeconds;
	}

	/**
	 * The rule ids that a check-in to the program carries.
	 */
	public static class Rules {
		private String[] rule_ids;

		public String[] getRule_ids() {
			return rule_ids;
		}
	}
}
