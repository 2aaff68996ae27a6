package com.bralalia.android.mobile.model;

/**
 * The jockey that a program feed names, shown above the feed items.
 */
public class SpecialFeedJockey {
	private String jockeysImageUrl;
	private String jockeysName;

	public SpecialFeedJockey(String jockeysImageUrl, String jockeysName) {
		this.jockeysImageUrl = jockeysImageUrl;
		this.jockeysName = jockeysName;
	}

	public String getJockeysImageUrl() {
		return jockeysImageUrl;
	}

	public String getJockeysName() {
		return jockeysName;
	}
}
