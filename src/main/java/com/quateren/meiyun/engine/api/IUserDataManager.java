/*
 * Declares local storage of a user's daily physiology records: lookup by date, saving, and listing
 * both the records still to upload and the marked menstruation days. It also registers observers
 * that are told when a record changes, and converts a record into an outPutData forecast.
 */
package com.quateren.meiyun.engine.api;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.engine.model.UserInfoBean;

import java.util.Date;
import java.util.List;

public interface IUserDataManager {

	/**
	 * Receives the user id and the record involved each time a record is saved.
	 */
	public interface DataRecordChangedObserver{
		void onDataChanged(String userid, DataRecord record);
	}

	void markAuntDay(DataRecord record, DataRecordDao.RecordSaveState whichButton);

	String getFirstDayMentrualComing(String id, String recordDate);
	/**
	 * 依据日期获取数据
	 * 
	 * @param userId
	 * @param date
	 * @return
	 */
	DataRecord getDataRecordByDate(String userId, Date date);

	/**
	 * 保存或者更新数据信息到本地
	 * 
	 * @param userId
	 * @param record
	 */
	void saveDataRecord(String userId, DataRecord record);

	/**
	 * 获取所有还没有上传到服务器的生理参数
	 * 
	 * @param userInfo
	 * @return
	 */
	List<DataRecord> getAllNeedUploadDataRecord(UserInfoBean userInfo);

	/**
	 * 获取该用户所有的生理数据记录
	 * @param uid
	 * @return
	 */
    List<DataRecord> getAllRecords(String uid);

	/**
	 * 获取用户标注的姨妈日列表
	 * @param uid
	 * @return
	 */
	List<String> getUserMarkAuntDays(String uid);

	void addDataRecordChangedObserver(DataRecordChangedObserver observer);

	void removeDataRecordChangedObserver(DataRecordChangedObserver observer);

	/**
	 * Builds an outPutData forecast from the given record's user and date.
	 */
	outPutData changeOutPutData(DataRecord dataRecordByDate);
}
