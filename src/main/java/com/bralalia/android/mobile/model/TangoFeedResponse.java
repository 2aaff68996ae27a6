package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * The "data" of a program feeds reply: the jockey, the action buttons and the feed items.
 */
public class TangoFeedResponse {
	private String jockey_name;
	private String jockey_image_url;
	private ArrayList<FeedActionButtons> action_btns;
	private ArrayList<Feed> feeds;

	public String getJockey_name() {
		return jockey_name;
	}

	public String getJockey_image_url() {
		return jockey_image_url;
	}

	public ArrayList<FeedActionButtons> getAction_btns() {
		return action_btns;
	}

	public ArrayList<Feed> getFeeds() {
		return feeds;
	}
}
