/*
 * Schedules one-shot wake-up alarms for a Unity game and handles them when they fire. The static
 * startAlarm and cancelAlarm methods use UnityPlayer.currentActivity, so they need a live Unity
 * activity. They identify an alarm only by its id, used as the PendingIntent request code. The
 * alarm data travels as the intent extras id, name, title, label and email. When the alarm fires,
 * onReceive posts a notification that opens Unity's proxy activity, and it may also email the
 * reminder on a separate thread.
 */
package com.example.unityplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlertActivity extends BroadcastReceiver
{
	/**
	 * Adds the offset to the current wall-clock time, so 90 seconds at 10:00:00 gives a trigger at
	 * 10:01:30 in epoch milliseconds. A zero or negative offset gives a time already past, which
	 * AlarmManager fires at once.
	 */
	public static void startAlarm(int id, String name, String title, String label, String email, int nSecondsInFuture)
	{
		// If Unity has no current activity this is null, and the getSystemService call below
		// throws.
		Activity act = UnityPlayer.currentActivity;
		Log.i("Unity", "startAlarm...SSS2");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, nSecondsInFuture);
		long future = c.getTimeInMillis();
		Log.i("Unity", "alarm time +" + nSecondsInFuture);
		
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		// Extras are ignored when PendingIntents are matched, so only this component and the id
		// identify the alarm. FLAG_UPDATE_CURRENT gives a reused id the new extras.
		Intent alarmIntent = new Intent(act, AlertActivity.class);
		alarmIntent.putExtra("id", id);
		alarmIntent.putExtra("name", name);
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("label", label);
		alarmIntent.putExtra("email", email);
		// note that id is just the request code (which must be unique)
		am.set(AlarmManager.RTC_WAKEUP, future, PendingIntent.getBroadcast(act, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
	}
	
	/**
	 * Only the id has to match the one given to startAlarm. The other arguments are stored as
	 * extras, which play no part in matching, so they do not change which alarm is cancelled.
	 */
	public static void cancelAlarm(int id, String name, String title, String label, String email)
	{
		Activity act = UnityPlayer.currentActivity;
		Log.i("Unity", "cancelAlarm...SSS2");
		
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(act, AlertActivity.class);
		alarmIntent.putExtra("id", id);
		alarmIntent.putExtra("name", name);
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("label", label);
		alarmIntent.putExtra("email", email);
		// If no alarm with this id is pending, the cancel call has no effect.
		am.cancel(PendingIntent.getBroadcast(act, id, alarmIntent, 0));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "Alarm Recieved SSS!");
		
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// get strings from intent extras
		Bundle extras = intent.getExtras();
		
		Class<?> proxyClass = null;
		
		// lookup Unity3D player proxy activity class (target of the notification)
        try
        {
            ClassLoader loader = context.getClassLoader();
            // The class is loaded by name. If it cannot be found, the method returns before any
            // notification is posted.
            proxyClass = loader.loadClass("com.unity3d.player.UnityPlayerProxyActivity");
        }
        catch (ClassNotFoundException e1)
        {
            e1.printStackTrace();
            return;
        }
		
        PackageManager pm= context.getPackageManager();
        ApplicationInfo ai = null;
        
        try {
    			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
        
        // use the application's own icon for the notification
        int icon_id = ai.icon;
        
		// The name extra becomes the ticker text, and the notification is stamped with the current
		// time.
		Notification notification = new Notification(icon_id, (String)extras.get("name"), System.currentTimeMillis());
		
		int id = (Integer) extras.get("id");
		// The id is reused here as the request code, so each alarm gets its own content intent.
		// That intent opens the proxy activity and carries no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, proxyClass), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, (String)extras.get("title"), (String)extras.get("label"), contentIntent);
		// This assignment replaces any earlier flags, and auto-cancel removes the notification
		// once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
	        
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
		Log.i("Unity", "notify(" + id + ") with " + extras.get("title") + ", " + extras.get("label"));
		
		// The notification id equals the alarm id, so a later alarm with the same id replaces the
		// notification already shown.
		mNM.notify(id, notification);
		
		// Mail is sent only when the email extra holds at least one character.
		if(((String)extras.get("email")).compareTo("")!=0)
		{
			onSendReminderMail((String)extras.get("email"), (String)extras.get("title"), (String)extras.get("label"));
		}

	}
	
	// sends the reminder as e-mail on a background thread
	public void onSendReminderMail(final String a_strEmailID, final String a_strMailSubject, final String a_strReminderText)
	{
		System.out.println("onSendReminderMail");
	    // The send runs on its own thread, and onReceive does not wait for it to finish.
	    Thread thread = new Thread(new Runnable(){
	        @Override
	        public void run() {
	            try {
	                GMailSender sender = new GMailSender("notifier@mail.example", "PASSWORD_PLACEHOLDER");
	                sender.sendMail(a_strMailSubject, a_strReminderText, "notifier@mail.example", a_strEmailID);                 
	                System.out.println("SendMail Initiated to" + a_strEmailID);
	            } catch (Exception e) {   
	            	  try {
	            		  System.out.println("SendMail Exception");
	            		  e.printStackTrace();
	            	  }
	            	  catch (Exception e1)
	            	  {
	            		  System.out.println("SendMail Thread Exception");
	            		  e1.printStackTrace();
	            	  }
	            }
	        }

	    });
	    thread.start();
	}

}
