package de.dorretra.common;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void aLendDateLateInTheEveningKeepsItsDay() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			assertEquals("Jan 2, 2026", CommonUtils.formatDateTime(RuntimeEnvironment.getApplication(), "2026-01-02 23:30:00"));
			assertEquals("", CommonUtils.formatDateTime(RuntimeEnvironment.getApplication(), "02.01.2026"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aShopTitleIsCleanedForTheSearch() {
		assertEquals("Kaffee mit Konrad", CommonUtils.cleanTitle("Kaffee mit Konrad DVD 2 Disc Edition"));
	}
}
