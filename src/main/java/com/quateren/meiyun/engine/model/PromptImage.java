/*
 * A plain mutable holder for one promotional image entry. It keeps the picture address, the page
 * address it leads to, a related topic id and its own id, each read and set through its own getter
 * and setter.
 */
package com.quateren.meiyun.engine.model;

/** 众筹推广图: picture, page it opens, related topic and its own id. */
public class PromptImage {
	private String imageUrl;
	private String jumpUrl;
	private String tid;
	/**
	 * This id is numeric, while tid is kept as text.
	 */
	private int id;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
