package com.quateren.meiyun.engine.model;

import org.json.JSONObject;

/**
 * 知识文章。From getdetail's data: title, content, addtime, views, likes, icon (share picture),
 * xicon (picture shown in the article), collect and like (1 when the user has marked it).
 */
public class KnowledgeArticle {
	private String topicId;
	private String nodeId;
	private String title;
	private String content;
	private String addTime;
	private String iconUrl;
	private String xiconUrl;
	private int readCount;
	private int likeCount;
	private boolean isCollect;
	private boolean isLike;

	public KnowledgeArticle(String topicId) {
		this.topicId = topicId;
	}

	public KnowledgeArticle(String topicId, JSONObject data) {
		this.topicId = topicId;
		title = data.optString("title");
		content = data.optString("content");
		addTime = data.optString("addtime");
		iconUrl = data.optString("icon");
		xiconUrl = data.optString("xicon");
		readCount = data.optInt("views");
		likeCount = data.optInt("likes");
		isCollect = data.optInt("collect") == 1;
		isLike = data.optInt("like") == 1;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getXiconUrl() {
		return xiconUrl;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}
}
