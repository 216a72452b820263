/*
 * Checks physiology.PhysiologyForecast and feature against synthetic basal temperature series.
 * cycleSeries builds 100 readings of a clean 28-day cycle. The tests read back outPutData's
 * DayPhase codes, day counters, past arrays and Warning flag. In DayPhase, 0 is the period, 1 and
 * 3 are the two safe spells, 2 is the rest of the fertile window and 4 is ovulation.
 */
package com.norratix.smartMami;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhysiologyTest {

	/** 100 days of a clean 28-day cycle ending on cycle day today: low for 14 days, then high. */
	private static float[] cycleSeries(int today) {
		// Index 0 is today and each higher index is one day further back.
		float[] bbt = new float[100];
		for (int i = 0; i < bbt.length; i++) {
			// This gives the cycle day of reading i. For example, today 3 and i 5 give (-2 % 28 +
			// 28) % 28 = 26, a high reading.
			int day = ((today - i) % 28 + 28) % 28;
			bbt[i] = day < 14 ? 36.4f : 36.9f;
		}
		return bbt;
	}

	@Test
	public void calendarFollowsTheCycleOnEveryDay() {
		for (int today = 0; today < 28; today++) {
			outPutData out = physiology.PhysiologyForecast(cycleSeries(today), null, today, null, null, 5, 28, 0);
			assertFalse(out.Warning);
			// Each counter indexes the forecast modulo 30, so a counter of 30 or more wraps back
			// to the start.
			assertEquals(0, out.DayPhase[out.DaysToMenstruation % 30]);
			// The day before the counted one must not be a period day, so the counter points at
			// the first day of the next period and not into one.
			assertTrue(out.DayPhase[out.DaysToMenstruation - 1] != 0);
			assertEquals(1, out.DayPhase[out.DaysToSafeOne % 30]);
			assertEquals(2, out.DayPhase[out.DaysToEasy % 30]);
			assertEquals(4, out.DayPhase[out.DaysToOvulate % 30]);
			assertEquals(3, out.DayPhase[out.DaysToSafeTwo % 30]);
			assertEquals(100, out.ForePregnantPossibility[out.DaysToOvulate % 30]);
			// Today's probability is the first entry of the forecast.
			assertEquals(out.ForePregnantPossibility[0], out.PregnantPossibility);
			for (int i = 1; i < 6; i++) {
				assertTrue(out.PastDayPhase[i] >= 0 && out.PastDayPhase[i] <= 4);
			}
		}
		// Period, safe period 1, ovulation and safe period 2 where the series puts them.
		assertEquals(0, physiology.PhysiologyForecast(cycleSeries(3), null, 3, null, null, 5, 28, 0).DayPhase[0]);
		assertEquals(1, physiology.PhysiologyForecast(cycleSeries(7), null, 7, null, null, 5, 28, 0).DayPhase[0]);
		assertEquals(4, physiology.PhysiologyForecast(cycleSeries(16), null, 16, null, null, 5, 28, 0).DayPhase[0]);
		assertEquals(3, physiology.PhysiologyForecast(cycleSeries(24), null, 24, null, null, 5, 28, 0).DayPhase[0]);
	}

	@Test
	public void countersPointToTheNextStartAndThePastFollowsToday() {
		outPutData out = physiology.PhysiologyForecast(cycleSeries(24), null, 24, null, null, 5, 30, 0);
		// Cycle day 24 of 30: next period in 6 days, ovulation on day 16, window 11..20.
		assertEquals(6, out.DaysToMenstruation);
		// Each counter is 6 plus the phase's first cycle day: the safe spell after 5 period days
		// gives 6 + 5 = 11, the window start gives 6 + 11 = 17, ovulation gives 6 + 16 = 22, and
		// the day after the window gives 6 + 21 = 27.
		assertEquals(11, out.DaysToSafeOne);
		assertEquals(17, out.DaysToEasy);
		assertEquals(22, out.DaysToOvulate);
		assertEquals(27, out.DaysToSafeTwo);
		// Entry i is the phase i days ago, and entry 0 stays 0. Days 23 to 21 lie after the window
		// (3), and days 20 and 19 lie inside it (2).
		assertArrayEquals(new int[] { 0, 3, 3, 3, 2, 2 }, out.PastDayPhase);
		// Only the two window days score, and the day nearer ovulation scores higher.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 40, 55 }, out.PastPregnantPossibility);
	}

	@Test
	public void withoutATemperatureAnswerTheCalendarFollowsTheEnteredCycle() {
		// A new user: no readings, cycle day 12 of 30, ovulation on day 16, window 11..20.
		outPutData out = physiology.PhysiologyForecast(new float[10], null, 12, null, null, 5, 30, 0);
		// All-zero readings show no temperature pattern, so the warning is raised while the
		// calendar still works.
		assertTrue(out.Warning);
		assertEquals(365, out.ExpectedDate);
		assertEquals(4, out.PhysiologyPhase);
		// Cycle days 12 to 17 all lie in the window, with day 16 as ovulation. So DaysToOvulate is
		// 16 - 12 = 4 and DaysToMenstruation is 30 - 12 = 18.
		assertArrayEquals(new int[] { 2, 2, 2, 2, 4, 2 }, java.util.Arrays.copyOf(out.DayPhase, 6));
		assertArrayEquals(new int[] { 0, 2, 1, 1, 1, 1 }, out.PastDayPhase);
		assertEquals(40, out.PregnantPossibility);
		assertEquals(18, out.DaysToMenstruation);
		assertEquals(4, out.DaysToOvulate);
	}

	@Test
	public void anUnknownStartDateIsFoundInTheTemperatures() {
		// 365 days since the period means not known: the fall three days ago is its start.
		float[] bbt = cycleSeries(3);
		// High readings drop from 36.9 to 36.7, so the rise is 0.3 degrees instead of 0.5.
		for (int i = 0; i < bbt.length; i++)
			bbt[i] = bbt[i] > 36.5f ? 36.7f : bbt[i];
		feature f = new feature(new userData(bbt, null, 365, 5, 28, 0));
		assertEquals(3, f.getDayAfterMenstruation());
		// The last rise, onto cycle day 14 of the previous cycle, lies 28 - 14 + 3 = 17 readings
		// back.
		assertEquals(17, f.getDayAfterOvulate());
		outPutData out = physiology.PhysiologyForecast(bbt, null, 365, null, null, 5, 28, 0);
		assertFalse(out.Warning);
		// Once the start is found, the forecast matches the one made with cycle day 3 given
		// directly.
		assertArrayEquals(physiology.PhysiologyForecast(bbt, null, 3, null, null, 5, 28, 0).DayPhase, out.DayPhase);
	}

	@Test
	public void noOvulationFoundNoLongerCrashes() {
		// A flat series finds no temperature rise: feature marks 365 and warns.
		float[] flat = new float[100];
		java.util.Arrays.fill(flat, 36.5f);
		outPutData out = physiology.PhysiologyForecast(flat, flat, 0, new outPutData(), new outPutData(), 5, 28, 0);
		assertNotNull(out);
		assertTrue(out.Warning);
	}

	@Test
	public void temperatureBandsIncludeTheirLowerEdge() {
		// Each reading sits exactly on a band's lower edge. Both the current and the earlier fever
		// score must already give that band's value.
		float[] edges = { 36.8f, 37.1f, 37.3f, 37.6f };
		int[] scores = { 10, 40, 60, 90 };
		for (int i = 0; i < edges.length; i++) {
			float[] bbt = new float[100];
			java.util.Arrays.fill(bbt, edges[i]);
			feature f = new feature(new userData(bbt, bbt, 10, 5, 28, 0));
			assertEquals(scores[i], f.getFluFeature());
			assertEquals(scores[i], f.getFluBeforeFeature());
		}
	}

	@Test
	public void healthStatusBitZeroForcesThePeriod() {
		// A status of 1 sets bit zero. Cycle day 20, which the series puts outside the period,
		// still comes out as period in both the phase and today's forecast.
		outPutData out = physiology.PhysiologyForecast(cycleSeries(20), null, 20, null, null, 5, 28, 1);
		assertEquals(0, out.PhysiologyPhase);
		assertEquals(0, out.DayPhase[0]);
	}
}
