package com.bralalia.android.mobile.model;

public class FacebookFriend {
	private String id;
	private String app_user_id;
	private String fb_user_id;
	private String name;
	private String profile_pic_url;

	public String getId() {
		return id;
	}

	public String getApp_user_id() {
		return app_user_id;
	}

	public String getFb_user_id() {
		return fb_user_id;
	}

	public String getName() {
		return name;
	}

	public String getProfile_pic_url() {
		return profile_pic_url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFb_user_id(String fb_user_id) {
		this.fb_user_id = fb_user_id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
