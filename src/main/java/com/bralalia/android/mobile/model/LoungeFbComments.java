/*
 * Wraps a list of LoungeFeed entries, stored and returned by reference with no copying.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class LoungeFbComments {

	private List<LoungeFeed> comments;

	public List<LoungeFeed> getComments() {
		return this.comments;
	}

	public void setComments(List<LoungeFeed> comments) {
		this.comments = comments;
	}
}
