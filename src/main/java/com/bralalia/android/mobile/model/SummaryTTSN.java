package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * The summary of a Graph API friends page.
 */
public class SummaryTTSN {

	@SerializedName("total_count")
	public int total_count;

}
