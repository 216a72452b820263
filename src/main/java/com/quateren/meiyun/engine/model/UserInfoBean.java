/*
 * Holds the logged-in user's profile and cycle settings as a mutable bean. The xUtils database
 * layer maps it to userInfoTable through its annotations. Every field except the id has a getter
 * and a setter, and the id is the table key. TopicDetails compares comment authors against the
 * user id kept here.
 */
package com.quateren.meiyun.engine.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录用户。Stored in the database and found by its userid column; an id of 0 means not yet
 * saved. startMentrualTime is yyyy-MM-dd, mentralPeriod the cycle length and mentrualDays the
 * period length.
 */
@Table(name = "userInfoTable")
public class UserInfoBean {
	@Id
	private int id;
	private String userid;
	private String phone;
	private String token;
	private String nickname;
	private String avatar;
	private String signature;
	private String birthday;
	private String startMentrualTime;
	private int mentralPeriod;
	private int mentrualDays;

	/**
	 * The id has no setter, so code outside this class cannot assign it.
	 */
	public int getId() {
		return id;
	}

	/**
	 * The accessors say UserId while the field is named userid. TopicDetails compares comment uids
	 * with this value as plain strings, so any change to its form breaks the own-comment check.
	 */
	public String getUserId() {
		return userid;
	}

	public void setUserId(String userId) {
		this.userid = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getStartMentrualTime() {
		return startMentrualTime;
	}

	public void setStartMentrualTime(String startMentrualTime) {
		this.startMentrualTime = startMentrualTime;
	}

	public int getMentralPeriod() {
		return mentralPeriod;
	}

	public void setMentralPeriod(int mentralPeriod) {
		this.mentralPeriod = mentralPeriod;
	}

	public int getMentrualDays() {
		return mentrualDays;
	}

	public void setMentrualDays(int mentrualDays) {
		this.mentrualDays = mentrualDays;
	}
}
