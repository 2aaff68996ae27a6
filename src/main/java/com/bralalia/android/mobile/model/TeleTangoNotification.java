package com.bralalia.android.mobile.model;

/**
 * Notification as a push or the notification list sends it; "thumnail" is spelled as the JSON key.
 */
public class TeleTangoNotification {
	private String id;
	private String type;
	private String action;
	private String title_text;
	private String body_text;
	private String name;
	private String profile_pic_url;
	private String thumnail;
	private String conversation_id;
	private String created;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getAction() {
		return action;
	}

	public String getTitle_text() {
		return title_text;
	}

	public String getBody_text() {
		return body_text;
	}

	public String getName() {
		return name;
	}

	public String getProfile_pic_url() {
		return profile_pic_url;
	}

	public String getThumnail() {
		return thumnail;
	}

	public String getConversation_id() {
		return conversation_id;
	}

	public String getCreated() {
		return created;
	}
}
