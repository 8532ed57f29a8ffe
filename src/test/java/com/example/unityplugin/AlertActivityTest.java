/*
 * Checks AlertActivity's scheduling, cancelling, notifications and reminder mail, and Utility's
 * toast, under Robolectric. Each test gets a fresh activity set as UnityPlayer.currentActivity and
 * the shadow of its alarm manager. The fire helper runs every scheduled alarm and then reads the
 * notification posted for one id.
 */
package com.example.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
	private Context act;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp()
	{
		act = UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification fire(int id)
	{
		// Each alarm is fired and the looper idled so the receiver runs. This fires every alarm,
		// not only the one for id.
		for (ScheduledAlarm next; (next = alarms.peekNextScheduledAlarm()) != null; ShadowLooper.idleMainLooper())
			alarms.fireAlarm(next);
		return shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String texts(Notification n)
	{
		return n.tickerText + "|" + shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText();
	}

	@Test
	public void startAlarmSchedulesOneWakeupAlarmWithTheExtras()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "me@example.org", 90);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is in seconds, so 90 means 90000 ms. The 1000 ms tolerance covers the time
		// between scheduling and asserting.
		assertEquals(System.currentTimeMillis() + 90000, alarm.triggerAtTime, 1000);
		Intent i = shadowOf(alarm.operation).getSavedIntent();
		// All five extras are joined into one string so a single assert compares them.
		assertEquals("7|Tea|Tea time|Steep it|me@example.org", i.getIntExtra("id", 0) + "|" + i.getStringExtra("name") + "|"
				+ i.getStringExtra("title") + "|" + i.getStringExtra("label") + "|" + i.getStringExtra("email"));
	}

	@Test
	public void cancelAlarmRemovesIt()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "", 90);
		// Only the id is given, and that alone is enough to remove the alarm.
		AlertActivity.cancelAlarm(7, "", "", "", "");
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void firedAlarmPostsNotificationKeyedById()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "", 90);
		Notification n = fire(7);
		assertEquals("Tea|Tea time|Steep it", texts(n));
		// Masking isolates FLAG_AUTO_CANCEL from any other flags.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(UnityPlayerProxyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void schedulingAnIdAgainFiresWithTheSecondTexts()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "", 90);
		AlertActivity.startAlarm(7, "Tea2", "Tea time2", "Steep it2", "", 90);
		// A second start with the same id replaces the first alarm, so only one is left and it
		// carries the new texts.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("Tea2|Tea time2|Steep it2", texts(fire(7)));
	}

	@Test
	public void reminderMailIsSentOnlyForAnEmail() throws Exception
	{
		// A dynamic port avoids clashes with other servers.
		GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		server.start();
		server.setUser("notifier@mail.example", "notifier@mail.example", "PASSWORD_PLACEHOLDER");
		// These properties redirect GMailSender to the local server. They stay set after the test.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", "" + server.getSmtp().getPort());
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "me@example.org", 90);
		AlertActivity.startAlarm(8, "Walk", "Go out", "Coat", "", 30);
		// This fires alarms 7 and 8. The single mail then shows that id 8, with its empty email,
		// sent none.
		fire(7);
		// Mail is sent on unnamed background threads, so they are joined before reading the inbox.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-"))
				t.join();
		MimeMessage[] mails = server.getReceivedMessages();
		server.stop();
		assertEquals(1, mails.length);
		// The subject is the title and the body is the label, sent from the server account to the
		// entry's email.
		assertEquals("Tea time|Steep it|notifier@mail.example|me@example.org", mails[0].getSubject() + "|" + mails[0].getContent().toString().trim()
				+ "|" + mails[0].getFrom()[0] + "|" + mails[0].getAllRecipients()[0]);
	}

	@Test
	public void showToastShowsHiSss()
	{
		Robolectric.buildActivity(Utility.class).setup().get().ShowToast();
		assertEquals("Hi SSS", ShadowToast.getTextOfLatestToast());
	}
}
