package com.bralalia.android.mobile.model;

/**
 * A YouTube comment thread: snippet.topLevelComment.snippet holds the comment.
 */
public class YoutubeFeedItem {
	private Snippet snippet;

	public Snippet getSnippet() {
		return snippet;
	}

	public static class Snippet {
		private TopLevelComment topLevelComment;

		public TopLevelComment getTopLevelComment() {
			return topLevelComment;
		}
	}

	public static class TopLevelComment {
		private CommentSnippet snippet;

		public CommentSnippet getSnippet() {
			return snippet;
		}
	}

	/**
	 * updatedAt is "yyyy-MM-dd'T'HH:mm:ss.SSS" in UTC.
	 */
	public static class CommentSnippet {
		private String authorDisplayName;
		private String authorProfileImageUrl;
		private String textDisplay;
		private String updatedAt;

		public String getAuthorDisplayName() {
			return authorDisplayName;
		}

		public String getAuthorProfileImageUrl() {
			return authorProfileImageUrl;
		}

		public String getTextDisplay() {
			return textDisplay;
		}

		public String getUpdatedAt() {
			return updatedAt;
		}
	}
}
