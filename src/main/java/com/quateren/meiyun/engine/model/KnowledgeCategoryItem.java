package com.quateren.meiyun.engine.model;

import org.json.JSONObject;

/**
 * 文章列表项。subTitle is the module or category name shown under the title, subTitleId the index
 * of its icon (0 to 4).
 */
public class KnowledgeCategoryItem {
	public String id;
	public String title;
	public String subTitle;
	public String imageUrl;
	public int readCount;
	public int subTitleId;

	public KnowledgeCategoryItem(String id, String title, String subTitle, int readCount, int subTitleId) {
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.readCount = readCount;
		this.subTitleId = subTitleId;
	}

	public KnowledgeCategoryItem(String topicId, String title, String icon, int views, String cname, String start) {
		this(topicId, title, cname, views, parseIndex(start));
		this.imageUrl = icon;
	}

	/** A favourite article: topic_id, title, icon. */
	public KnowledgeCategoryItem(JSONObject data) {
		this(data.optString("topic_id"), data.optString("title"), data.optString("icon"), data.optInt("views"),
				data.optString("cname"), data.optString("start"));
	}

	private static int parseIndex(String start) {
		try {
			return Integer.parseInt(start);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
