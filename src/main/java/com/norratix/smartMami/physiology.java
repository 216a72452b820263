package com.norratix.smartMami;

/**
 * Runs feature and diagnose over one day's input and lays the result out as a calendar.
 *
 * Taken where the code leaves the choice open: the ovulation day is 14 days before the next
 * period (diagnose's D4 = DAO + 14); the fertile window runs from five days before to four days
 * after it; the period covers cycle days 0 to the menstruation length - 1. Each DaysTo* counts
 * the days until the next start of that phase (1 up to the cycle length, so a phase that starts
 * today points to the next cycle). The pregnancy possibility is 100 on the ovulation day, 15 less
 * for each day away from it inside the fertile window, and 0 outside it. The past days come from
 * today's cycle day too, so the previous outputs are not needed. When diagnose warns (no usable
 * temperature answer), the calendar is laid out by the same rules from the entered days since the
 * period started, period length and cycle length; Warning and Reliability stay as diagnose gives
 * them.
 */
public class physiology {

	public static outPutData PhysiologyForecast(float[] bbt, float[] saliva, int daysSinceMenstruation,
			outPutData yesterday, outPutData beforeYesterday, int menstruationDays, int cycleDays,
			int healthStatus) {
		userData input = new userData(bbt, saliva, daysSinceMenstruation, menstruationDays, cycleDays,
				healthStatus);
		diagnose result = new diagnose(new feature(input));

		outPutData out = new outPutData();
		out.PhysiologyPhase = result.GetPhase();
		out.PregnancyProb = result.GetPregnancyProb();
		out.ExpectedDate = result.GetExpectedDate();
		out.FluProb = result.GetFluProb();
		out.Warning = result.IsWarning();
		out.Reliability = result.GetReliability();
		int cycle = result.GetPhysiologyCycle();
		int period = result.get_menstruationCycle();
		int day = result.GetMenstruationDay();
		// 本次测量无效: the calendar follows the entered cycle.
		if (out.Warning) {
			cycle = cycleDays;
			period = menstruationDays;
			day = daysSinceMenstruation;
		}
		int ovulation = cycle - 14;
		int today = day % cycle;

		for (int i = 0; i < out.DayPhase.length; i++) {
			out.DayPhase[i] = dayPhase(today + i, cycle, period, ovulation);
			out.ForePregnantPossibility[i] = possibility(today + i, cycle, ovulation);
		}
		for (int i = 1; i < out.PastDayPhase.length; i++) {
			out.PastDayPhase[i] = dayPhase(today - i, cycle, period, ovulation);
			out.PastPregnantPossibility[i] = possibility(today - i, cycle, ovulation);
		}
		out.PregnantPossibility = out.ForePregnantPossibility[0];
		out.DaysToMenstruation = daysTo(0, today, cycle);
		out.DaysToSafeOne = daysTo(period, today, cycle);
		out.DaysToEasy = daysTo(ovulation - 5, today, cycle);
		out.DaysToOvulate = daysTo(ovulation, today, cycle);
		out.DaysToSafeTwo = daysTo(ovulation + 5, today, cycle);
		return out;
	}

	private static int cycleDay(int day, int cycle) {
		return ((day % cycle) + cycle) % cycle;
	}

	private static int dayPhase(int day, int cycle, int period, int ovulation) {
		int d = cycleDay(day, cycle);
		if (d < period)
			return 0;
		if (d == ovulation)
			return 4;
		if (d < ovulation - 5)
			return 1;
		if (d <= ovulation + 4)
			return 2;
		return 3;
	}

	private static int possibility(int day, int cycle, int ovulation) {
		int d = cycleDay(day, cycle);
		return d >= ovulation - 5 && d <= ovulation + 4 ? 100 - 15 * Math.abs(d - ovulation) : 0;
	}

	private static int daysTo(int start, int today, int cycle) {
		return cycleDay(start - today - 1, cycle) + 1;
	}
}
