package de.dorretra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
		assertNull(CommonUtils.cleanTitle(null));
	}

	@Test
	public void aCoverIsWrittenEvenWhenAGarbageCollectionRunsDuringItsDownload() throws Exception {
		stubs.web.StubWebServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = CommonUtils.saveCover("http://image.tmdb.org/t/p/w342/kept.jpg", "kept.jpg", RuntimeEnvironment.getApplication());
		File cover = new File(Environment.getExternalStorageDirectory(), "Moviethek/covers/" + name);
		for (int i = 0; i < 100 && !cover.isFile(); i++) {
			System.gc();
			Thread.sleep(50);
			// Picasso hands finished downloads on in batches after 200 ms of the looper clock
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(cover.isFile());
	}
}
