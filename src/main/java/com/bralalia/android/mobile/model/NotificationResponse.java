/*
 * Holds a list of notifications with a response code and message in package-private fields,
 * reachable directly within the package or through the accessors.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class NotificationResponse {
	ArrayList<TeleTangoNotification> list;
	int responseCode;

	String responseMessaage;

	public ArrayList<TeleTangoNotification> getList() {
		return list;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessaage() {
		return responseMessaage;
	}

	public void setList(ArrayList<TeleTangoNotification> list) {
		this.list = list;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessaage(String responseMessaage) {
		this.responseMessaage = responseMessaage;
	}
}
