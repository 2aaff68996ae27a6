package com.bralalia.android.mobile.model;

/**
 * Action button of a program feed; type "1" shows value as text, any other type opens it.
 */
public class FeedActionButtons {
	private String type;
	private String value;
	private String logo_url;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getLogo_url() {
		return logo_url;
	}
}
