/*
 * Carries two Boolean refresh flags given at construction, plus a time string that stays null
 * until setTime runs.
 */
package com.bralalia.android.mobile.model;

public class FacebookFreiendRefresh {
	/**
	 * Boxed Booleans can hold null, and unboxing a null result from hasMissedRefresh() or
	 * isConfiguredForRefresh() in a condition throws NullPointerException.
	 */
	Boolean configuredForRefresh;
	Boolean missedRefresh;
	String time;

	public FacebookFreiendRefresh(Boolean configuredForRefresh, Boolean missedRefresh) {
		this.missedRefresh = missedRefresh;
		this.configuredForRefresh = configuredForRefresh;
	}

	public String getTime() {
		return time;
	}

	public Boolean hasMissedRefresh() {
		return missedRefresh;
	}

	public Boolean isConfiguredForRefresh() {
		return configuredForRefresh;
	}

	public void setConfiguredForRefresh(Boolean configuredForRefresh) {
		this.configuredForRefresh = configuredForRefresh;
	}

	public void setMissedRefresh(Boolean missedRefresh) {
		this.missedRefresh = missedRefresh;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
