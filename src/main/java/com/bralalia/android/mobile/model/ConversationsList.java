/*
 * Wraps a list of Conversation entries with a numeric response code and a message, each reached
 * through a plain getter and setter.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class ConversationsList {

	private List<Conversation> list;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int responseCode;
	private String responseMessage;

	public List<Conversation> getList() {
		return list;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setList(List<Conversation> list) {
		this.list = list;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

}
