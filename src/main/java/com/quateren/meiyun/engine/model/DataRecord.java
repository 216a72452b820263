/*
 * Stores one user's day of basal body temperature, saliva resistance and symptom flags as a row in
 * the xUtils table userRecordTable, with phyid as the @Id key. The constructors derive recordTime,
 * in epoch milliseconds, from the day, so the date string and the timestamp start out consistent;
 * the setters can later change either one on its own. equals and hashCode look only at userid and
 * recordDate, and DataRecordDao relies on this to collapse duplicate rows in a HashSet.
 * uploadState starts at 0, the value DataRecordDao selects when it fetches a user's records that
 * have not been uploaded.
 */
package com.quateren.meiyun.engine.model;

import com.quateren.meiyun.utils.DateCommonUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;
import java.util.Random;

/***************
 * 
 * bbt 体温 卵泡液检测
 * 
 * **************/

@Table(name = "userRecordTable")
//一行一个用户数据
public class DataRecord {
	/**
	 * Row key for the ORM. saveDataRecord matches rows by userid and recordDate rather than by
	 * this key, and it copies values onto the row it finds, so an existing row keeps its phyid.
	 */
	@Id
	private int phyid;
	/**
	 * Holds either a registered user's id or, before registration, the device UUID from
	 * GlobalManager; updateDataRecordId moves rows from the second to the first.
	 */
	private String userid;
	/**
	 * Kept in hyphenated form, because jsonToDataRecord passes incoming dates through formatDate.
	 * Every lookup compares this string exactly, so two spellings of one day would give two
	 * separate rows.
	 */
	private String recordDate;
	/**
	 * combineBBT keeps only values from 36.0 to 37.5 inclusive and treats anything else, including
	 * the default 0, as no reading.
	 */
	private float bbt;
	/**
	 * Read unchanged by combineSalivaRes, where 0 stands for a missing or discarded day.
	 */
	private float resistanceSaliva;
	private String ovulationTime;
	/**
	 * A value of 1 marks a menstrual day; DAO queries compare against 1, and markAuntDay writes
	 * only 1 or 0.
	 */
	private int whetherAuntlsCome;//是否来姨妈
	private int menstrualCycle;//月经周期
	private int whetherLove;//是否同房
	private int leucorrheaSituation; // 带下情况
	private int whetherleucorrhea;// 是否带下
	private int bleedingAmount;// 出血量
	/**
	 * A value of 1 here or in whetherSleepLate makes combineBBT and combineSalivaRes drop that
	 * day's readings.
	 */
	private int whetherCold;//是否感冒
	private int whetherSleepLate;//是否熬夜
	private String auntStartTime;//月经开始时间
	private String auntGoTime;//月经结束时间
	private int version;
	/**
	 * Epoch milliseconds of recordDate, used to sort rows and to keep future days out of
	 * getAllDataRecords. saveDataRecord and updateRecordTime recompute it from recordDate.
	 */
	private long recordTime;
	private int ovulatePain;//排卵痛
	private int drunk;//饮酒 
	private int cervicalMucus;//宫颈粘液
	private int breastPain;//乳房胀痛
	private int diandiChuxue;//点滴出血
	private int ventosity;//胀气
	private int emotion;//情绪 
	private int nausea;//恶心
	private int dyspepsia;//消化不良
	private int constipation;//便秘
	private int tired;//乏力
	private int dizzy;//头晕
	private int insomnia;//失眠
	
	
    /**
     * Starts at 0 for every new object. getDataRecords returns only rows at 0, and saveDataRecord
     * leaves an existing row's value untouched.
     */
    private int uploadState = 0;
    /**
     * Static, so every DataRecord shares one generator, and setRandom replaces it for all of them
     * at once.
     */
    private static Random random = new Random();
    
    /**
     * Leaves every field at its default; jsonToDataRecord builds records this way and then sets
     * recordTime itself.
     */
    public DataRecord() {
    	
    }
    
    
    /**
     * Parses the date string to fill recordTime, which keeps the two fields consistent; setAuntDay
     * uses this form for days that have no row yet.
     */
    public DataRecord(String userId, String recordDate) {
    	this.userid = userId;
    	this.recordDate = recordDate;
    	this.recordTime = DateCommonUtils.getDateFromString(recordDate).getTime();
    }

    /**
     * Formats the Date into recordDate but takes recordTime straight from the Date, rather than
     * parsing recordDate back as the string constructor does.
     */
    public DataRecord(String userId, Date recordDate) {
    	this.userid = userId;
    	this.recordDate = DateCommonUtils.getDateString(recordDate);
    	this.recordTime = recordDate.getTime();
    }
    
    
   
	public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
	
	public int getPhyid() {
		return phyid;
	}

