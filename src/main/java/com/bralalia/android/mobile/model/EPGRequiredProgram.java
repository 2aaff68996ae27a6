package com.bralalia.android.mobile.model;

/**
 * An EPG program picked for display, with the time left until it ends in milliseconds.
 */
public class EPGRequiredProgram {
	private String id;
	private String name;
	/**
	 * This is in milliseconds.
	 */
	private long remainingDuration;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getRemainingDuration() {
		return remainingDuration;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The value is stored as given, with no range check.
	 */
	public void setRemainingDuration(long remainingDuration) {
		this.remainingDuration = remainingDuration;
	}
}
