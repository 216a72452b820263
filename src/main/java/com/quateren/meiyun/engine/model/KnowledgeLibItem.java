/*
 * Holds one knowledge category taken from a JSON node (its id, title, item count and description),
 * with the JSON constructor handing its values to the field constructor.
 */
package com.quateren.meiyun.engine.model;

import org.json.JSONObject;

public class KnowledgeLibItem {
	public String id;
	public String title;
	public int count ;// 该分类下知识数量
	public String describe;

	/**
	 * The JSON keys node_id, name and num fill id, title and count; optString and optInt give an
	 * empty string or 0 for a missing key, so a partial node still builds an item.
	 */
	public KnowledgeLibItem(JSONObject o) {
		this(o.optString("node_id"), o.optString("name"), o.optInt("num"),
				o.optString("describe"));
	}

	public KnowledgeLibItem(String id, String name, int num,String describe) {
		this.id = id;
		this.title = name;
		this.count = num;
		this.describe = describe;
	}

	@Override
	public String toString() {
		return "KnowledgeLibItem{" +
				"id='" + id + '\'' +
				", title='" + title + '\'' +
				", count=" + count +
				", describe='" + describe + '\'' +
				'}';
	}
}
