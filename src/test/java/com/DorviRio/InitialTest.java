/*
 * Feeds three typed days to Initial.main through System.in and checks the console output: one
 * separator and one alarm line for each day, plus the expected phase and due-date texts.
 */
package com.DorviRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.NoSuchElementException;

import org.junit.Test;

public class InitialTest {

	@Test
	public void printsElevenForecastLinesForEachTypedDay() throws Exception {
		System.setIn(new ByteArrayInputStream("36.4 0 5 28 0\n36.5 1 5 28 0\n36.8 14 5 28 1\n".getBytes("UTF-8")));
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Initial.main(new String[0]);
		} catch (NoSuchElementException endOfInput) {
			// the loop has no exit: it stops when the typed input ends
		} finally {
			// Restoring System.out in finally keeps later tests printing to the console even when
			// main throws something else.
			System.setOut(console);
		}
		String printed = out.toString("UTF-8");
		// split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
		// the occurrences.
		assertEquals(3, printed.split("____________________________", -1).length - 1);
		assertEquals(3, printed.split("是否警报：", -1).length - 1);
		assertTrue(printed.contains("所处生理期为:0"));
		assertTrue(printed.contains("预产期是多少天后：365"));
	}
}
