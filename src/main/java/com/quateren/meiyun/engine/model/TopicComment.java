/*
 * Holds one comment on a topic, built from a server list entry. It keeps the author's nickname and
 * avatar, the text, the reply time, an optional picture and the like state. After construction
 * only the like flag, the like count and the local picture can change. Everything else, including
 * whether the comment is the viewer's own, is fixed by the constructor.
 */
package com.quateren.meiyun.engine.model;

/** 评论。getTopicId() gives the comment's own id (cid). */
public class TopicComment {
	private String cid;
	private String uid;
	private String content;
	private String iconUrl;
	private String replyTime;
	private boolean isLike;
	private String nickname;
	/**
	 * This is decided once, by whoever builds the comment, and has no setter.
	 */
	private boolean isSelf;
	private int likeCount;
	private String pic;
	/**
	 * The constructor does not set this, so it stays null until setLocalpic is called; pic holds
	 * the address the server gave.
	 */
	private String localpic;

	public TopicComment(String cid, String uid, String content, String iconUrl, String replyTime, boolean isLike,
			String nickname, boolean isSelf, int likeCount, String pic) {
		this.cid = cid;
		this.uid = uid;
		this.content = content;
		this.iconUrl = iconUrl;
		this.replyTime = replyTime;
		this.isLike = isLike;
		this.nickname = nickname;
		this.isSelf = isSelf;
		this.likeCount = likeCount;
		this.pic = pic;
	}

	public String getTopicId() {
		return cid;
	}

	public String getContent() {
		return content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public boolean isLike() {
		return isLike;
	}

	/**
	 * The like flag and the like count have setters so a like or an unlike can update this comment
	 * in place without rebuilding it.
	 */
	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getPic() {
		return pic;
	}

	public String getLocalpic() {
		return localpic;
	}

	public void setLocalpic(String localpic) {
		this.localpic = localpic;
	}
}
