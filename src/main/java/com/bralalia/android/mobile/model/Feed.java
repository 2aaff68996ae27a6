/*
 * Holds one feed item: text, an image file, a timestamp, a quiz (number, four choices mc_1 to mc_4
 * and an answer), voting buttons, and flags for whether the quiz was played and answered
 * correctly. Every member is a plain getter or setter, so nothing ties the fields together or
 * derives one from another.
 */
package com.bralalia.android.mobile.model;

import java.util.List;
import java.util.Map;

public class Feed {
	/**
	 * Primitive int, 0 until set; nothing in this class links it to an entry of voting_buttons.
	 */
	private int buttonId;

	private String feed_text;

	/**
	 * Both flags default to false and are set independently, so gamePlayedIsCorrect can read true
	 * while gamePlayed is false unless callers keep them consistent.
	 */
	private boolean gamePlayed;

	private boolean gamePlayedIsCorrect;
	/**
	 * Answer and choices are all strings, and this class never compares the answer with mc_1 to
	 * mc_4.
	 */
	private String game_answer;
	private String game_num;
	private String img_file;
	private String mc_1;
	private String mc_2;

	private String mc_3;
	private String mc_4;
	private String time_stamp;

	/**
	 * A single button name and URL are kept beside the voting_buttons list, and neither form is
	 * derived from the other.
	 */
	private String voting_button_name;
	private String voting_button_url;

	/**
	 * Each button is a string-to-string map with no fixed key set in this class; the list is
	 * stored and returned by reference.
	 */
	private List<Map<String, String>> voting_buttons;

	public int getButtonId() {
		return buttonId;
	}

	public String getFeed_text() {
		return feed_text;
	}

	public String getGame_answer() {
		return game_answer;
	}

	public String getGame_num() {
		return game_num;
	}

	public String getImg_file() {
		return img_file;
	}

	public String getMc_1() {
		return mc_1;
	}

	public String getMc_2() {
		return mc_2;
	}

	public String getMc_3() {
		return mc_3;
	}

	public String getMc_4() {
		return mc_4;
	}

	public String getTime_stamp() {
		return time_stamp;
	}

	public String getVoting_button_name() {
		return voting_button_name;
	}

	public String getVoting_button_url() {
		return voting_button_url;
	}

	public List<Map<String, String>> getVoting_buttons() {
		return voting_buttons;
	}

	public boolean isGamePlayed() {
		return gamePlayed;
	}

	public boolean isGamePlayedIsCorrect() {
		return gamePlayedIsCorrect;
	}

	public void setButtonId(int buttonId) {
		this.buttonId = buttonId;
	}

	public void setFeed_text(String feed_text) {
		this.feed_text = feed_text;
	}

	public void setGamePlayed(boolean gamePlayed) {
		this.gamePlayed = gamePlayed;
	}

	public void setGamePlayedIsCorrect(boolean gamePlayedIsCorrect) {
		this.gamePlayedIsCorrect = gamePlayedIsCorrect;
	}

	public void setGame_answer(String game_answer) {
		this.game_answer = game_answer;
	}

	public void setGame_num(String game_num) {
		this.game_num = game_num;
	}

	public void setImg_file(String img_file) {
		this.img_file = img_file;
	}

	public void setMc_1(String mc_1) {
		this.mc_1 = mc_1;
	}

	public void setMc_2(String mc_2) {
		this.mc_2 = mc_2;
	}

	public void setMc_3(String mc_3) {
		this.mc_3 = mc_3;
	}

	public void setMc_4(String mc_4) {
		this.mc_4 = mc_4;
	}

	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}

	public void setVoting_button_name(String voting_button_name) {
		this.voting_button_name = voting_button_name;
	}

	public void setVoting_button_url(String voting_button_url) {
		this.voting_button_url = voting_button_url;
	}

	public void setVoting_buttons(List<Map<String, String>> voting_buttons) {
		this.voting_buttons = voting_buttons;
	}

}
