/*
 * Holds display data for one genre: its name, a background colour code, and background and logo
 * image locations. Each is an unvalidated string with a plain getter and setter.
 */
package com.bralalia.android.mobile.model;

public class Genre {
	/**
	 * The colour code is stored exactly as given and its format is not checked here, so parsing it
	 * is up to callers.
	 */
	private String background_color_code;
	private String background_image_url;
	private String genre_name;
	private String logo_image_url;

	public String getBackground_color_code() {
		return background_color_code;
	}

	public String getBackground_image_url() {
		return background_image_url;
	}

	public String getGenre_name() {
		return genre_name;
	}

	public String getLogo_image_url() {
		return logo_image_url;
	}

	public void setBackground_color_code(String background_color_code) {
		this.background_color_code = background_color_code;
	}

	public void setBackground_image_url(String background_image_url) {
		this.background_image_url = background_image_url;
	}

	public void setGenre_name(String genre_name) {
		this.genre_name = genre_name;
	}

	public void setLogo_image_url(String logo_image_url) {
		this.logo_image_url = logo_image_url;
	}

}
