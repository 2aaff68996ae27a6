/*
 * Describes one video, with its id, name, recording, timing values and a list of OverlayAds, plus
 * an adShown flag that is changed only through setAdShown after construction.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class InsertVideo {
	/**
	 * Fields are package-private, so other classes in this package can read or write them directly
	 * without going through the setters.
	 */
	String id;

	String name;

	boolean adShown;

    ArrayList<OverlayAds> overlay_ads_list;

	String recorded_video;

	/**
	 * Both timing values are ints and read 0 until set.
	 */
	int skip_after;

	int start_offset_secs;

	/**
	 * Sets adShown to false, which matches the boolean default, so a new instance always starts as
	 * not shown.
	 */
	public InsertVideo() {
		adShown = false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<OverlayAds> getOverlay_ads_list() {
		return overlay_ads_list;
	}

	public String getRecorded_video() {
		return recorded_video;
	}

	public int getSkip_after() {
		return skip_after;
	}

	public int getStart_offset_secs() {
		return start_offset_secs;
	}

	public boolean isAdShown() {
		return adShown;
	}

	public void setAdShown(boolean adShown) {
		this.adShown = adShown;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOverlay_ads_list(ArrayList<OverlayAds> overlay_ads_list) {
		this.overlay_ads_list = overlay_ads_list;
	}

	public void setRecorded_video(String recorded_video) {
		this.recorded_video = recorded_video;
	}

	public void setSkip_after(int skip_after) {
		this.skip_after = skip_after;
	}

	public void setStart_offset_secs(int start_offset_secs) {
		this.start_offset_secs = start_offset_secs;
	}

}
