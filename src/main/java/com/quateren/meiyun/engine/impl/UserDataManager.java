/*
 * Implements IUserDataManager on top of DataRecordDao for records and PreDictionDao for stored
 * predictions; some DataRecordDao calls are static, others go through the recordDao instance.
 * Saving a record writes it through the DAO first, then notifies every registered observer on the
 * calling thread while the observer list is locked. Forecasts combine a user's stored temperature
 * and saliva series with cycle settings from shared preferences, then pass them to
 * physiology.PhysiologyForecast.
 */
package com.quateren.meiyun.engine.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norratix.smartMami.outPutData;
import com.norratix.smartMami.physiology;
import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IUserDataManager;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.engine.model.PreDictionDao;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class UserDataManager implements IUserDataManager {

	private DataRecordDao recordDao = null;
	private PreDictionDao preDao = null;
	/**
	 * Guarded by synchronizing on the list itself in every method that reads or changes it.
	 */
	private List<DataRecordChangedObserver> observers = null;

	public UserDataManager(Context context) {
		this.recordDao = new DataRecordDao();
		this.preDao = new PreDictionDao();
		this.observers = new ArrayList<IUserDataManager.DataRecordChangedObserver>();
	}

	/**
	 * Returns the smallest of the four day counts in today's prediction. For example, DaysToEasy
	 * 5, DaysToMenstruation 12, DaysToSafeOne 3 and DaysToSafeTwo 9 give min(5,12)=5 and
	 * min(3,9)=3, so the result is 3. With no stored prediction, a freshly constructed outPutData
	 * is used, so its default field values decide the result.
	 */
	public int getDaysLeftForCurrentPhysiologicalState() {
		// Today's stored prediction of the signed-in user, or of this device without one.
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		outPutData pre = preDao.getPredictOutPutData(user == null ? GlobalManager.getManager().getDeviceUuid() : user.getUserId(), new Date(), 0);
		if (pre == null) {
			pre = new outPutData();
		}
		int easyDays = pre.DaysToEasy;
		int mentruationDays = pre.DaysToMenstruation;
		int safeDaysOne = pre.DaysToSafeOne;
		int safeDaysTwo = pre.DaysToSafeTwo;
		int temp_1 = easyDays < mentruationDays ? easyDays : mentruationDays;
		int temp_2 = safeDaysOne < safeDaysTwo ? safeDaysOne : safeDaysTwo;
		return temp_1 < temp_2 ? temp_1 : temp_2;
	}

	/**
	 * The contains check makes registering the same observer twice a no-op, so each observer is
	 * notified only once per save.
	 */
	@Override
	public void addDataRecordChangedObserver(DataRecordChangedObserver observer) {
		synchronized (observers) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	@Override
	public void removeDataRecordChangedObserver(DataRecordChangedObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	@Override
	public DataRecord getDataRecordByDate(String userId, Date date) {
		String dateString = DateCommonUtils.getFormat().format(date);
		return DataRecordDao.getDataRecordByDate(userId, dateString);
	}

	@Override
	public void markAuntDay(DataRecord record, DataRecordDao.RecordSaveState whichButton) {
		DataRecordDao.markAuntDay(record, whichButton);
	}

	@Override
	public String getFirstDayMentrualComing(String id, String recordDate) {
		return recordDao.getStartMentrualDay(id, recordDate);
	}

	/**
	 * Observers are called inside the lock while the list is being iterated. Because the lock is
	 * reentrant, an observer could still add or remove observers from onDataChanged, and doing so
	 * would break the iteration, so observers must not do it. Observers see the record only after
	 * the DAO save has returned.
	 */
	@Override
	public void saveDataRecord(String userId, DataRecord record) {
		DataRecordDao.saveDataRecord(userId, record);
		synchronized (observers) {
			for (DataRecordChangedObserver observer : observers) {
				observer.onDataChanged(userId, record);
			}
		}
	}

	/**
	 * A null user yields null rather than an empty list, so callers must check for it.
	 */
	@Override
	public List<DataRecord> getAllNeedUploadDataRecord(UserInfoBean userInfo) {
		if (userInfo == null) {
			return null;
		} else {
			return recordDao.getDataRecords(userInfo.getUserId());
		}
	}

	@Override
	public List<DataRecord> getAllRecords(String uid) {
		return recordDao.getAllDataRecords(uid);
	}

	@Override
	public List<String> getUserMarkAuntDays(String uid) {
		return DataRecordDao.allAuntDays(uid);
	}

	/**
	 * Cycle length and menstruation length come from preferences, defaulting to 28 and 5, and are
	 * passed to the forecast together with a day count since menstruation.
	 */
	@Override
	public outPutData changeOutPutData(DataRecord record) {
		String id = record.getUserid();
		String date = record.getRecordDate();
		float[] bbt = recordDao.combineBBT(id, date);
		float[] saliva = recordDao.combineSalivaRes(id, date);
		int mentrualPeriod = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_interval_day", 28);
		int mentrualDays = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_days", 5);
		String lastauntday = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_start_day", "");
		List<DataRecord> auntrecord = recordDao.getMentrualDateRecords(record.getUserid());
		int targetday = 1;
		// When menstruation records exist, the first one returned anchors the count, shifted by
		// the menstruation length. For example, if timeDifference gives 3 and mentrualDays is 5,
		// targetday becomes 3 + 5 - 1 = 7. When there are none, the start day saved in preferences
		// is used with no shift.
		if (auntrecord != null && auntrecord.size() > 0) {
			DataRecord lastrecord = auntrecord.get(0);
			String aunteandday = lastrecord.getRecordDate();
			targetday = DateCommonUtils.timeDifference(aunteandday, DateCommonUtils.getTodayStr());
			targetday = targetday + mentrualDays - 1;
		} else {
			targetday = DateCommonUtils.timeDifference(lastauntday, DateCommonUtils.getTodayStr());
		}
		MyLog.i("姨妈周期 ＝" + mentrualPeriod + ",姨妈持续＝" + mentrualDays + ",据上次姨妈时间＝" + targetday);
		return physiology.PhysiologyForecast(bbt, saliva, targetday, null, null, mentrualDays, mentrualPeriod, 0);
	}
}
