/*
 * Pairs a string response code with a list of Program entries; both stay null until set, and the
 * list is kept by reference.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class GamificationCouponsResponse {

	String responseCode;

	ArrayList<Program> list;

	public ArrayList<Program> getList() {
		return list;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setList(ArrayList<Program> list) {
		this.list = list;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

}
