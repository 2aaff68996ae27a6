/*
 * Holds a lounge-related reply with program lists, channels, category maps, a FriendsFootprint,
 * paging and session values, and a response code and message. Accessors store and return each
 * field unchanged, so lists are shared by reference with the caller.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;
import java.util.List;

public class LoungeResponse {
	/**
	 * loungePrograms and list both hold Program entries but are separate fields; setting one
	 * leaves the other unchanged.
	 */
	private List<Program> loungePrograms;

	private int responseCode;

	private String responseMessaage;

	/**
	 * Reads 0 until setNext_page_number is called, so 0 cannot be told apart from a value that was
	 * never set.
	 */
	private int next_page_number;
	private ArrayList<Channel> channels;
	private ArrayList<Program> list;

	private String sessionid;

	private String channel_id;

	private String presence;

	private String unique_id;

	/**
	 * Two CategoryList lists are kept apart, one per map field, and either may be null.
	 */
	private List<CategoryList> category_genre_map;

	private List<CategoryList> category_channel_map;
	private FriendsFootprint friendsfootprint;

	public List<CategoryList> getCategory_channel_map() {
		return this.category_channel_map;
	}

	public List<CategoryList> getCategory_genre_map() {
		return this.category_genre_map;
	}

	public String getChannel_id() {
		return this.channel_id;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public FriendsFootprint getFriendsfootprint() {
		return friendsfootprint;
	}

	public ArrayList<Program> getList() {
		return list;
	}

	public List<Program> getLoungePrograms() {
		return this.loungePrograms;
	}

	public int getNext_page_number() {
		return next_page_number;
	}

	public String getPresence() {
		return this.presence;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public String getResponseMessaage() {
		return this.responseMessaage;
	}

	public String getSessionid() {
		return this.sessionid;
	}

	public String getUnique_id() {
		return this.unique_id;
	}

	public void setCategory_channel_map(List<CategoryList> category_channel_map) {
		this.category_channel_map = category_channel_map;
	}

	public void setCategory_genre_map(List<CategoryList> category_genre_map) {
		this.category_genre_map = category_genre_map;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	public void setFriendsfootprint(FriendsFootprint friendsfootprint) {
		this.friendsfootprint = friendsfootprint;
	}

	public void setList(ArrayList<Program> list) {
		this.list = list;
	}

	public void setLoungePrograms(List<Program> loungePrograms) {
		this.loungePrograms = loungePrograms;
	}

	public void setNext_page_number(int next_page_number) {
		this.next_page_number = next_page_number;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessaage(String responseMessaage) {
		this.responseMessaage = responseMessaage;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}

}
