/*
 * Plain holder for an ad campaign's id, name, image URL, points, game level and rank, plus a list
 * of FacebookFriend entries, read and written only through accessors that neither check nor
 * convert values.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class AdInfo {

    private String ad_campaign_id;
    private String ad_campaign_name;
    private String ad_image_url;
    /**
     * Points, level and rank are kept as text, so a caller doing arithmetic must parse them and
     * allow for null.
     */
    private String ad_points;
    private List<FacebookFriend> friendsingame;
    private String game_level;
    private String rank;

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

    public String getAd_image_url() {
        return ad_image_url;
    }

    public void setAd_image_url(String ad_image_url) {
        this.ad_image_url = ad_image_url;
    }

    public String getAd_points() {
        return ad_points;
    }

    public void setAd_points(String ad_points) {
        this.ad_points = ad_points;
    }

    /**
     * Returns the held list itself, so edits made through it change this object.
     */
    public List<FacebookFriend> getFriendsingame() {
        return friendsingame;
    }

    public void setFriendsingame(List<FacebookFriend> friendsingame) {
        this.friendsingame = friendsingame;
    }

    public String getGame_level() {
        return game_level;
    }

    public void setGame_level(String game_level) {
        this.game_level = game_level;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
