/*
 * A mutable row bean mapped to the PreDiction table, keyed by id, that stores one day of engine
 * results for one user; PreDictionDao fills it from an outPutData and turns it back into one. Most
 * results are kept as ints with plain getters and setters. DayPhase, PastDayPhase and the two
 * fore/past possibility fields are Strings, because the DAO passes them through
 * MathUtils.IntToString when saving and MathUtils.StringToInt when loading. The DAO finds rows by
 * userid together with currentDate.
 */
package com.quateren.meiyun.engine.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "PreDiction")
public class PreDiction {
	/**
	 * Primary key column; outputData2prediction never sets it, so a freshly built row keeps the
	 * default 0.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * Matched by equality in the DAO's queries; updatePrediction rewrites rows holding the device
	 * uuid here to the user's id.
	 */
	private String userid;
	/**
	 * Compared as an exact string against DateCommonUtils.getOneDay output, so it must be stored
	 * in that same format; outputData2prediction fills it from DateUtil.getCurrentDate.
	 */
	private String currentDate;
	private int PhysiologyPhase;
	/**
	 * Neither this nor SalivaRes is copied by either conversion in PreDictionDao, so they survive
	 * only through direct setter use.
	 */
	private String BBT;
	private String  SalivaRes;
	/**
	 * Kept apart from PregnancyProb below; the DAO copies each of the two to its own outPutData
	 * field.
	 */
	private int pregnantPossibility;
	private int FluProb;
	private int ExpectedDate;
	private int PregnancyProb;
	private int DaysToOvulate;
	private int DaysToMenstruation;
	private int DaysToSafeOne;
	private int DaysToEasy;
	private int DaysToSafeTwo;
	/**
	 * Holds the text form MathUtils.IntToString produces; the read path needs it to be parseable
	 * by MathUtils.StringToInt.
	 */
	private String DayPhase;
	private String PastDayPhase;
	private int Reliability;
	/**
	 * Exposed through isWarning rather than a get-style getter, which the DAO relies on when
	 * copying back.
	 */
	private boolean Warning;
	/**
	 * Both this and pastPregnantPossibility follow the same string round trip as DayPhase.
	 */
	private String forePregnantPossibility;
	private String pastPregnantPossibility;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBBT() {
		return BBT;
	}

	public void setBBT(String bBT) {
		BBT = bBT;
	}

	public String getSalivaRes() {
		return SalivaRes;
	}

	public void setSalivaRes(String salivaRes) {
		SalivaRes = salivaRes;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public int getPhysiologyPhase() {
		return PhysiologyPhase;
	}

	public void setPhysiologyPhase(int physiologyPhase) {
		PhysiologyPhase = physiologyPhase;
	}

	public int getPregnantPossibility() {
		return pregnantPossibility;
	}

	public void setPregnantPossibility(int pregnantPossibility) {
		this.pregnantPossibility = pregnantPossibility;
	}

	public int getFluProb() {
		return FluProb;
	}

	public void setFluProb(int fluProb) {
		FluProb = fluProb;
	}

	public int getPregnancyProb() {
		return PregnancyProb;
	}

	public void setPregnancyProb(int pregnancyProb) {
		PregnancyProb = pregnancyProb;
	}

	public int getExpectedDate() {
		return ExpectedDate;
	}

	public void setExpectedDate(int expectedDate) {
		ExpectedDate = expectedDate;
	}

	public int getDaysToOvulate() {
		return DaysToOvulate;
	}

	public void setDaysToOvulate(int daysToOvulate) {
		DaysToOvulate = daysToOvulate;
	}

	public int getDaysToMenstruation() {
		return DaysToMenstruation;
	}

	public void setDaysToMenstruation(int daysToMenstruation) {
		DaysToMenstruation = daysToMenstruation;
	}

	public int getDaysToSafeOne() {
		return DaysToSafeOne;
	}

	public void setDaysToSafeOne(int daysToSafeOne) {
		DaysToSafeOne = daysToSafeOne;
	}

	public int getDaysToEasy() {
		return DaysToEasy;
	}

	public void setDaysToEasy(int daysToEasy) {
		DaysToEasy = daysToEasy;
	}

	public int getDaysToSafeTwo() {
		return DaysToSafeTwo;
	}

	public void setDaysToSafeTwo(int daysToSafeTwo) {
		DaysToSafeTwo = daysToSafeTwo;
	}

	public String getDayPhase() {
		return DayPhase;
	}

	public void setDayPhase(String dayPhase) {
		DayPhase = dayPhase;
	}

	public String getPastDayPhase() {
		return PastDayPhase;
	}

	public void setPastDayPhase(String pastDayPhase) {
		PastDayPhase = pastDayPhase;
	}

	public int getReliability() {
		return Reliability;
	}

	public void setReliability(int reliability) {
		Reliability = reliability;
	}

	public boolean isWarning() {
		return Warning;
	}

	public void setWarning(boolean warning) {
		Warning = warning;
	}

	public String getPastPregnantPossibility() {
		return pastPregnantPossibility;
	}

	public void setPastPregnantPossibility(String pastPregnantPossibility) {
		this.pastPregnantPossibility = pastPregnantPossibility;
	}

	public String getForePregnantPossibility() {
		return forePregnantPossibility;
	}

	public void setForePregnantPossibility(String forePregnantPossibility) {
		this.forePregnantPossibility = forePregnantPossibility;
	}

	/**
	 * Lists every field except BBT and SalivaRes, quoting the String fields.
	 */
	@Override
	public String toString() {
		return "PreDiction{" +
				"id=" + id +
				", userid='" + userid + '\'' +
				", currentDate='" + currentDate + '\'' +
				", PhysiologyPhase=" + PhysiologyPhase +
				", pregnantPossibility=" + pregnantPossibility +
				", FluProb=" + FluProb +
				", ExpectedDate=" + ExpectedDate +
				", PregnancyProb=" + PregnancyProb +
				", DaysToOvulate=" + DaysToOvulate +
				", DaysToMenstruation=" + DaysToMenstruation +
				", DaysToSafeOne=" + DaysToSafeOne +
				", DaysToEasy=" + DaysToEasy +
				", DaysToSafeTwo=" + DaysToSafeTwo +
				", DayPhase='" + DayPhase + '\'' +
				", PastDayPhase='" + PastDayPhase + '\'' +
				", Reliability=" + Reliability +
				", Warning=" + Warning +
				", forePregnantPossibility='" + forePregnantPossibility + '\'' +
				", pastPregnantPossibility='" + pastPregnantPossibility + '\'' +
				'}';
	}
}
