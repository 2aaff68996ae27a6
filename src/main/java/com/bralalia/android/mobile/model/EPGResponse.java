/*
 * Top-level Gson binding whose channels list starts empty, so an omitted channels key yields no
 * entries.
 */
package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EPGResponse {

	@SerializedName("channels")
	public ArrayList<EPGChannels> channels;

	public EPGResponse() {
		channels = new ArrayList<EPGChannels>();
	}

}