	public void setPhyid(int phyid) {
		this.phyid = phyid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public float getBbt() {
		return bbt;
	}

	public void setBbt(float bbt) {
		this.bbt = bbt;
	}

	public float getResistanceSaliva() {
		return resistanceSaliva;
	}

	public void setResistanceSaliva(float resistanceSaliva) {
		this.resistanceSaliva = resistanceSaliva;
	}

	public String getOvulationTime() {
		return ovulationTime;
	}

	public void setOvulationTime(String ovulationTime) {
		this.ovulationTime = ovulationTime;
	}



	
	public int getWhetherAuntlsCome() {
		return whetherAuntlsCome;
	}

	public void setWhetherAuntlsCome(int whetherAuntlsCome) {
		this.whetherAuntlsCome = whetherAuntlsCome;
	}

	public int getMenstrualCycle() {
		return menstrualCycle;
	}

	public void setMenstrualCycle(int menstrualCycle) {
		this.menstrualCycle = menstrualCycle;
	}

	public int getWhetherLove() {
		return whetherLove;
	}

	public void setWhetherLove(int whetherLove) {
		this.whetherLove = whetherLove;
	}

	public int getLeucorrheaSituation() {
		return leucorrheaSituation;
	}

	public void setLeucorrheaSituation(int leucorrheaSituation) {
		this.leucorrheaSituation = leucorrheaSituation;
	}

	public int getBleedingAmount() {
		return bleedingAmount;
	}

	public void setBleedingAmount(int bleedingAmount) {
		this.bleedingAmount = bleedingAmount;
	}

	public int getWhetherCold() {
		return whetherCold;
	}

	public void setWhetherCold(int whetherCold) {
		this.whetherCold = whetherCold;
	}

	public int getWhetherSleepLate() {
		return whetherSleepLate;
	}

	public void setWhetherSleepLate(int whetherSleepLate) {
		this.whetherSleepLate = whetherSleepLate;
	}


	public int getWhetherleucorrhea() {
		return whetherleucorrhea;
	}

	public void setWhetherleucorrhea(int whetherleucorrhea) {
		this.whetherleucorrhea = whetherleucorrhea;
	}	

	public String getAuntStartTime() {
		return auntStartTime;
	}

	public void setAuntStartTime(String auntStartTime) {
		this.auntStartTime = auntStartTime;
	}

	public String getAuntGoTime() {
		return auntGoTime;
	}

	public void setAuntGoTime(String auntGoTime) {
		this.auntGoTime = auntGoTime;
	}
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}


    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }


	public int getOvulatePain() {
		return ovulatePain;
	}


	public void setOvulatePain(int ovulatePain) {
		this.ovulatePain = ovulatePain;
	}


	public int getDrunk() {
		return drunk;
	}


	public void setDrunk(int drunk) {
		this.drunk = drunk;
	}


	public int getCervicalMucus() {
		return cervicalMucus;
	}


	public void setCervicalMucus(int cervicalMucus) {
		this.cervicalMucus = cervicalMucus;
	}


	public int getBreastPain() {
		return breastPain;
	}


	public void setBreastPain(int breastPain) {
		this.breastPain = breastPain;
	}


	public int getDiandiChuxue() {
		return diandiChuxue;
	}


	public void setDiandiChuxue(int diandiChuxue) {
		this.diandiChuxue = diandiChuxue;
	}


	public int getVentosity() {
		return ventosity;
	}


	public void setVentosity(int ventosity) {
		this.ventosity = ventosity;
	}


	public int getEmotion() {
		return emotion;
	}


	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}


	public int getNausea() {
		return nausea;
	}


	public void setNausea(int nausea) {
		this.nausea = nausea;
	}


	public int getDyspepsia() {
		return dyspepsia;
	}


	public void setDyspepsia(int dyspepsia) {
		this.dyspepsia = dyspepsia;
	}


	public int getConstipation() {
		return constipation;
	}


	public void setConstipation(int constipation) {
		this.constipation = constipation;
	}


	public int getTired() {
		return tired;
	}


	public void setTired(int tired) {
		this.tired = tired;
	}


	public int getDizzy() {
		return dizzy;
	}


	public void setDizzy(int dizzy) {
		this.dizzy = dizzy;
	}


	public int getInsomnia() {
		return insomnia;
	}


	public void setInsomnia(int insomnia) {
		this.insomnia = insomnia;
	}


	public static Random getRandom() {
		return random;
	}


	public static void setRandom(Random random) {
		DataRecord.random = random;
	}


	/**
	 * Two records are equal when userid and recordDate match, whatever their phyid or readings.
	 * This record's userid and recordDate must be non-null. DataRecordDao.updateRecordTime depends
	 * on this to drop duplicate rows.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DataRecord that = (DataRecord) o;

		if (!userid.equals(that.userid)) return false;
		return recordDate.equals(that.recordDate);

	}

	/**
	 * Combines the same two fields as equals, giving 31 times the userid hash plus the recordDate
	 * hash, so equal records share a HashSet bucket. The same non-null precondition applies.
	 */
	@Override
	public int hashCode() {
		int result = userid.hashCode();
		result = 31 * result + recordDate.hashCode();
		return result;
	}


	/**
	 * markAuntDay logs this text. It covers phyid through auntGoTime plus version and uploadState,
	 * and it leaves out recordTime and every field from ovulatePain to insomnia.
	 */
	@Override
	public String toString() {
		return "DataRecord{" +
				"phyid=" + phyid +
				", userid='" + userid + '\'' +
				", recordDate='" + recordDate + '\'' +
				", bbt=" + bbt +
				", resistanceSaliva=" + resistanceSaliva +
				", ovulationTime='" + ovulationTime + '\'' +
				", whetherAuntlsCome=" + whetherAuntlsCome +
				", menstrualCycle=" + menstrualCycle +
				", whetherLove=" + whetherLove +
				", leucorrheaSituation=" + leucorrheaSituation +
				", whetherleucorrhea=" + whetherleucorrhea +
				", bleedingAmount=" + bleedingAmount +
				", whetherCold=" + whetherCold +
				", whetherSleepLate=" + whetherSleepLate +
				", auntStartTime='" + auntStartTime + '\'' +
				", auntGoTime='" + auntGoTime + '\'' +
				", version=" + version +
				", uploadState=" + uploadState +
				'}';
	}
}
