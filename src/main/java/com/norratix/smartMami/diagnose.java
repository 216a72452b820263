/*
 * Turns a feature object into a diagnosis: cycle length, an estimated menstruation day, pregnancy
 * and cold probabilities, a countdown to the due date, the current phase and reliability. Building
 * with a feature, or calling setBaseFeature, runs CalculateDiagnose. That method copies and
 * derives the values, or, if the feature is flagged, only clears the feature's flag and sets this
 * object's own Warning. Until a feature without a warning is diagnosed, the getters return the
 * defaults from init.
 */
package com.norratix.smartMami;

public class diagnose {

	private int MenstruationDay;
	private int PhysiologyCycle; // 生理周期
	private int menstruationCycle; // 月经周期
	private int healthStatus; // 身体状况
	private int PregnancyProb; // 怀孕可能性
	private int FluProb; // 易感冒可能性
	private int ExpectedDate; // 预产期，返回值为距离预产期多少天，最小为0
	private int Phase; // 0为月经期，1为卵泡期，2为排卵期，3为黄体期
	private feature baseFeature; // 计算时所依赖的特征
	private boolean Warning; // 警报
	private int Reliability; // 预测可信度

	/**
	 * Takes a weighted average of four candidate day counts. Each weight is the smallest of
	 * several feature scores or their complements to 100. D1 is half the cycle, D2 is zero, D3 is
	 * the days since menstruation capped at half the cycle, and D4 is the days since ovulation
	 * plus 14 capped at the full cycle.
	 */
	private void CalculateMenstruationDay(feature F1) {
		int Ov = F1.getOvulateFeature();
		int Me = F1.getMenstruationFeature();
		int MeP = F1.getMenstruationPhaseFeature();
		int FoP = F1.getFollicularPhaseFeature();
		int OvP = F1.getOvulatePhaseFeature();
		int LuP = F1.getLutealPhaseFeature();

		int Flu = F1.getFluFeature();
		int FluB = F1.getFluBeforeFeature();

		int DAM = F1.getDayAfterMenstruation();
		int DAO = F1.getDayAfterOvulate();

		int N_Ov = 100 - Ov;
		int N_Me = 100 - Me;
		int N_Flu = 100 - Flu;
		int N_FluB = 100 - FluB;
		
		int menCycleDays = F1.get_menstruationCycle();
		
		
		
		
		int QR1 = Ov;
		if (QR1 > N_Flu)
			QR1 = N_Flu;
		int D1 = PhysiologyCycle / 2;
		
		int QR2 = Me;
		if (QR2 > N_FluB)
			QR2 = N_FluB;
		int D2 = 0;
		
		int QR3 = N_Me;
		if (QR3 > N_Ov)
			QR3 = N_Ov;
		int MePorFoP = MeP;
		if (FoP > MePorFoP)
			MePorFoP = FoP;
		if (QR3 > MePorFoP)
			QR3 = MePorFoP;
		int D3 = DAM + 0;
		if (D3 > PhysiologyCycle / 2)
			D3 = PhysiologyCycle / 2;
		
		int QR4 = N_Me;
		if (QR4 > N_Ov)
			QR4 = N_Ov;
		int OvPorLuP = OvP;
		if (LuP > OvPorLuP)
			OvPorLuP = LuP;
		if (QR4 > OvPorLuP)
			QR4 = OvPorLuP;
		int D4 = DAO + 14;
		if (D4 > PhysiologyCycle)
			D4 = PhysiologyCycle;
		
		// A weight sum of zero would divide by zero, so MenstruationDay then keeps its previous
		// value, which is -1 at first.
		if (QR1 + QR2 + QR3 + QR4 == 0) { // 如果四个值都为0则返回warning
			Warning = true;
		} else {
			Warning = false;

			// 以四个权重对四个估计天数加权平均
			MenstruationDay = (QR1 * D1 + QR2 * D2 + QR3 * D3 + QR4 * D4)
					/ (QR1 + QR2 + QR3 + QR4);	
		}
		
		
		// A menstruation-phase score above 90 caps the result one below the period length; e.g. a
		// length of 6 caps it at 5.
		if(MeP > 90 && MenstruationDay >= menCycleDays)
			MenstruationDay = menCycleDays-1;
	}

