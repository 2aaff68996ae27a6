package com.bralalia.android.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Program leaderboard reply; the stats are null when the reply carries none.
 */
public class ProgramLeaderboardResponse {
	@SerializedName("AppUserProgramAdsStats")
	private AppUserProgramAdsStats appUserProgramAdsStats;
	private String responseMessage;

	public AppUserProgramAdsStats getAppUserProgramAdsStats() {
		return appUserProgramAdsStats;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
