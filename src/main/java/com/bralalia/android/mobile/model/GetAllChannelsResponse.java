/*
 * Wraps a list of Channel entries with an int response code and a message. The fields are
 * package-private, so code in the same package can bypass the accessors.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class GetAllChannelsResponse {

	ArrayList<Channel> list;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	int responseCode;
	String responseMessage;

	public ArrayList<Channel> getList() {
		return list;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setList(ArrayList<Channel> list) {
		this.list = list;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
}
