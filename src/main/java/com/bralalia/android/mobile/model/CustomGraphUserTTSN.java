package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * A friend in a Graph API friends page.
 */
public class CustomGraphUserTTSN {

	/**
	 * The field names follow the Graph API keys.
	 */
	@SerializedName("id")
	public String id;

	@SerializedName("name")
	public String name;

}
