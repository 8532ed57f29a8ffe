package com.example.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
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
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void fireAll()
	{
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startAlarmSchedulesOneWakeupAlarmWithTheExtras()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "me@example.org", 90);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(System.currentTimeMillis() + 90000, alarm.triggerAtTime);
		Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
		assertEquals(7, extras.getInt("id"));
		assertEquals("Tea|Tea time|Steep it|me@example.org", extras.getString("name") + "|" + extras.getString("title")
				+ "|" + extras.getString("label") + "|" + extras.getString("email"));
	}

	@Test
	public void cancelAlarmRemovesOnlyThatId()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "", 90);
		AlertActivity.startAlarm(8, "Walk", "Go out", "Coat", "", 30);
		AlertActivity.cancelAlarm(7, "", "", "", "");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(8, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));
	}

	@Test
	public void firedAlarmPostsNotificationKeyedById()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "", 90);
		fireAll();
		assertEquals(1, notifications.getActiveNotifications().length);
		Notification n = notifications.getActiveNotifications()[0].getNotification();
		assertEquals(7, notifications.getActiveNotifications()[0].getId());
		assertEquals("Tea", n.tickerText);
		assertEquals("Tea time", shadowOf(n).getContentTitle());
		assertEquals("Steep it", shadowOf(n).getContentText());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(UnityPlayerProxyActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void schedulingAnIdAgainFiresWithTheSecondTexts()
	{
		AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "", 90);
		AlertActivity.startAlarm(7, "Tea2", "Tea time2", "Steep it2", "", 90);
		assertEquals(1, alarms.getScheduledAlarms().size());
		fireAll();
		Notification n = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("Tea2|Tea time2|Steep it2", n.tickerText + "|" + shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
	}

	@Test
	public void reminderMailIsSentOnlyForAnEmail() throws Exception
	{
		GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		server.start();
		try {
			server.setUser("notifier@mail.example", "notifier@mail.example", "PASSWORD_PLACEHOLDER");
			System.setProperty("mail.smtp.host", "localhost");
			System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
			AlertActivity.startAlarm(7, "Tea", "Tea time", "Steep it", "me@example.org", 90);
			AlertActivity.startAlarm(8, "Walk", "Go out", "Coat", "", 30);
			fireAll();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().startsWith("Thread-"))
					t.join();
			MimeMessage[] mails = server.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("Tea time", mails[0].getSubject());
			assertEquals("Steep it", GreenMailUtil.getBody(mails[0]).trim());
			assertEquals("notifier@mail.example", mails[0].getFrom()[0].toString());
			assertEquals("me@example.org", mails[0].getAllRecipients()[0].toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void showToastShowsHiSss()
	{
		Robolectric.buildActivity(Utility.class).setup().get().ShowToast();
		assertEquals("Hi SSS", ShadowToast.getTextOfLatestToast());
	}
}
