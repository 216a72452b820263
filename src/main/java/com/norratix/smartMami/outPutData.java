package com.norratix.smartMami;

/**
 * One day's forecast. DayPhase and ForePregnantPossibility are indexed by days ahead ([0] is
 * today), PastDayPhase and PastPregnantPossibility by days ago ([0] is unused). Day phases: 0
 * period, 1 safe period before the fertile window, 2 fertile window, 3 safe period after it, 4
 * ovulation day.
 */
public class outPutData {

	public int PhysiologyPhase; // 所处生理期
	public int PregnantPossibility; // 今日爱爱怀孕可能性
	public int FluProb; // 易感冒可能性
	public int ExpectedDate = 365; // 预产期是多少天后，365为未预测到怀孕
	public int PregnancyProb; // 已怀孕可能性
	public int DaysToOvulate; // 距下次排卵还有天数
	public int DaysToMenstruation; // 距下次月经开始还有天数
	public int DaysToSafeOne; // 距下次安全期1开始还有天数
	public int DaysToEasy; // 距下次易孕开始还有天数
	public int DaysToSafeTwo; // 距下次安全期2开始还有天数
	public boolean Warning; // 是否警报
	public int Reliability; // 可信度

	public int[] DayPhase = new int[30];
	public int[] PastDayPhase = new int[6];
	public int[] ForePregnantPossibility = new int[30];
	public int[] PastPregnantPossibility = new int[6];

	public int GetPhysiologyPhase() {
		return PhysiologyPhase;
	}

	public int GetPregnantPossibility() {
		return PregnantPossibility;
	}

	public int GetDaysToOvulate() {
		return DaysToOvulate;
	}

	public int GetDaysToMenstruation() {
		return DaysToMenstruation;
	}

	public int GetDaysToSafeOne() {
		return DaysToSafeOne;
	}

	public int GetDaysToEasy() {
		return DaysToEasy;
	}

	public int GetDaysToSafeTwo() {
		return DaysToSafeTwo;
	}

	public int GetPregnancyProb() {
		return PregnancyProb;
	}

	public int GetExpectedDate() {
		return ExpectedDate;
	}

	public boolean IsWarning() {
		return Warning;
	}

	public int GetReliability() {
		return Reliability;
	}
}
