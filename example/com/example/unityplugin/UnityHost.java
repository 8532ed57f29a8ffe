/*
 * Runs the plugin's alarm code under Robolectric, driven by system properties, and prints what the
 * device would show. Each entry in "alarms" is scheduled through AlertActivity.startAlarm, and an
 * optional "cancel" id is then removed. Every pending alarm is fired, the resulting notifications
 * are printed, and the run waits for the mail threads. Last, it prints the toast from Utility.
 */
package com.example.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: Unity's and the device's part under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception
	{
		// The alarm and notification services used below are taken from this same activity.
		Context act = UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		for (String entry : System.getProperty("alarms", "").split(";")) {
			// The -1 limit keeps trailing empty fields, so the field count always matches the
			// separators.
			String[] a = entry.split("\\|", -1);
			// Entries with any other field count are skipped silently. A non-numeric first or last
			// field throws NumberFormatException.
			if (a.length == 6)
				AlertActivity.startAlarm(Integer.parseInt(a[0]), a[1], a[2], a[3], a[4], Integer.parseInt(a[5]));
		}
		// Integer.getInteger gives null when the property is missing or not an integer, so no
		// cancel happens then.
		if (Integer.getInteger("cancel") != null)
			AlertActivity.cancelAlarm(Integer.getInteger("cancel"), "", "", "", "");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		// The main looper is idled after each fire so the broadcast posts its notification before
		// the next peek. Alarms fire whatever their trigger times.
		for (ShadowAlarmManager.ScheduledAlarm next; (next = alarms.peekNextScheduledAlarm()) != null; ShadowLooper.idleMainLooper())
			alarms.fireAlarm(next); // in trigger order, as the device would
		for (StatusBarNotification sbn : ((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			Notification n = sbn.getNotification();
			System.out.println("notification " + sbn.getId() + ": " + n.tickerText + " | " + shadowOf(n).getContentTitle() + " | "
					+ shadowOf(n).getContentText() + " | " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		// Threads named "Thread-" are the default names of unnamed threads. Every such thread is
		// joined.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-")) // the mail threads
				t.join();

		Robolectric.buildActivity(Utility.class).setup().get().ShowToast();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
