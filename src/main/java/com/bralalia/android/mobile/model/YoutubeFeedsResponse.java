package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * YouTube Data API commentThreads reply.
 */
public class YoutubeFeedsResponse {
	private ArrayList<YoutubeFeedItem> items;

	public ArrayList<YoutubeFeedItem> getItems() {
		return items;
	}
}
