/*
 * Saves and reloads one day of prediction results per user, translating between the engine's
 * outPutData and the PreDiction row. outputData2prediction stamps a row with today's date.
 * getPredictOutPutData looks a row up by user id and a day offset from a base date, then rebuilds
 * an outPutData with prediction2outputData. updatePrediction moves rows stored under the device
 * uuid to a real user's id. All database access goes through the shared DbUtils from
 * GlobalManager.
 */
package com.quateren.meiyun.engine.model;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.DateUtil;
import com.quateren.meiyun.utils.MathUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.List;

public class PreDictionDao {

	/**
	 * Has three outcomes: the converted row, a new default outPutData when nothing matches, or
	 * null after a DbException, so callers must handle null. For example,
	 * getYesterdayPreOutPutData passes the current Date and -1 as the offset for
	 * DateCommonUtils.getOneDay.
	 */
	public outPutData getPredictOutPutData(String userid, Date dateString, int previousDayNumer) {
		DbUtils db = GlobalManager.getManager().getFinalDb();

		outPutData outData = null;
		try {
			String needDate = DateCommonUtils.getOneDay(previousDayNumer, dateString);
			List<PreDiction> pres = db.findAll(Selector.from(PreDiction.class)
					.where("userid", "=", userid).and("currentDate", "=", needDate));
			// If several rows share the user and date, only the first returned is used.
			if (pres != null && pres.size() > 0) {
				outData = prediction2outputData(pres.get(0));
			} else {
				outData = new outPutData();
			}
		} catch (DbException e) {
			outData = null;
			e.printStackTrace();
		}
		return outData;
	}

	public outPutData getBeforeYesterdayPreOutPutData(String userid) {
		return getPredictOutPutData(userid, new Date(), -2);
	}

	public outPutData getYesterdayPreOutPutData(String userid) {
		return getPredictOutPutData(userid, new Date(), -1);
	}

	/**
	 * Same -2 offset as the overload above, but counted from the supplied date instead of now.
	 */
	public outPutData getBeforeYesterdayPreOutPutData(String userid, Date currentDate) {
		return getPredictOutPutData(userid, currentDate, -2);
	}

	/**
	 * The date is always today's, whatever day the output was computed for. The four phase and
	 * possibility values are turned into strings so they fit the row's String columns.
	 */
	public static PreDiction outputData2prediction(String userid, outPutData outputData) {
		PreDiction pre = new PreDiction();
		pre.setCurrentDate(DateUtil.getCurrentDate());
		pre.setDaysToEasy(outputData.DaysToEasy);
		pre.setDaysToMenstruation(outputData.DaysToMenstruation);
		pre.setDaysToOvulate(outputData.DaysToOvulate);
		pre.setDaysToSafeOne(outputData.DaysToSafeOne);
		pre.setDaysToSafeTwo(outputData.DaysToSafeTwo);
		pre.setExpectedDate(outputData.ExpectedDate);
		pre.setFluProb(outputData.FluProb);
		pre.setPhysiologyPhase(outputData.PhysiologyPhase);
		pre.setPregnancyProb(outputData.PregnancyProb);
		pre.setPregnantPossibility(outputData.PregnantPossibility);
		pre.setReliability(outputData.Reliability);
		pre.setUserid(userid);
		pre.setWarning(outputData.Warning);
		pre.setPastDayPhase(MathUtils.IntToString(outputData.PastDayPhase));
		pre.setDayPhase(MathUtils.IntToString(outputData.DayPhase));
		pre.setForePregnantPossibility(MathUtils.IntToString(outputData.ForePregnantPossibility));
		pre.setPastPregnantPossibility(MathUtils.IntToString(outputData.PastPregnantPossibility));
		return pre;
	}

	/**
	 * Reverses outputData2prediction field by field; id, userid, currentDate, BBT and SalivaRes
	 * have no place in outPutData and are dropped.
	 */
	public static outPutData prediction2outputData(PreDiction pre) {
		outPutData outputData = new outPutData();
		outputData.DaysToEasy = pre.getDaysToEasy();
		outputData.DaysToMenstruation = pre.getDaysToMenstruation();
		outputData.DaysToOvulate = pre.getDaysToOvulate();
		outputData.DaysToSafeOne = pre.getDaysToSafeOne();
		outputData.DaysToSafeTwo = pre.getDaysToSafeTwo();
		outputData.ExpectedDate = pre.getExpectedDate();
		outputData.FluProb = pre.getFluProb();
		outputData.PhysiologyPhase = pre.getPhysiologyPhase();
		outputData.PregnancyProb = pre.getPregnancyProb();
		outputData.PregnantPossibility = pre.getPregnantPossibility();
		outputData.Reliability = pre.getReliability();
		outputData.Warning = pre.isWarning();
		outputData.DayPhase = MathUtils.StringToInt(pre.getDayPhase());
		outputData.PastDayPhase = MathUtils.StringToInt(pre.getPastDayPhase());
		outputData.ForePregnantPossibility = MathUtils.StringToInt(pre.getForePregnantPossibility());
		outputData.PastPregnantPossibility = MathUtils.StringToInt(pre.getPastPregnantPossibility());
		return outputData;
	}

	/**
	 * Each matching row is updated on its own, and a DbException is only printed, so a failure
	 * partway leaves some rows moved and the rest still under the device uuid.
	 */
	public void updatePrediction(UserInfoBean userInfoBean) {
		DbUtils dbUtils = GlobalManager.getManager().getFinalDb();
		try {
			List<PreDiction> list = dbUtils.findAll(Selector.from(PreDiction.class).where("userid", "=", GlobalManager.getManager().getDeviceUuid()));
			// A null or empty result simply leaves nothing to update.
			if (list != null) {
				if (list.size() > 0) {
					for (PreDiction pre : list) {
						pre.setUserid(userInfoBean.getUserId());
						dbUtils.update(pre);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
