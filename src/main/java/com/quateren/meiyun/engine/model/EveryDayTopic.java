package com.quateren.meiyun.engine.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 问答话题: topic_id, title, content, icon (list of picture addresses), addtime, likes, comments. */
public class EveryDayTopic {
	private String topicId;
	private String title;
	private String content;
	private List<String> iconUrl;
	private String addTime;
	private int likeCount;
	private int commentCount;

	public EveryDayTopic(String topicId, String title, String content, List<String> iconUrl, String addTime,
			int likeCount, int commentCount) {
		this.topicId = topicId;
		this.title = title;
		this.content = content;
		this.iconUrl = iconUrl;
		this.addTime = addTime;
		this.likeCount = likeCount;
		this.commentCount = commentCount;
	}

	public EveryDayTopic(JSONObject data) {
		this(data.optString("topic_id"), data.optString("title"), data.optString("content"), icons(data),
				data.optString("addtime"), data.optInt("likes"), data.optInt("comments"));
	}

	private static List<String> icons(JSONObject data) {
		List<String> icons = new ArrayList<String>();
		JSONArray array = data.optJSONArray("icon");
		for (int i = 0; array != null && i < array.length(); i++)
			icons.add(array.optString(i));
		return icons;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<String> getIconUrl() {
		return iconUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
