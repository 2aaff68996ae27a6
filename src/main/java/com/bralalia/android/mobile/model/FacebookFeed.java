/*
 * Holds one feed post: id, message, creation time, author map, attachment, like count and whether
 * it can be liked. Values are stored exactly as set, with no validation.
 */
package com.bralalia.android.mobile.model;

import java.util.Map;

public class FacebookFeed {
	private FacebookAttachment attachment;
	private boolean can_like;
	private String created_time;
	/**
	 * Author details are an untyped map, so callers look up keys and cast the Object values
	 * themselves, and must handle missing keys.
	 */
	private Map<String, Object> from;
	private String id;
	/**
	 * Primitive fields read 0 for like_count and false for can_like until set.
	 */
	private int like_count;
	private String message;

	public FacebookAttachment getAttachment() {
		return attachment;
	}

	public String getCreated_time() {
		return created_time;
	}

	public Map<String, Object> getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public int getLike_count() {
		return like_count;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCan_like() {
		return can_like;
	}

	public void setAttachment(FacebookAttachment attachment) {
		this.attachment = attachment;
	}

	public void setCan_like(boolean can_like) {
		this.can_like = can_like;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public void setFrom(Map<String, Object> from) {
		this.from = from;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
