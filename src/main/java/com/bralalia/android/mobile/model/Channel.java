/*
 * Holds one channel's display and metadata strings, an optional list of child Channel objects that
 * turns channels into a tree, and one boolean for whether its view is expanded. Every field except
 * subChannels and isViewExpanded is a String, stored and returned unchanged by plain accessors.
 * The expanded flag is the only field with a set default, false, so a new Channel starts
 * collapsed.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class Channel {

    /**
     * Colour values are plain strings; nothing here parses them or checks their format.
     */
    private String background_color_center;
    private String background_color_end;
    private String background_color_start;
    /**
     * brand_logo and brand_logo_url are separate fields, as are logo_image_url and logo_url; each
     * accessor touches only its own field.
     */
    private String brand_logo;
    private String brand_logo_url;
    private String category;

    private String channel_bouquet_color_code;
    private String id;
    /**
     * is_default and user_uploadable are text, so a caller compares strings and must allow for
     * null.
     */
    private String is_default;
    private String layout_type;
    private String location_reference;
    private String logo_image_url;
    private String logo_url;
    private String lounge_channel_title_text_color;
    private String lounge_header_background_color;
    private String name;
    private String program_title_color;
    private String time_reference;
    private String type;
    private String user_uploadable;
    /**
     * Children of the same type, null until set, so code walking the tree must check before
     * iterating; nothing here limits how deep the nesting goes.
     */
    private ArrayList<Channel> subChannels;
    /**
     * Starts false and changes only through setViewExpanded.
     */
    private boolean isViewExpanded = false;

    public String getBackground_color_center() {
        return background_color_center;
    }

    public void setBackground_color_center(String background_color_center) {
        this.background_color_center = background_color_center;
    }

    public String getBackground_color_end() {
        return background_color_end;
    }

    public void setBackground_color_end(String background_color_end) {
        this.background_color_end = background_color_end;
    }

    public String getBackground_color_start() {
        return background_color_start;
    }

    public void setBackground_color_start(String background_color_start) {
        this.background_color_start = background_color_start;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getBrand_logo_url() {
        return brand_logo_url;
    }

    public void setBrand_logo_url(String brand_logo_url) {
        this.brand_logo_url = brand_logo_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChannel_bouquet_color_code() {
        return channel_bouquet_color_code;
    }

    public void setChannel_bouquet_color_code(String channel_bouquet_color_code) {
        this.channel_bouquet_color_code = channel_bouquet_color_code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getLocation_reference() {
        return location_reference;
    }

    public void setLocation_reference(String location_reference) {
        this.location_reference = location_reference;
    }

    public String getLogo_image_url() {
        return logo_image_url;
    }

    public void setLogo_image_url(String logo_image_url) {
        this.logo_image_url = logo_image_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getLounge_channel_title_text_color() {
        return lounge_channel_title_text_color;
    }

    public void setLounge_channel_title_text_color(String lounge_channel_title_text_color) {
        this.lounge_channel_title_text_color = lounge_channel_title_text_color;
    }

    public String getLounge_header_background_color() {
        return lounge_header_background_color;
    }

    public void setLounge_header_background_color(String lounge_header_background_color) {
        this.lounge_header_background_color = lounge_header_background_color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProgram_title_color() {
        return program_title_color;
    }

    public void setProgram_title_color(String program_title_color) {
        this.program_title_color = program_title_color;
    }

    public String getTime_reference() {
        return time_reference;
    }

    public void setTime_reference(String time_reference) {
        this.time_reference = time_reference;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_uploadable() {
        return user_uploadable;
    }

    public void setUser_uploadable(String user_uploadable) {
        this.user_uploadable = user_uploadable;
    }

    /**
     * Returns the stored ArrayList itself, so edits made through it change this channel's
     * children.
     */
    public ArrayList<Channel> getSubChannels() {
        return subChannels;
    }

    public void setSubChannels(ArrayList<Channel> subChannels) {
        this.subChannels = subChannels;
    }

    public boolean isViewExpanded() {
        return isViewExpanded;
    }

    /**
     * Only stores the flag; any view refresh after a change is up to the caller.
     */
    public void setViewExpanded(boolean viewExpanded) {
        isViewExpanded = viewExpanded;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }
}
