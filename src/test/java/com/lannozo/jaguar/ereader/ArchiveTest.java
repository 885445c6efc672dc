/*
 * Exercises the news archive for a logged-in reader: the days and video pager shown, downloading,
 * reading, deleting and cancelling an edition, the expired-subscription redirect, receiver
 * cleanup, CryptoUtils failures and the daily reminder alarm. Robolectric's DownloadManager only
 * records requests, so download() does the fetch itself with the recorded URL and headers, writes
 * the file, marks it successful and broadcasts completion. HostDownloadManager makes the cursor's
 * local filename column answer with the path from the local URI, so code reading that column finds
 * the written file.
 */
package com.lannozo.jaguar.ereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.lannozo.jaguar.ereader.utilities.CryptoException;
import com.lannozo.jaguar.ereader.utilities.CryptoUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ArchiveTest.HostDownloadManager.class)
public class ArchiveTest extends AppHost {

	/**
	 * Indexed by day offset: index 0 is today, and each higher index is one day earlier, matching
	 * weekDay() and the Saturday calculation below.
	 */
	static final int[] DAYS = { R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4,
			R.id.tv_day5, R.id.tv_day6, R.id.tv_day7 };
	/**
	 * The per-day delete controls that appear in edit mode.
	 */
	static final int[] TYPES = { R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5,
			R.id.type6, R.id.type7 };
	/**
	 * The per-day labels reading DOWNLOAD or READ.
	 */
	static final int[] STATES = { R.id.arrow11, R.id.arrow22, R.id.arrow33, R.id.arrow44,
			R.id.arrow55, R.id.arrow66, R.id.arrow77 };

