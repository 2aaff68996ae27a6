/*
 * Holds one user's statistics for a program and an ad campaign: ids and names, seconds viewed,
 * points, click counts per action, games played and winners, created and modified text, and a list
 * of LeaderBoardFriend entries. Every value except the friends list is a String, and the accessors
 * pass values through unchanged, so nothing here checks that a count is numeric or present. The
 * fields have package access, so code in the same package can read them without the getters.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class AppUserProgramAdsStats {

    String ad_campaign_id;
    String ad_campaign_name;
    /**
     * Seconds are held as text, so a caller that sums them must parse each value and handle null.
     */
    String ad_impression_seconds;
    String ad_points;
    String app_user_id;
    String app_user_name;
    /**
     * Each clicks_to_ field holds one kind of action count as text; none is checked or totalled
     * here.
     */
    String clicks_to_callback;
    String clicks_to_enquiry_leads;
    String clicks_to_sales_links;
    String clicks_to_sms;
    String clicks_to_url;
    String clicks_to_voting_buttons;
    String clicks_to_website;
    /**
     * created and modified are plain strings, with no parsing or ordering applied.
     */
    String created;
    /**
     * The only field that is not text; it has no initial value, so it is null until set.
     */
    List<LeaderBoardFriend> friends;
    String games_played;
    /**
     * id is a separate field from app_user_id and program_id; all three are strings.
     */
    String id;
    String modified;
    String program_id;
    String program_name;
    String program_points;
    String program_view_seconds;
    String winners_in_games;

    public String getAd_campaign_id() {
        return ad_campaign_id;
    }

    public void setAd_campaign_id(String ad_campaign_id) {
        this.ad_campaign_id = ad_campaign_id;
    }

    public String getAd_campaign_name() {
        return ad_campaign_name;
    }

    public void setAd_campaign_name(String ad_campaign_name) {
        this.ad_campaign_name = ad_campaign_name;
    }

    public String getAd_impression_seconds() {
        return ad_impression_seconds;
    }

    public void setAd_impression_seconds(String ad_impression_seconds) {
        this.ad_impression_seconds = ad_impression_seconds;
    }

    public String getAd_points() {
        return ad_points;
    }

    public void setAd_points(String ad_points) {
        this.ad_points = ad_points;
    }

    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public String getApp_user_name() {
        return app_user_name;
    }

    public void setApp_user_name(String app_user_name) {
        this.app_user_name = app_user_name;
    }

    public String getClicks_to_callback() {
        return clicks_to_callback;
    }

    public void setClicks_to_callback(String clicks_to_callback) {
        this.clicks_to_callback = clicks_to_callback;
    }

    public String getClicks_to_enquiry_leads() {
        return clicks_to_enquiry_leads;
    }

    public void setClicks_to_enquiry_leads(String clicks_to_enquiry_leads) {
        this.clicks_to_enquiry_leads = clicks_to_enquiry_leads;
    }

    public String getClicks_to_sales_links() {
        return clicks_to_sales_links;
    }

    public void setClicks_to_sales_links(String clicks_to_sales_links) {
        this.clicks_to_sales_links = clicks_to_sales_links;
    }

    public String getClicks_to_sms() {
        return clicks_to_sms;
    }

    public void setClicks_to_sms(String clicks_to_sms) {
        this.clicks_to_sms = clicks_to_sms;
    }

    public String getClicks_to_url() {
        return clicks_to_url;
    }

    public void setClicks_to_url(String clicks_to_url) {
        this.clicks_to_url = clicks_to_url;
    }

    public String getClicks_to_voting_buttons() {
        return clicks_to_voting_buttons;
    }

    public void setClicks_to_voting_buttons(String clicks_to_voting_buttons) {
        this.clicks_to_voting_buttons = clicks_to_voting_buttons;
    }

    public String getClicks_to_website() {
        return clicks_to_website;
    }

    public void setClicks_to_website(String clicks_to_website) {
        this.clicks_to_website = clicks_to_website;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the stored list itself, so adding or removing friends through it changes this
     * object.
     */
    public List<LeaderBoardFriend> getFriends() {
        return friends;
    }

    /**
     * Keeps the given list reference, not a copy.
     */
    public void setFriends(List<LeaderBoardFriend> friends) {
        this.friends = friends;
    }

    public String getGames_played() {
        return games_played;
    }

    public void setGames_played(String games_played) {
        this.games_played = games_played;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getProgram_points() {
        return program_points;
    }

    public void setProgram_points(String program_points) {
        this.program_points = program_points;
    }

    public String getProgram_view_seconds() {
        return program_view_seconds;
    }

    public void setProgram_view_seconds(String program_view_seconds) {
        this.program_view_seconds = program_view_seconds;
    }

    public String getWinners_in_games() {
        return winners_in_games;
    }

    public void setWinners_in_games(String winners_in_games) {
        this.winners_in_games = winners_in_games;
    }
}
