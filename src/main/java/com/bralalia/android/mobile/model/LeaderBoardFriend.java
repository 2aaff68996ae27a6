/*
 * Holds one leaderboard entry: app and social user ids, a display name, a Gamification profile and
 * a points value, with plain accessors.
 */
package com.bralalia.android.mobile.model;

public class LeaderBoardFriend {

	private String app_user_id;

	private String fb_user_id;

	private Gamification gamificationprofile;

	private String name;

	/**
	 * Points are kept as text, so sorting entries by this string puts "100" before "20"; parse to
	 * a number first when ranking.
	 */
	private String program_points;

	public String getApp_user_id() {
		return this.app_user_id;
	}

	public String getFb_user_id() {
		return this.fb_user_id;
	}

	public Gamification getGamificationprofile() {
		return this.gamificationprofile;
	}

	public String getName() {
		return this.name;
	}

	public String getProgram_points() {
		return this.program_points;
	}

	public void setApp_user_id(String app_user_id) {
		this.app_user_id = app_user_id;
	}

	public void setFb_user_id(String fb_user_id) {
		this.fb_user_id = fb_user_id;
	}

	public void setGamificationprofile(Gamification gamificationprofile) {
		this.gamificationprofile = gamificationprofile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProgram_points(String program_points) {
		this.program_points = program_points;
	}
}
