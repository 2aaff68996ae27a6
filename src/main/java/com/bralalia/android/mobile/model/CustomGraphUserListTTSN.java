/*
 * Gson binding for a summary object and a data array; the constructor starts data empty, so an
 * omitted data key leaves it non-null.
 */
package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomGraphUserListTTSN {

	@SerializedName("summary")
	public SummaryTTSN summary;

	@SerializedName("data")
	public ArrayList<CustomGraphUserTTSN> data;

	public CustomGraphUserListTTSN() {
		data = new ArrayList<CustomGraphUserTTSN>();
	}

}
