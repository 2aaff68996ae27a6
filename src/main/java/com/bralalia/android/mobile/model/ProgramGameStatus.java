package com.bralalia.android.mobile.model;

public class ProgramGameStatus {
	private boolean didPlay;
	private String status;
	private String button_id;

	public boolean isDidPlay() {
		return didPlay;
	}

	public String getStatus() {
		return status;
	}

	public String getButton_id() {
		return button_id;
	}

	public void setDidPlay(boolean didPlay) {
		this.didPlay = didPlay;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setButton_id(String button_id) {
		this.button_id = button_id;
	}
}
