/*
 * Holds one user's gaming points record as plain strings: record and user ids, creation and
 * modification times, crown type, rank, counts of ad and program games played, and several points
 * tallies. Every member is a getter or setter that stores or returns a value unchanged, so the
 * class computes and checks nothing. Each field is null until its setter runs.
 */
package com.bralalia.android.mobile.model;

public class Gamification {

	private String app_user_id;
	private String created;
	private String crown_type;
	/**
	 * Points stay text. total_points is stored as given and is not recomputed from the deducted,
	 * donation, redeemed, oustanding or played amounts, so keeping them consistent is up to
	 * whoever sets them.
	 */
	private String deducted_points;
	private String donation_points;
	private String id;
	private String modified;
	/**
	 * Counts are strings as well, and compared as text "10" sorts before "9". Parse them to
	 * numbers, handling null or non-numeric input, before doing arithmetic or ordering.
	 */
	private String nbr_ad_games_played;
	private String nbr_program_games_played;
	private String oustanding_points;
	private String played_ad_games_points;
	private String played_program_games_points;
	/**
	 * Rank is also a string, with no range or format check here.
	 */
	private String rank;
	private String redeemed_points;
	private String total_points;

	public String getApp_user_id() {
		return app_user_id;
	}

	public String getCreated() {
		return created;
	}

	public String getCrown_type() {
		return crown_type;
	}

	public String getDeducted_points() {
		return deducted_points;
	}

	public String getDonation_points() {
		return donation_points;
	}

	public String getId() {
		return id;
	}

	public String getModified() {
		return modified;
	}

	public String getNbr_ad_games_played() {
		return nbr_ad_games_played;
	}

	public String getNbr_program_games_played() {
		return nbr_program_games_played;
	}

	public String getOustanding_points() {
		return oustanding_points;
	}

	public String getPlayed_ad_games_points() {
		return played_ad_games_points;
	}

	public String getPlayed_program_games_points() {
		return played_program_games_points;
	}

	public String getRank() {
		return rank;
	}

	public String getRedeemed_points() {
		return redeemed_points;
	}

	public String getTotal_points() {
		return total_points;
	}

	public void setApp_user_id(String app_user_id) {
		this.app_user_id = app_user_id;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setCrown_type(String crown_type) {
		this.crown_type = crown_type;
	}

	public void setDeducted_points(String deducted_points) {
		this.deducted_points = deducted_points;
	}

	public void setDonation_points(String donation_points) {
		this.donation_points = donation_points;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setNbr_ad_games_played(String nbr_ad_games_played) {
		this.nbr_ad_games_played = nbr_ad_games_played;
	}

	public void setNbr_program_games_played(String nbr_program_games_played) {
		this.nbr_program_games_played = nbr_program_games_played;
	}

	public void setOustanding_points(String oustanding_points) {
		this.oustanding_points = oustanding_points;
	}

	public void setPlayed_ad_games_points(String played_ad_games_points) {
		this.played_ad_games_points = played_ad_games_points;
	}

	public void setPlayed_program_games_points(String played_program_games_points) {
		this.played_program_games_points = played_program_games_points;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setRedeemed_points(String redeemed_points) {
		this.redeemed_points = redeemed_points;
	}

	public void setTotal_points(String total_points) {
		this.total_points = total_points;
	}
}
