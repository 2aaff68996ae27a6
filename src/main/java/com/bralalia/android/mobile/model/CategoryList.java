/*
 * Holds one category's display data: a name, three background colour strings, background, brand
 * and selected or unselected logo URLs, a title colour, an is_default flag kept as text, and two
 * lists of Channel, one under channels and one under genres. The accessors only store and return
 * values.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class CategoryList {

    private String background_color_center;
    private String background_color_end;
    /**
     * Colours are plain strings; nothing here parses or validates them.
     */
    private String background_color_start;
    private String background_image_url;
    private String brand_logo_url;
    private String category_name;
    private List<Channel> channels;
    /**
     * genres uses the same Channel type as channels, so both lists carry the full Channel fields,
     * including subChannels.
     */
    private List<Channel> genres;
    /**
     * The default flag is a String, so a caller compares its text rather than testing a boolean
     * and must allow for null.
     */
    private String is_default;
    /**
     * The selected and unselected logos have separate URLs; choosing between them is left to the
     * caller.
     */
    private String logo_image_url_selected;
    private String logo_image_url_unselected;
    private String program_title_color;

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

    public String getBackground_image_url() {
        return background_image_url;
    }

    public void setBackground_image_url(String background_image_url) {
        this.background_image_url = background_image_url;
    }

    public String getBrand_logo_url() {
        return brand_logo_url;
    }

    public void setBrand_logo_url(String brand_logo_url) {
        this.brand_logo_url = brand_logo_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Returns the stored list itself; changes made through it show in this object.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<Channel> getGenres() {
        return genres;
    }

    public void setGenres(List<Channel> genres) {
        this.genres = genres;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getLogo_image_url_selected() {
        return logo_image_url_selected;
    }

    public void setLogo_image_url_selected(String logo_image_url_selected) {
        this.logo_image_url_selected = logo_image_url_selected;
    }

    public String getLogo_image_url_unselected() {
        return logo_image_url_unselected;
    }

    public void setLogo_image_url_unselected(String logo_image_url_unselected) {
        this.logo_image_url_unselected = logo_image_url_unselected;
    }

    public String getProgram_title_color() {
        return program_title_color;
    }

    public void setProgram_title_color(String program_title_color) {
        this.program_title_color = program_title_color;
    }
}