	/** The device's part of a download: its cursor reports the file's path. */
	@Implements(DownloadManager.class)
	public static class HostDownloadManager extends ShadowDownloadManager {
		@Override
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			return new CursorWrapper(super.query(query)) {
				@Override
				public String getString(int column) {
					return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME) ? Uri
							.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
							.getPath() : super.getString(column);
				}
			};
		}
	}

	/** The index of the first shown day with an edition: a week day. */
	static int weekDay() {
		// Steps back from today past Saturday and Sunday: on a Sunday it moves to Saturday and
		// then Friday and returns 2, on a Saturday it returns 1, and on weekdays it returns 0.
		Calendar day = Calendar.getInstance();
		int i = 0;
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			day.add(Calendar.DAY_OF_YEAR, -1);
			i++;
		}
		return i;
	}

	static String state(Activity archive, int day) {
		return ((TextView) archive.findViewById(STATES[day])).getText().toString().trim();
	}

	/** Taps a day, then does the device's part: fetches, writes and reports the download. */
	File download(Activity archive, int day) throws Exception {
		// The tap must start a request whose id the app stored under the day's key; that id is
		// then used to find the recorded request.
		click(archive, DAYS[day]);
		assertEquals("Your download has started", ShadowToast.getTextOfLatestToast());
		long id = prefs.getDownloadId(String.valueOf(day));
		DownloadManager manager = app.getSystemService(DownloadManager.class);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
		// The app's own request headers are replayed so the server sees its session, and the bytes
		// are written to the destination the app gave DownloadManager.
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString())
				.openConnection();
		for (Pair<String, String> header : request.getRequestHeaders()) {
			connection.setRequestProperty(header.first, header.second);
		}
		File file = new File(request.getDestination().getPath());
		Files.write(file.toPath(), connection.getInputStream().readAllBytes());
		// Size, progress and status are set before the broadcast so that a query made on
		// completion sees a finished download.
		request.setTotalSize(file.length());
		request.setBytesSoFar(file.length());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		return file;
	}

	@Test
	public void archiveShowsTheLastDaysAndTheServersVideos() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		// The first day shows today's date and upper-case short weekday; on a default screen the
		// fourth day is shown and the fifth is hidden, and the pager holds the server's three
		// videos.
		assertEquals(new SimpleDateFormat("dd").format(new Date()),
				((TextView) archive.findViewById(R.id.tv_day1)).getText());
		assertEquals(new SimpleDateFormat("EE").format(new Date()).toUpperCase(),
				((TextView) archive.findViewById(R.id.tv_weeknamefirst)).getText());
		assertTrue(shown(archive, R.id.tv_day4));
		assertFalse(shown(archive, R.id.day5_layout));
		ViewPager videos = (ViewPager) archive.findViewById(R.id.view_pager);
		assertEquals(3, videos.getAdapter().getCount());
		// The first page's image holds a drawable once its thumbnail has loaded.
		assertNotNull(((ImageView) ((ViewGroup) videos.getChildAt(0)).getChildAt(0))
				.getDrawable());
	}

	@Test
	@Config(qualifiers = "large")
	public void archiveShowsSevenDaysOnLargeScreensAndNoWeekendEditions() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		assertTrue(shown(archive, R.id.day7_layout));
		// DAY_OF_WEEK % 7 is the offset back to the latest Saturday: Sunday (1) gives index 1,
		// Monday (2) gives 2, and Saturday (7) gives 0; the seven days of a large screen cover
		// every result.
		int saturday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7);
		click(archive, DAYS[saturday]);
		assertEquals("Business Daily Edition is not available on weekends",
				ShadowToast.getTextOfLatestToast());
		// A refused weekend tap stores no download id, so the -1 default remains.
		assertEquals(-1, prefs.getDownloadId(String.valueOf(saturday)));
	}

	@Test
	public void downloadSavesTheEditionEncryptedAndShowsRead() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		int day = weekDay();
		File file = download(archive, day);
		// The saved file's name ends in BD.pdf and its bytes no longer begin with the %PDF header,
		// because the app stored it encrypted.
		assertTrue(file.getName().endsWith("BD.pdf"));
		assertEquals("READ", state(archive, day));
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void readingOpensTheDecryptedEditionInTheViewer() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		int day = weekDay();
		File file = download(archive, day);
		click(archive, DAYS[day]);
		// A second tap on a downloaded day opens MuPDFActivity on a decrypted copy, whose text
		// contains the edition name taken from the saved file's prefix.
		Intent viewer = shadowOf(archive).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		String pdf = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()),
				"ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains("Business Daily " + file.getName().replace("BD.pdf", "")));
	}

	@Test
	public void deleteFromTheEditIconRemovesTheEditionAndShowsDownload() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		int day = weekDay();
		File file = download(archive, day);
		// The edit icon reveals the day's delete control, and confirming the dialog removes the
		// file and resets the label.
		click(archive, R.id.iv_edit);
		assertTrue(shown(archive, TYPES[day]));
		click(archive, TYPES[day]);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertFalse(file.exists());
		assertEquals("DOWNLOAD", state(archive, day));
	}

	@Test
	public void aDestroyedArchiveLeavesNoReceiverBehind() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		// recreate() destroys the activity and builds a new one; exactly one completion receiver
		// left shows that the old instance unregistered its own.
		archive.recreate();
		idle();
		assertEquals(1, shadowOf(app).getReceiversForIntent(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
	}

	@Test
	public void longPressWhileDownloadingCancelsTheDownload() throws Exception {
		Activity archive = launchLoggedIn("reader@example.com", true);
		int day = weekDay();
		click(archive, DAYS[day]);
		// A long press while the download is still pending asks for confirmation, and confirming
		// removes the request, clears the stored id and resets the label.
		archive.findViewById(DAYS[day]).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
		assertEquals(-1, prefs.getDownloadId(String.valueOf(day)));
		assertEquals("DOWNLOAD", state(archive, day));
	}

	@Test
	public void anExpiredSubscriptionOpensTheExpiredScreen() throws Exception {
		// An unpaid account is sent to the expired screen at launch, and again when a day is
		// tapped.
		Activity archive = launchLoggedIn("reader@example.com", false);
		assertEquals(SubscriptionExpiredActivity.class.getName(), shadowOf(archive)
				.getNextStartedActivity().getComponent().getClassName());
		click(archive, DAYS[weekDay()]);
		assertEquals(SubscriptionExpiredActivity.class.getName(), shadowOf(archive)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decryptingAWrongOrCorruptFileFails() throws Exception {
		// Decrypting with a different key, or decrypting the plain file that was never encrypted,
		// must both raise CryptoException rather than produce output.
		File plain = File.createTempFile("edition", ".pdf");
		File encrypted = File.createTempFile("edition", ".enc");
		Files.write(plain.toPath(), "%PDF-1.4 Business Daily".getBytes("UTF-8"));
		CryptoUtils.encrypt("CHANGE_ME_16BYTE", plain, encrypted);
		assertThrows(CryptoException.class,
				() -> CryptoUtils.decrypt("ANOTHER_16_BYTES", encrypted, plain));
		assertThrows(CryptoException.class,
				() -> CryptoUtils.decrypt("CHANGE_ME_16BYTE", plain, encrypted));
	}

	@Test
	public void dailyReminderPostsANotificationThatOpensTheApp() throws Exception {
		launchLoggedIn("reader@example.com", true);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The app schedules an alarm that repeats once a day; firing it by hand must post a
		// notification whose content intent opens SplashScreenActivity.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		alarms.fireAlarm(alarm);
		idle();
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
				.getAllNotifications().get(0);
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}
}
