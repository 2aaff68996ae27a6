/*
 * Pairs one EPGChannel with its EPGPrograms list, which the constructor starts empty so a missing
 * programs key leaves it non-null.
 */
package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EPGChannels {

	@SerializedName("channel")
	public EPGChannel channel;

	@SerializedName("programs")
	public ArrayList<EPGPrograms> programs;

	public EPGChannels() {
		programs = new ArrayList<EPGPrograms>();
	}
}
