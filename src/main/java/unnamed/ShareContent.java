/*
 * Describes a share and is put together by its Builder. The Builder's constructor takes the link,
 * title and text, and its setters add optional picture sources and ids.
 */
package unnamed;

/** What a share sends: texts, a picture and the ids reported after it. */
public class ShareContent {
	private String targetUrl, title, content, imagePath, imageUrl;
	private int imageRes, activityId;
	/**
	 * An id that is never set stays 0.
	 */
	private long messageId, postId;

	public String getTargetUrl() { return targetUrl; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getImagePath() { return imagePath; }
	public String getImageUrl() { return imageUrl; }
	public long getMessageId() { return messageId; }
	public int getActivityId() { return activityId; }
	public long getPostId() { return postId; }

	public static class Builder {
		/**
		 * build() returns this same object every time, so setters called after build() still
		 * change it.
		 */
		private final ShareContent c = new ShareContent();

		public Builder(String targetUrl, String title, String content) {
			c.targetUrl = targetUrl;
			c.title = title;
			c.content = content;
		}

		public Builder setImagePath(String v) { c.imagePath = v; return this; }
		public Builder setImageUrl(String v) { c.imageUrl = v; return this; }
		public Builder setImageRes(int v) { c.imageRes = v; return this; }
		public Builder setMessageId(long v) { c.messageId = v; return this; }
		public Builder setActivityId(int v) { c.activityId = v; return this; }
		public Builder setPostId(long v) { c.postId = v; return this; }
		public ShareContent build() { return c; }
	}
}
