package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

public class EPGPrograms {
	/**
	 * Times are "yyyy-MM-dd HH:mm:ss" in UTC.
	 */
	@SerializedName("id")
	public String id;

	@SerializedName("name")
	public String name;

	/**
	 * Times stay as text and this class does no parsing.
	 */
	@SerializedName("start_time")
	public String start_time;

	@SerializedName("end_time")
	public String end_time;
}
