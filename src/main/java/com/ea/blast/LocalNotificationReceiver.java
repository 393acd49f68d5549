/*
 * Routes each alarm broadcast by the state of MainActivity. While the activity runs, the
 * notification goes straight to native code. Otherwise the intent is queued in one of two static
 * lists and posted to the status bar, with its id recorded under the queue's tag. The queues, the
 * id-to-tag map and instance are static, so they outlive any one receiver object. Replaying a
 * queue with a Notify method does not empty it. The Clear methods do that separately, so calling
 * Notify twice without them reports the same intents again.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives the alarms NotificationAndroid schedules. While the game runs the notification goes to
 * native code at once; otherwise the intent is queued, as a startup message (no MainActivity yet)
 * or a background message (activity stopped), and shown in the OS notification bar until native
 * code collects the queue through NotificationAndroid.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Set by the constructor, so it always holds the receiver constructed most recently.
	 */
	public static LocalNotificationReceiver instance;

	/**
	 * Each tag is used both as the map value and as the notification tag passed to notify and
	 * cancel. This lets one queue's bar entries be cleared without touching the other's.
	 */
	public static final String LOCAL_NOTIFICATION_BACKGROUND_TAG = "local-notification-background-tag";
	public static final String LOCAL_NOTIFICATION_STARTUP_TAG = "local-notification-startup-tag";

	// The notification ids shown in the OS notification bar, with the tag of their queue.
	private static HashMap<Integer, String> notificationMap = new HashMap<Integer, String>();
	/**
	 * Intents that arrived while MainActivity.instance was null; they are kept until
	 * ClearPendingStartupMessages is called.
	 */
	private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
	/**
	 * Intents that arrived while the activity existed but was stopped.
	 */
	private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

	public LocalNotificationReceiver()
	{
		instance = this;
	}

	public void ClearPendingStartupMessages()
	{
		sUnhandledStartupMessages.clear();
	}

	public void ClearPendingBackgroundMessages()
	{
		sUnhandledBackgroundMessages.clear();
	}

	/**
	 * Each queued startup intent goes to native code with its own alert body but the caller's
	 * notificationId and configFlag, the same pair for every intent. The intent's own stored id is
	 * then removed from NotificationAndroid's schedule; a missing id extra gives -1.
	 */
	public void NotifyPendingStartupLocalNotifications(int notificationId, int configFlag)
	{
		for (Intent intent : sUnhandledStartupMessages)
		{
			NativeOnPendingLocalNotification(intent, intent.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY), notificationId, configFlag);
			NotificationAndroid.RemovePendingNotificationIdFromSchedule(intent.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, -1));
		}
	}

	/**
	 * Background intents are replayed with their alert body only. Unlike startup intents, they are
	 * not removed from the schedule here.
	 */
	public void NotifyPendingBackgroundLocalNotifications()
	{
		for (Intent intent : sUnhandledBackgroundMessages)
		{
			NativeOnLocalNotification(intent, intent.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY));
		}
	}

	@Override
	public void onReceive(Context c, Intent intent)
	{
		// This is -1 when the extra is absent, so all such alarms share the map key -1 and one
		// notification slot per tag.
		int notificationId = intent.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, -1);
		// The null check must come first, because the next branch calls IsActivityStopped on the
		// instance.
		if (MainActivity.instance == null)
		{
			sUnhandledStartupMessages.add(intent);
			// A second alarm with the same id overwrites this map entry and, through notify with
			// the same tag and id, replaces the shown notification. Both intents stay queued.
			notificationMap.put(notificationId, LOCAL_NOTIFICATION_STARTUP_TAG);
			GenerateNotification(c, intent, notificationId, LOCAL_NOTIFICATION_STARTUP_TAG);
		}
		else if (MainActivity.instance.IsActivityStopped())
		{
			sUnhandledBackgroundMessages.add(intent);
			notificationMap.put(notificationId, LOCAL_NOTIFICATION_BACKGROUND_TAG);
			GenerateNotification(c, intent, notificationId, LOCAL_NOTIFICATION_BACKGROUND_TAG);
		}
		else
		{
			// The game is live and in the foreground, so nothing is queued or posted to the bar.
			NativeOnLocalNotification(intent, intent.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY));
		}
	}

	// Shows the alert body in the OS notification bar under the given id and tag.
	protected void GenerateNotification(Context c, Intent intent, int notificationId, String notificationTag)
	{
		// Any failure, such as the package lookup throwing NameNotFoundException, is printed and
		// the notification is skipped. The intent has already been queued by onReceive either way.
		try
		{
			String packageName = c.getPackageName();
			ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(packageName, 0);
			// Tapping the notification starts the app's launcher activity, and setAutoCancel
			// removes the notification on that tap.
			Intent appIntent = c.getPackageManager().getLaunchIntentForPackage(packageName);
			Notification notification = new NotificationCompat.Builder(c)
					.setContentTitle(c.getPackageManager().getApplicationLabel(applicationInfo))
					.setContentText(intent.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY))
					.setSmallIcon(applicationInfo.icon)
					.setContentIntent(PendingIntent.getActivity(c, 0, appIntent, 0))
					.setAutoCancel(true)
					.build();
			((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationTag, notificationId, notification);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void ClearOSNotificationBarStartup(Context c)
	{
		ClearOSNotificationBar(c, LOCAL_NOTIFICATION_STARTUP_TAG);
	}

	public void ClearOSNotificationBarBackground(Context c)
	{
		ClearOSNotificationBar(c, LOCAL_NOTIFICATION_BACKGROUND_TAG);
	}

	private void ClearOSNotificationBar(Context c, String clearedTag)
	{
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Iterator.remove lets entries be dropped while walking the map; removing through the map
		// itself would throw ConcurrentModificationException.
		Iterator<Map.Entry<Integer, String>> it = notificationMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<Integer, String> entry = it.next();
			// Only entries with the given tag are cancelled and forgotten, so the other queue's
			// notifications remain shown.
			if (clearedTag.equals(entry.getValue()))
			{
				nm.cancel(clearedTag, entry.getKey());
				it.remove();
			}
		}
	}

	private static native void NativeOnLocalNotification(Intent intent, String alertBody);
	private static native void NativeOnPendingLocalNotification(Intent intent, String alertBody, int notificationId, int configFlag);
}
