/*
 * Holds one conversation entry as plain mutable state: identifiers, creation time, author name and
 * picture, message text, media location and type, and like details. Each value has its own getter
 * and setter, and no method checks or converts anything. So every text field reads null and both
 * flags read false until a setter runs, and the liked-by list is kept by reference rather than
 * copied.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class Conversation {

	private String app_user_id;
	private String conversation_id;
	private String created;
	private String dest_app_user_id;
	private String fb_user_id;
	/**
	 * Primitive flags default to false, so an entry whose flags were never set reads as not liked
	 * and not is_mine.
	 */
	private boolean has_liked;
	private boolean is_mine;
	/**
	 * The same list object is stored and returned, so adding to what getLiked_by() returns changes
	 * this entry; it stays null until setLiked_by runs.
	 */
	private ArrayList<FacebookFriend> liked_by;
	/**
	 * Kept as text rather than a number, so callers that need a count must parse it and deal with
	 * null or non-numeric values themselves.
	 */
	private String likes;
	private String mime_type;
	private String name;
	private String profile_pic_url;
	private String text;
	private String thumbnail;
	private String url;

	public String getApp_user_id() {
		return app_user_id;
	}

	public String getConversation_id() {
		return conversation_id;
	}

	public String getCreated() {
		return created;
	}

	public String getDest_app_user_id() {
		return dest_app_user_id;
	}

	public String getFb_user_id() {
		return fb_user_id;
	}

	public ArrayList<FacebookFriend> getLiked_by() {
		return liked_by;
	}

	public String getLikes() {
		return likes;
	}

	public String getMime_type() {
		return mime_type;
	}

	public String getName() {
		return name;
	}

	public String getProfile_pic_url() {
		return profile_pic_url;
	}

	public String getText() {
		return text;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public boolean isHas_liked() {
		return has_liked;
	}

	/**
	 * Named after the field itself rather than isIs_mine; its partner setter is setIs_mine.
	 */
	public boolean is_mine() {
		return is_mine;
	}

	public void setApp_user_id(String app_user_id) {
		this.app_user_id = app_user_id;
	}

	public void setConversation_id(String conversation_id) {
		this.conversation_id = conversation_id;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setDest_app_user_id(String dest_app_user_id) {
		this.dest_app_user_id = dest_app_user_id;
	}

	public void setFb_user_id(String fb_user_id) {
		this.fb_user_id = fb_user_id;
	}

	public void setHas_liked(boolean has_liked) {
		this.has_liked = has_liked;
	}

	public void setIs_mine(boolean is_mine) {
		this.is_mine = is_mine;
	}

	public void setLiked_by(ArrayList<FacebookFriend> liked_by) {
		this.liked_by = liked_by;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfile_pic_url(String profile_pic_url) {
		this.profile_pic_url = profile_pic_url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
