package com.bralalia.android.mobile.model;

import java.util.Map;

/**
 * Attachment of a Facebook feed post; the media image is kept as a map holding "src".
 */
public class FacebookAttachment {
	private Media media;
	private String type;

	public Media getMedia() {
		return media;
	}

	public String getType() {
		return type;
	}

	public static class Media {
		private Map<String, Object> image;

		public Map<String, Object> getImage() {
			return image;
		}
	}
}
