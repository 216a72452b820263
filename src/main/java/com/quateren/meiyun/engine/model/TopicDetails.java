/*
 * Builds a topic's detail model from the data object of a detail response. The constructor copies
 * the topic fields and turns each commentlist entry into a TopicComment. It reads the logged-in
 * user from GlobalManager while building, and that decides which comments are the viewer's own. So
 * the object reflects whoever was logged in when it was made. Afterwards only the collect and like
 * flags change, through their setters.
 */
package com.quateren.meiyun.engine.model;

import com.quateren.meiyun.manager.GlobalManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情, from questiondetail's data: topic_id, title, content, addtime, icon, comments (count),
 * likes, collect, like, and commentlist, whose items are cid, uid, content, avatar, addtime, like,
 * nickname, likes, pic. A comment is the user's own when its uid is the logged-in user's.
 */
public class TopicDetails {
	private String topicId;
	private String title;
	private String content;
	private String addTime;
	private String iconUrl;
	private int commentCount;
	private int likesCount;
	private boolean isCollect;
	private boolean isLike;
	/**
	 * This list is created up front, so getComments never returns null, even when the response has
	 * no commentlist.
	 */
	private List<TopicComment> comments = new ArrayList<TopicComment>();

	public TopicDetails(JSONObject data) {
		topicId = data.optString("topic_id");
		title = data.optString("title");
		content = data.optString("content");
		addTime = data.optString("addtime");
		iconUrl = data.optString("icon");
		// This count comes from the separate comments field, not from the size of commentlist.
		commentCount = data.optInt("comments");
		likesCount = data.optInt("likes");
		// Both flags arrive as ints, and only exactly 1 reads as true. A missing field gives 0
		// from optInt, and any other number also reads false.
		isCollect = data.optInt("collect") == 1;
		isLike = data.optInt("like") == 1;
		// The user is read once, before the loop. When nobody is logged in it is null, and then no
		// comment is marked as the viewer's own.
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		JSONArray list = data.optJSONArray("commentlist");
		// A missing commentlist makes optJSONArray return null, which ends the loop at once and
		// leaves the list empty.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.optJSONObject(i);
			// In each entry, "like" is the viewer's flag and "likes" is the count. A comment is
			// the viewer's own only when its uid text equals the user's id exactly.
			comments.add(new TopicComment(c.optString("cid"), c.optString("uid"), c.optString("content"),
					c.optString("avatar"), c.optString("addtime"), c.optInt("like") == 1, c.optString("nickname"),
					user != null && c.optString("uid").equals(user.getUserId()), c.optInt("likes"), c.optString("pic")));
		}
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

	public String getAddTime() {
		return addTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getLikesCount() {
		return likesCount;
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

	public List<TopicComment> getComments() {
		return comments;
	}
}