	private void calculate_menstruationCycle(feature F1) {
		menstruationCycle = F1.get_menstruationCycle();
	}

	private void calculate_healthStatus(feature F1) {
		healthStatus = F1.get_healthStatus();
	}

	private void CalculatePregnancyProb(feature F1) {
		PregnancyProb = F1.getPregnancyFeature();
	}

	private void CalculateFluProb(feature F1) {
		FluProb = F1.getFluFeature();
	}

	/**
	 * A pregnancy score of 60 or more gives 266 minus the days since ovulation, floored at 0; e.g.
	 * 20 days gives 246. Otherwise the value is 365, the same as the init default.
	 */
	private void CalculateExpectedDate(feature F1) {
		if (F1.getPregnancyFeature() >= 60) {
			ExpectedDate = 266 - F1.getDayAfterOvulate();
			if (ExpectedDate < 0)
				ExpectedDate = 0;
		} else
			ExpectedDate = 365;
	}

	/**
	 * The checks run in order and a later match overwrites an earlier one, so a tie goes to the
	 * later phase; equal follicular and luteal scores give 3.
	 */
	private void CalculatePhase(feature F1) {
		int Me = F1.getMenstruationPhaseFeature();
		int Fo = F1.getFollicularPhaseFeature();
		int Ov = F1.getOvulatePhaseFeature();
		int Lu = F1.getLutealPhaseFeature();
		if (Me >= Fo && Me >= Lu && Me >= Ov)
			Phase = 0;
		if (Fo >= Ov && Fo >= Lu && Fo >= Me)
			Phase = 1;
		if (Ov >= Lu && Ov >= Fo && Ov >= Me)
			Phase = 2;
		if (Lu >= Ov && Lu >= Fo && Lu >= Me)
			Phase = 3;
	}

	private void CalculatePhysiologyCycle(feature F1) {
		PhysiologyCycle = F1.getPhysiologyCycle();
	}

	public diagnose(feature F1) {
		init();
		baseFeature = F1;
		CalculateDiagnose(F1);
	}

	public diagnose() {
		init();
	}

	private void init() {
		MenstruationDay = -1;
		PhysiologyCycle = 28;
		menstruationCycle = 6;
		healthStatus = 0;
		PregnancyProb = 0;
		FluProb = 0;
		ExpectedDate = 365;
		// 4 lies outside the 0–3 codes listed on the field, so it marks a phase not yet computed.
		Phase = 4;
		Warning = false;
		Reliability = 0;
	}

	public void CalculateDiagnose(feature F1) {
		if (F1.IsWarning() == false) {
			// PhysiologyCycle must be copied first, because CalculateMenstruationDay uses it for
			// D1 and for the caps on D3 and D4.
			CalculatePhysiologyCycle(F1);
			CalculateMenstruationDay(F1);
			CalculatePregnancyProb(F1);
			CalculateFluProb(F1);
			CalculateExpectedDate(F1);
			CalculatePhase(F1);
			calculate_menstruationCycle(F1);
			calculate_healthStatus(F1);
			Reliability = F1.GetReliability();
		} else { // 本次测量无效
			// Only Reliability and Warning change here; every other field keeps the value from the
			// previous diagnosis.
			F1.DropWarning();
			Reliability = F1.GetReliability();
			Warning = true;
		}
	}

	public int GetMenstruationDay() {
		return MenstruationDay;
	}

	public int GetPregnancyProb() {
		return PregnancyProb;
	}

	public int GetFluProb() {
		return FluProb;
	}

	public int GetExpectedDate() {
		return ExpectedDate;
	}

	public int GetPhase() {
		return Phase;
	}

	public int GetPhysiologyCycle() {
		return PhysiologyCycle;
	}

	public int get_menstruationCycle() {
		return menstruationCycle;
	}

	public int get_healthStatus() {
		return healthStatus;
	}

	public boolean IsWarning() {
		return Warning;
	}

	public void DropWarning() {
		Warning = false;
	}

	public int GetReliability() {
		return Reliability;
	}

	public feature getBaseFeature() {
		return baseFeature;
	}

	/**
	 * Replacing the feature recomputes the diagnosis at once, so the getters reflect the new
	 * feature right away.
	 */
	public void setBaseFeature(feature BaseFeature) {
		baseFeature = BaseFeature;
		CalculateDiagnose(BaseFeature);
	}

}
