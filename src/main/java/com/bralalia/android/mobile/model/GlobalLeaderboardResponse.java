/*
 * Holds a leaderboard reply: the requesting user's two ids, name and Gamification profile, a list
 * of LeaderBoardFriend entries, and a response code and message. Accessors store and return fields
 * unchanged.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class GlobalLeaderboardResponse {
    private String app_user_id;

    private String fb_user_id;

    private List<LeaderBoardFriend> friends;

    private Gamification gamificationprofile;

    private String name;

    /**
     * Unlike the int codes in other response classes, this code is a String, so compare it with
     * equals rather than ==, and expect null if it was never set.
     */
    private String responseCode;

    private String responseMessage;

    public String getApp_user_id (){
        return this.app_user_id;
    }
    public void setApp_user_id (String app_user_id){
        this.app_user_id = app_user_id;
    }
    public String getFb_user_id (){
        return this.fb_user_id;
    }
    public void setFb_user_id (String fb_user_id){
        this.fb_user_id = fb_user_id;
    }
    /**
     * Returns the stored list reference itself, or null if setFriends was never called; changes
     * made through it alter this object.
     */
    public List<LeaderBoardFriend> getFriends (){
        return this.friends;
    }
    public void setFriends (List<LeaderBoardFriend> friends){
        this.friends = friends;
    }
    public Gamification getGamificationprofile (){
        return this.gamificationprofile;
    }
    public void setGamificationprofile (Gamification gamificationprofile){
        this.gamificationprofile = gamificationprofile;
    }
    public String getName (){
        return this.name;
    }
    public void setName (String name){
        this.name = name;
    }
    public String getResponseCode (){
        return this.responseCode;
    }
    public void setResponseCode (String responseCode){
        this.responseCode = responseCode;
    }
    public String getResponseMessage (){
        return this.responseMessage;
    }
    public void setResponseMessage (String responseMessage){
        this.responseMessage = responseMessage;
    }
}
