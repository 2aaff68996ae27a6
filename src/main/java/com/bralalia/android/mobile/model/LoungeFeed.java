/*
 * Holds one lounge comment: its text, author id and name, creation time, like count, an optional
 * attachment type and URL, and a thumbnail. Every field is a String stored and returned unchanged,
 * and each reads null until set.
 */
package com.bralalia.android.mobile.model;

public class LoungeFeed {

	private String attachment_type;

	private String attachment_url;

	private String comment;

	/**
	 * Time is kept as text with no parsing here, so any date handling happens in the caller.
	 */
	private String created_time;

	private String fbuserid;

	/**
	 * Like count is text; Integer.parseInt("12") gives 12 but throws NumberFormatException on
	 * non-digit text or null.
	 */
	private String like_count;

	private String name;

	private String thumbnail;

	public String getAttachment_type() {
		return this.attachment_type;
	}

	public void setAttachment_type(String attachment_type) {
		this.attachment_type = attachment_type;
	}

	public String getAttachment_url() {
		return this.attachment_url;
	}

	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreated_time() {
		return this.created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getFbuserid() {
		return this.fbuserid;
	}

	public void setFbuserid(String fbuserid) {
		this.fbuserid = fbuserid;
	}

	public String getLike_count() {
		return this.like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
