/*
 * Reads and writes DataRecord rows through the DbUtils instance from GlobalManager, treating
 * userid plus the recordDate string as the key of a day. combineBBT and combineSalivaRes fill
 * fixed 100-slot arrays by walking back one day at a time. The menstrual-day helpers step forward
 * or backward in the same way, and each step is a separate query. Single-day writes go through
 * saveDataRecord, which updates the matching row or inserts a new one; markAuntDay calls it
 * through setAuntDay to flag or clear runs of days. Every DbException is caught and printed, so
 * callers get null or a partial result instead of an exception.
 */
package com.quateren.meiyun.engine.model;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRecordDao {
    /**
     * Number of days that combineBBT and combineSalivaRes look back, counting the current day, and
     * the length of the arrays they return.
     */
    private static final int MAX_LENGTH = 100;


    /**
     * Chooses the branch taken in markAuntDay; mentrual_go_select has no case there, so passing it
     * changes nothing.
     */
    public enum RecordSaveState {
        mentrual_come_select,
        mentrual_come_deselect,
        mentrual_go_select,
        mentrual_go_deselect,

    }

    /**
     * 体温处理
     * 1. 去除感冒和熬夜的数据
     * 2. 去除不在正常体温范围的数据
     */
    public float[] combineBBT(String userId, String currentDay) {
        // Index i holds the reading from i days before currentDay, index 0 currentDay's own. A 0
        // means no usable reading: no record, a cold or late night flagged, or a value outside
        // 36.0 to 37.5 inclusive. Each call runs up to 100 single-day queries.
        float[] bbts = new float[MAX_LENGTH];

        for (int i = 0; i < MAX_LENGTH; i++) {
            String date = DateCommonUtils.getOneDay(-i, currentDay);
            DataRecord record = getDataRecordByDate(userId, date);
            if (record == null) {
                bbts[i] = 0;
            } else {
                if (record.getWhetherCold() == 1 || record.getWhetherSleepLate() == 1) {
                    //感冒了|| 熬夜影响
                    bbts[i] = 0;
                } else if (record.getBbt() < 36f || record.getBbt() > 37.5f) {
                    bbts[i] = 0;
                } else {
                    bbts[i] = record.getBbt();
                }
            }
        }

        return bbts;
    }

    /**
     * 唾液结晶处理
     * 1. 去除感冒和熬夜的数据
     */
    public float[] combineSalivaRes(String userId, String currentDay) {
        // Uses the same layout as combineBBT, where index i is i days before currentDay, but
        // applies no range check. Any stored value passes unless the day is missing or flagged for
        // a cold or a late night, and those days give 0.
        float[] salivaRes = new float[MAX_LENGTH];
        for (int i = 0; i < MAX_LENGTH; i++) {
            String date = DateCommonUtils.getOneDay(-i, currentDay);
            DataRecord record = getDataRecordByDate(userId, date);
            if (record == null) {
                salivaRes[i] = 0;
            } else {
                if (record.getWhetherCold() == 1 || record.getWhetherSleepLate() == 1) {
                    //感冒了|| 熬夜影响
                    salivaRes[i] = 0;
                } else {
                    salivaRes[i] = record.getResistanceSaliva();
                }
            }
        }

        return salivaRes;
    }

    /**
     * 获取一天的数据
     * @param date
     * @return
     */
    public static DataRecord getDataRecordByDate(String userId, String date) {
        DataRecord dataRecordGet = null;
        try {
            // findFirst returns a single row even when several share this userid and date. The
            // result is null when nothing matches or the query throws.
            dataRecordGet = GlobalManager.getManager().getFinalDb().findFirst(Selector.from(DataRecord.class)
                    .where("userid", "=", userId)
                    .and(WhereBuilder.b("recordDate", "=", date)));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return dataRecordGet;
    }

    /**
     * 获取一个用户未上传的记录
     *
     * @return
     */
    public List<DataRecord> getDataRecords(String userid) {
        List<DataRecord> dataRecordList = null;
        if (userid != null) {
            try {
                // Selects only rows still at uploadState 0. The result is null when userid is null
                // or the query throws.
                dataRecordList = GlobalManager.getManager().getFinalDb().findAll(Selector.from(DataRecord.class)
                        .where("userid", "=", userid)
                        .and(WhereBuilder.b("uploadState", "=", 0)));

            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return dataRecordList;
    }

    /**
     * 获取一个用户截至当前时间的记录
     *
     * @return
     */
    public List<DataRecord> getAllDataRecords(String userid) {
        List<DataRecord> dataRecordList = null;
        if (userid != null) {
            try {
                // The recordTime limit below the current instant excludes days later than now. The
                // true argument to orderBy asks xUtils for descending order, so the newest day
                // comes first.
                dataRecordList = GlobalManager.getManager().getFinalDb().findAll(Selector.from(DataRecord.class)
                        .where("userid", "=", userid)
                        .and("recordTime", "<", System.currentTimeMillis())
                        .orderBy("recordTime", true));

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return dataRecordList;
    }


    /**
     * 获取所有月经日期的数据
     *
     * @return
     */
    public List<DataRecord> getMentrualDateRecords(String userid) {
        List<DataRecord> dataRecordList = null;
        if (userid != null) {
            try {
                // Selects only days with whetherAuntlsCome set to 1, in the same recordTime order
                // as getAllDataRecords.
                dataRecordList = GlobalManager.getManager().getFinalDb().findAll(Selector
                        .from(DataRecord.class)
                        .where("userid", "=", userid)
                        .and(WhereBuilder.b("whetherAuntlsCome", "=", 1))
                        .orderBy("recordTime", true));

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return dataRecordList;

    }


    /**
     * 所有月经天
     */

    public static List<String> allAuntDays(String userid) {
        List<DataRecord> dr = null;
        try {
            dr = GlobalManager.getManager().getFinalDb().findAll(Selector
                    .from(DataRecord.class)
                    .where("userid", "=", userid)
                    .and(WhereBuilder.b("whetherAuntlsCome", "=", 1)));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Stays null rather than becoming an empty list when the user has no flagged days or the
        // query failed, so callers must check for null.
        List<String> allAuntDays = null;
        if (dr != null && dr.size() > 0) {
            allAuntDays = new ArrayList<String>();
            for (DataRecord D : dr) {
                allAuntDays.add(D.getRecordDate());
            }
        }
        return allAuntDays;
    }

    /**
     * 获取当前大姨妈的开始日期
     */
    public String getStartMentrualDay(String userid, String day) {
        // Starts from day itself, which is never checked, and scans the ten previous days. Each
        // flagged day overwrites start, and because i grows, the result is the earliest flagged
        // day in that window, even across unflagged gaps. With day-1, day-2 and day-5 flagged it
        // returns day-5; with none flagged it returns day.
        String start = day;
        for (int i = 1; i <= 10; i++) {
            String nextDay = DateCommonUtils.getOneDay(-i, day);
            List<DataRecord> record = null;

            try {
                record = GlobalManager.getManager().getFinalDb().findAll(Selector
                        .from(DataRecord.class)
                        .where("userid", "=", userid)
                        .and(WhereBuilder.b("recordDate", "=", nextDay)));
            } catch (DbException e) {
                e.printStackTrace();
            }

            if (record != null && record.size() > 0) {
                // Only the first row is read if duplicates exist for nextDay.
                if (record.get(0).getWhetherAuntlsCome() == 1) {
                    start = nextDay;
                }

            }
        }

        return start;
    }

    public void deleteDataRecord(UserInfoBean userInfo) {


    }

    /**
     * 用户注册成功后用用户 id 更新本机记录的 userid
     *
     * @param userInfo
     */
    public static void updateDataRecordId(UserInfoBean userInfo) {
        List<DataRecord> dataRecordList = null;

        try {
            // Selects the rows saved under the device UUID and rewrites each to the registered id
            // with its own update call. These rows are not merged with any the user already has
            // for the same recordDate, so such a day ends up with two rows.
            dataRecordList = GlobalManager.getManager().getFinalDb().findAll(Selector.from(DataRecord.class)
                    .where("userid", "=", GlobalManager.getManager()
                            .getDeviceUuid()));

            if (dataRecordList != null && dataRecordList.size() > 0) {
                for (int i = 0; i < dataRecordList.size(); i++) {
                    DataRecord dataRecord = dataRecordList.get(i);
                    dataRecord.setUserid(userInfo.getUserId());
                    GlobalManager.getManager().getFinalDb().update(dataRecord);

                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 用户更新记录到日历上
     *
     * @param dataRecord
     */
    public static void saveDataRecord(String userid, DataRecord dataRecord) {
        // A null userid falls back to the device UUID, the id used before registration. It only
        // steers the lookup; an inserted record keeps whatever userid it already carries.
        if (userid == null) {
            userid = GlobalManager.getManager().getDeviceUuid();
        }
        try {
            DataRecord dataRecordGet = GlobalManager.getManager().getFinalDb().findFirst(Selector
                    .from(DataRecord.class).where("userid", "=", userid).and(WhereBuilder.b("recordDate", "=", dataRecord.getRecordDate())));


            // An existing row is updated in place. Every field except phyid, userid, recordDate
            // and uploadState is copied from the incoming record, and recordTime is recomputed
            // from the date. A new DataRecord field must be added to this list, or its value will
            // never reach a day that already has a row.
            if (dataRecordGet != null) {
                dataRecordGet.setWhetherAuntlsCome(dataRecord.getWhetherAuntlsCome());
                dataRecordGet.setEmotion(dataRecord.getEmotion());
                dataRecordGet.setCervicalMucus(dataRecord.getCervicalMucus());
                dataRecordGet.setRecordTime(DateCommonUtils.getDateFromString(dataRecord.getRecordDate()).getTime());
                dataRecordGet.setMenstrualCycle(dataRecord.getMenstrualCycle());
                dataRecordGet.setAuntGoTime(dataRecord.getAuntGoTime());
                dataRecordGet.setAuntStartTime(dataRecord.getAuntStartTime());
                dataRecordGet.setBbt(dataRecord.getBbt());
                dataRecordGet.setBleedingAmount(dataRecord.getBleedingAmount());
                dataRecordGet.setVersion(dataRecord.getVersion());
                dataRecordGet.setLeucorrheaSituation(dataRecord.getLeucorrheaSituation());
                dataRecordGet.setWhetherAuntlsCome(dataRecord.getWhetherAuntlsCome());
                dataRecordGet.setWhetherCold(dataRecord.getWhetherCold());
                dataRecordGet.setWhetherleucorrhea(dataRecord.getWhetherleucorrhea());
                dataRecordGet.setWhetherLove(dataRecord.getWhetherLove());
                dataRecordGet.setWhetherSleepLate(dataRecord.getWhetherSleepLate());
                dataRecordGet.setResistanceSaliva(dataRecord.getResistanceSaliva());
                dataRecordGet.setOvulationTime(dataRecord.getOvulationTime());
                dataRecordGet.setOvulatePain(dataRecord.getOvulatePain());
                dataRecordGet.setDrunk(dataRecord.getDrunk());
                dataRecordGet.setBreastPain(dataRecord.getBreastPain());
                dataRecordGet.setDiandiChuxue(dataRecord.getDiandiChuxue());
                dataRecordGet.setVentosity(dataRecord.getVentosity());
                dataRecordGet.setNausea(dataRecord.getNausea());
                dataRecordGet.setDyspepsia(dataRecord.getDyspepsia());
                dataRecordGet.setConstipation(dataRecord.getConstipation());
                dataRecordGet.setTired(dataRecord.getTired());
                dataRecordGet.setDizzy(dataRecord.getDizzy());
                dataRecordGet.setInsomnia(dataRecord.getInsomnia());
                GlobalManager.getManager().getFinalDb().update(dataRecordGet);

            } else {
                // No row exists yet for this user and day, so the incoming object is inserted as
                // it stands.
                GlobalManager.getManager().getFinalDb().save(dataRecord);
            }

            MyLog.i("day =" + dataRecord.getRecordDate() + "is aunt come " + dataRecord.getWhetherAuntlsCome());
        } catch (DbException e) {
            MyLog.i("error " + e);
            e.printStackTrace();
        }
    }


    /**
     * 将DataRecord转为JSONObject
     *
     * @param dataRecord
     * @return
     * @throws JSONException
     */
    public static JSONObject toJSONObject(DataRecord dataRecord) throws JSONException {
        // Exports only a subset: phyid, recordTime, uploadState and every field from ovulatePain
        // to insomnia are not written. Dates pass through format, so hyphens are removed and a
        // null date becomes the string null.
        JSONObject json = new JSONObject();
        json.put("userid", dataRecord.getUserid());
        json.put("recordDate", format(dataRecord.getRecordDate()));
        json.put("menstrualCycle", dataRecord.getMenstrualCycle());
        json.put("auntGoTime", format(dataRecord.getAuntGoTime()));
        json.put("auntStartTime", format(dataRecord.getAuntStartTime()));
        json.put("bbt", dataRecord.getBbt());
        json.put("bleedingAmount", dataRecord.getBleedingAmount());
        json.put("version", dataRecord.getVersion());
        json.put("leucorrheaSituation", dataRecord.getLeucorrheaSituation());
        json.put("whetherAuntlsCome", dataRecord.getWhetherAuntlsCome());
        json.put("whetherCold", dataRecord.getWhetherCold());
        json.put("whetherleucorrhea", dataRecord.getWhetherleucorrhea());
        json.put("whetherLove", dataRecord.getWhetherLove());
        json.put("whetherSleepLate", dataRecord.getWhetherSleepLate());
        json.put("resistanceSaliva", dataRecord.getResistanceSaliva());
        json.put("ovulationTime", format(dataRecord.getOvulationTime()));
        return json;
    }

    /**
     * 新建DataRecord
     *
     * @param json
     * @return
     */
    public static DataRecord jsonToDataRecord(JSONObject json) {
        // Reverses toJSONObject for the same keys. Missing keys give the org.json defaults of an
        // empty string or 0, and the floats get their explicit 0, so fields outside that key set
        // stay at their defaults. Dates go back through formatDate, and the four-character string
        // null written by format is kept as it is. recordTime comes from parsing the reformatted
        // recordDate.
        DataRecord data = new DataRecord();
        data.setUserid(json.optString("userid"));
        String dateStr = formatDate(json.optString("recordDate"));
        data.setRecordDate(dateStr);
        data.setRecordTime(DateCommonUtils.getDateFromString(dateStr).getTime());
        data.setMenstrualCycle(json.optInt("menstrualCycle"));
        data.setAuntGoTime(formatDate(json.optString("auntGoTime")));
        data.setAuntStartTime(formatDate(json.optString("auntStartTime")));
        data.setBbt((float) json.optDouble("bbt", 0));
        data.setBleedingAmount(json.optInt("bleedingAmount"));
        data.setVersion(json.optInt("version"));
        data.setLeucorrheaSituation(json.optInt("leucorrheaSituation"));
        data.setWhetherAuntlsCome(json.optInt("whetherAuntlsCome"));
        data.setWhetherCold(json.optInt("whetherCold"));
        data.setWhetherleucorrhea(json.optInt("whetherleucorrhea"));
        data.setWhetherLove(json.optInt("whetherLove"));
        data.setWhetherSleepLate(json.optInt("whetherSleepLate"));
        data.setResistanceSaliva((float) json.optDouble("resistanceSaliva", 0));
        data.setOvulationTime(formatDate(json.optString("ovulationTime")));
        return data;
    }

    /**
     * Only strings of exactly eight characters are reshaped, split 4-2-2 with hyphens, so abcdefgh
     * becomes abcd-ef-gh. Anything else is returned unchanged, including null, an empty string and
     * a value that already has hyphens.
     */
    public static String formatDate(String date) {
        if (date != null && date.length() == 8) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
                    + date.substring(6);
        }
        return date;
    }

    /**
     * Removes every hyphen, which undoes formatDate for hyphenated dates. A null input becomes the
     * four-letter string null, not a JSON null.
     */
    public static String format(String date) {
        return date != null ? date.replaceAll("-", "") : "null";
    }

    /**
     * 更新记录表 用timestamp
     *
     * @param DB
     */
    public static void updateRecordTime(DbUtils DB) {
        // Rewrites the whole table. It loads every row, keeps one per userid and recordDate,
        // deletes all rows, then saves the survivors again with recordTime recomputed. Every row
        // needs a non-null userid and recordDate for the HashSet step.
        List<DataRecord> dataRecordList = null;
        try {
            dataRecordList = DB.findAll(DataRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (dataRecordList == null || dataRecordList.size() == 0) {
            return;
        }

        // 按 userid + recordDate 去重
        Set<DataRecord> newDataList = new HashSet<DataRecord>();
        // Dedupes by userid and recordDate through DataRecord.equals. HashSet.add keeps the first
        // equal element, so the copy earliest in findAll order survives. Every row, duplicates
        // included, is deleted before the kept ones are saved again.
        newDataList.addAll(dataRecordList);
        try {
            DB.deleteAll(dataRecordList);
        } catch (DbException e) {
            e.printStackTrace();
        }
        dataRecordList.clear();
        // HashSet iteration order bears no relation to the loaded order, so the survivors are
        // saved back in arbitrary order.
        dataRecordList.addAll(newDataList);

        if (dataRecordList != null && dataRecordList.size() > 0) {
            try {
                for (DataRecord dataRecord : dataRecordList) {
                    String day = dataRecord.getRecordDate();
                    // Recomputed from the date string so that the timestamp used for sorting
                    // matches recordDate.
                    dataRecord.setRecordTime(DateCommonUtils.getDateFromString(day).getTime());
                    DB.save(dataRecord);
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isAuntComeCurrent(String userId, String day) {
        // True only when the day has a row whose whetherAuntlsCome is 1; a missing row counts as
        // not flagged.
        boolean isAuntCome = true;
        DataRecord dataRecord = getDataRecordByDate(userId, day);
        if (dataRecord != null) {
            isAuntCome = dataRecord.getWhetherAuntlsCome() == 1;
        } else {
            isAuntCome = false;
        }

        return isAuntCome;
    }

    /**
     * 是否显示月经
     * @param userId
     * @param day
     * @return
     */
    public static boolean isDisplayAuntCome(String userId, String day) {
        // True when none of the mentruation_days days before day is flagged, meaning day would
        // start a new period; day itself is not checked. With the fallback of 5, day-1 through
        // day-5 are queried.
        int mentruation_days = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_days", 5);

        for (int i = 1; i <= mentruation_days; i++) {
            String date = DateCommonUtils.getOneDay(-i, day);
            if (isAuntComeCurrent(userId, date)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否需要将两个不同日期的月经合并在一起
     *
     * @param userId
     * @param day
     * @return
     */
    public static boolean needCombine(String userId, String day) {

        int mentruation_interval_day = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_interval_day", 28);

        // Uses integer division. The fallback interval of 28 gives range 9, so day+1 through day+8
        // are checked. An interval below 6 gives range 1 or less, the loop never runs, and the
        // result is false.
        int range = mentruation_interval_day / 3;
        for (int i = 1; i < range; i++) {
            String date = DateCommonUtils.getOneDay(i, day);
            if (isAuntComeCurrent(userId, date)) {
                return true;
            }
        }

        return false;
    }

    public static void markAuntDay(DataRecord dataRecord, RecordSaveState state) {

        int mentruation_days = MeiyunApplication.getSharedPreferencesUtil().getValue("mentruation_days", 5);
        MyLog.i("dataRecord =" + dataRecord + ",state= " + state);
        String userId = dataRecord.getUserid();
        String day = dataRecord.getRecordDate();
        int i = 0;
        // Each step below costs at least one query, and each setAuntDay call adds a lookup plus an
        // update or insert.
        switch (state) {
            // Clears the run of consecutive flagged days that starts at day itself and stops at
            // the first unflagged one. With day, day+1 and day+2 flagged and day+3 not, those
            // three are cleared; if day is not flagged, nothing changes.
            case mentrual_come_select:
                i = 0;
                while (true) {
                    String date = DateCommonUtils.getOneDay(i, day);
                    if (isAuntComeCurrent(userId, date)) {
                        setAuntDay(userId, day, i, false);
                        i++;
                    } else {
                        break;
                    }
                }
                break;
            case mentrual_come_deselect:
                // needCombine found a flagged day inside the interval/3 window ahead, so marking
                // day, day+1 and onward ends at that day and bridges the gap. With day+4 flagged,
                // day through day+3 are marked. The loop ends only because that flagged day
                // exists.
                if (needCombine(userId, day)) {
                    i = 0;
                    while (true) {
                        setAuntDay(userId, day, i, true);
                        i++;
                        String date = DateCommonUtils.getOneDay(i, day);
                        if (isAuntComeCurrent(userId, date)) {
                            break;
                        }
                    }
                } else {
                    // No later period is close by, so a fixed run is marked; the fallback of 5
                    // marks day through day+4.
                    i = 0;
                    while (i < mentruation_days) {
                        setAuntDay(userId, day, i, true);
                        i++;
                    }
                }
                break;

            case mentrual_go_deselect:
                // If day is flagged, clear the flagged days that follow it and keep day as the
                // last one. Otherwise mark day and walk backwards, marking each earlier day until
                // the previous flagged day is reached, at most mentruation_days days in all.
                if (isAuntComeCurrent(userId, day)) {
                    // With day+1 and day+2 flagged and day+3 not, both are cleared and day stays
                    // the last flagged day.
                    i = 1;
                    while (true) {
                        String date = DateCommonUtils.getOneDay(i, day);
                        if (isAuntComeCurrent(userId, date)) {
                            setAuntDay(userId, day, i, false);
                            i++;
                        } else {
                            break;
                        }
                    }
                } else {
                    // With the fallback of 5 and day-2 flagged, day and day-1 are marked and the
                    // walk stops. With no flagged day nearby, day through day-4 are marked.
                    i = 0;
                    while (i > -mentruation_days) {
                        setAuntDay(userId, day, i, true);
                        i--;
                        String date = DateCommonUtils.getOneDay(i, day);
                        if (isAuntComeCurrent(userId, date)) {
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * i is an offset from day, positive going forward. A day with no row gets a new record from
     * the string constructor, so recordTime is set. saveDataRecord then finds any existing row
     * again and copies this object's values back onto it, so only the flag changes.
     */
    private static void setAuntDay(String userId, String day, int i, boolean marked) {
        String date = DateCommonUtils.getOneDay(i, day);
        DataRecord dataRecord = getDataRecordByDate(userId, date);
        if (dataRecord == null) {
            dataRecord = new DataRecord(userId, date);
        }
        dataRecord.setWhetherAuntlsCome(marked ? 1 : 0);
        saveDataRecord(userId, dataRecord);
    }

}
