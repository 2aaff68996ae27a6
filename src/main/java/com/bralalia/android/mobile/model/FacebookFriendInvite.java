/*
 * Pairs a comma-separated friends string with a boxed first-time-user flag; the constructor sets
 * both and the setters can replace them later.
 */
package com.bralalia.android.mobile.model;

public class FacebookFriendInvite {

	/**
	 * One string rather than a list; splitting it on commas and trimming entries is left to
	 * callers.
	 */
	String commaSeparatedFriendsList;

	Boolean isFirsTimeUser;

	public FacebookFriendInvite(String commaSeparatedFriendsList, Boolean isFirsTimeUser) {
		this.commaSeparatedFriendsList = commaSeparatedFriendsList;
		this.isFirsTimeUser = isFirsTimeUser;
	}

	public String getCommaSeparatedFriendsList() {
		return commaSeparatedFriendsList;
	}

	public Boolean isFirsTimeUser() {
		return isFirsTimeUser;
	}

	public void setCommaSeparatedFriendsList(String commaSeparatedFriendsList) {
		this.commaSeparatedFriendsList = commaSeparatedFriendsList;
	}

	public void setIsFirsTimeUse(Boolean isFirsTimeUser) {
		this.isFirsTimeUser = isFirsTimeUser;
	}
}
