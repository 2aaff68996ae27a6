/*
 * Gson binding for one channel's id, name, logo location, genre, language and bouquet colour code,
 * each a string read from the JSON key named in its annotation.
 */
package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

public class EPGChannel {
	@SerializedName("channel_bouquet_color_code")
	public String channel_bouquet_color_code;

	@SerializedName("id")
	public String id;

	@SerializedName("logo_url")
	public String logo_url;

	@SerializedName("name")
	public String name;

	@SerializedName("genre")
	public String genre;

	@SerializedName("language")
	public String language;
}
