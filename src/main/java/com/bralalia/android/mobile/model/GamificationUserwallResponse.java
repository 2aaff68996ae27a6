/*
 * Holds one user-wall response: response code and message, the user's id, name and picture, rank
 * and game totals, a friends list with its count, and nested FriendsFootprint and GamingInfo
 * objects. All members are plain getters and setters, so nothing is computed or validated, and
 * every field stays null until set.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class GamificationUserwallResponse {

	private String fb_user_id;
	/**
	 * friendsCount is a separate string and is not derived from this list, so the two can disagree
	 * unless whoever fills them keeps them in step.
	 */
	private ArrayList<FacebookFriend> friendsConnectList;
	private String friendsCount;
	private FriendsFootprint friendsfootprint;
	private GamingInfo gaminginfo;
	private String id;
	private String name;
	private String profile_pic_url;
	private String rank;
	/**
	 * The response code is a String here, so compare it with equals; == only checks whether two
	 * String references are the same object.
	 */
	private String responseCode;
	private String responseMessage;
	/**
	 * Totals are strings, so parse them before arithmetic. For a win ratio of total_won over
	 * total_games, guard against null, non-numeric or zero total_games.
	 */
	private String total_games;
	private String total_points;
	private String total_won;

	public String getFb_user_id() {
		return fb_user_id;
	}

	public ArrayList<FacebookFriend> getFriendsConnectList() {
		return friendsConnectList;
	}

	public String getFriendsCount() {
		return friendsCount;
	}

	public FriendsFootprint getFriendsfootprint() {
		return friendsfootprint;
	}

	public GamingInfo getGaminginfo() {
		return gaminginfo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfile_pic_url() {
		return profile_pic_url;
	}

	public String getRank() {
		return rank;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getTotal_games() {
		return total_games;
	}

	public String getTotal_points() {
		return total_points;
	}

	public String getTotal_won() {
		return total_won;
	}

	public void setFb_user_id(String fb_user_id) {
		this.fb_user_id = fb_user_id;
	}

	public void setFriendsConnectList(ArrayList<FacebookFriend> friendsConnectList) {
		this.friendsConnectList = friendsConnectList;
	}

	public void setFriendsCount(String friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setFriendsfootprint(FriendsFootprint friendsfootprint) {
		this.friendsfootprint = friendsfootprint;
	}

	public void setGaminginfo(GamingInfo gaminginfo) {
		this.gaminginfo = gaminginfo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfile_pic_url(String profile_pic_url) {
		this.profile_pic_url = profile_pic_url;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public void setTotal_games(String total_games) {
		this.total_games = total_games;
	}

	public void setTotal_points(String total_points) {
		this.total_points = total_points;
	}

	public void setTotal_won(String total_won) {
		this.total_won = total_won;
	}

}
