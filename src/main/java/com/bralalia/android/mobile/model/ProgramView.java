package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * Reply to a program check-in: the program with its comments, friends' posts, insert videos and likers.
 */
public class ProgramView {
	private int responseCode;
	private String sessionid;
	private Program program;
	private ArrayList<Conversation> conversations;
	private ArrayList<Conversation> friendsconversations;
	private ArrayList<InsertVideo> insert_videos;
	private ArrayList<FacebookFriend> like_user_list;
	private String computed_sentiment_value;

	public int getResponseCode() {
		return responseCode;
	}

	public String getSessionid() {
		return sessionid;
	}

	public Program getProgram() {
		return program;
	}

	public ArrayList<Conversation> getConversations() {
		return conversations;
	}

	public ArrayList<Conversation> getFriendsconversations() {
		return friendsconversations;
	}

	public ArrayList<InsertVideo> getInsert_videos() {
		return insert_videos;
	}

	public ArrayList<FacebookFriend> getLike_user_list() {
		return like_user_list;
	}

	public String getComputed_sentiment_value() {
		return computed_sentiment_value;
	}
}
