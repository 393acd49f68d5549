/*
 * Drives NotificationAndroid and the game's C2DM receiver against Robolectric's AlarmManager and
 * NotificationManager. Engine.calls shows whether each message reached the engine or became a
 * system notification. A scheduled local notification becomes an alarm whose PendingIntent
 * broadcasts to TetrisLocalNotificationReceiver. When that alarm fires, the message goes to the
 * engine if Main is running. If Main is stopped, the message is posted and queued until one of the
 * NotifyPending calls collects it. If there is no activity at all, it is posted and queued for
 * startup. Push messages follow the same split. They also depend on the lang_code preference and
 * on ShadowGame.adult. Tests reset that shared static state through Engine.startMain or set it
 * directly.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ea.game.tetrisblitzapp.TetrisLocalNotificationReceiver;
import com.ea.tetrisblitz_na.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	/**
	 * Robolectric gives each test a new application, so alarms, notifications and preferences
	 * don't carry over between tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// The alarm goes off: its PendingIntent's broadcast reaches the receiver the manifest names.
	private void fireNextAlarm() throws Exception
	{
		// Unlike peekNextScheduledAlarm, this removes the alarm from the shadow's schedule, so
		// repeated calls fire successive alarms.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		alarm.operation.send();
		// PendingIntent.send only queues the broadcast; idling the main looper is what runs the
		// receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleListAndCancel()
	{
		Engine.startMain();
		NotificationAndroid notifications = new NotificationAndroid();
		long before = System.currentTimeMillis();

		// The arguments are body, action, sound, channel, the number 3, a delay of 60 seconds and
		// id 5. The 3 comes back as the last field of the record.
		assertTrue(notifications.ScheduleLocalNotification("Play again", "Open", "ding", "daily", 3, 60, 5));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A 60 s delay means the trigger time should be about before + 60000 ms; 5 s of slack
		// allows for the time the call takes.
		assertTrue(Math.abs(alarm.triggerAtTime - (before + 60000)) < 5000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TetrisLocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("Play again", fired.getStringExtra("alert_body"));
		assertEquals("daily", fired.getStringExtra("channel_id"));

		notifications.ScheduleLocalNotification("Second", "Open", "ding", "daily", 1, 120, 5);
		Object[] all = notifications.GetAllLocalNotifications();
		// Two schedules of five fields each give 10 entries, even though both use id 5.
		assertEquals(10, all.length);
		// The order of the records isn't fixed, so the test finds the id-5 record by its first
		// field.
		int first = Arrays.asList(all).indexOf("5");
		assertArrayEquals(new Object[] { "5", "Play again", "Open", "ding", "3" }, Arrays.copyOfRange(all, first, first + 5));
		// The second schedule under the same id still adds its own alarm instead of replacing the
		// first.
		assertEquals(2, alarms().getScheduledAlarms().size());
		notifications.ScheduleLocalNotification("Other", "Open", "ding", "daily", 0, 180, 6);

		// Both schedules of id 5 go, the one under a random pending id too; id 6 stays.
		notifications.CancelLocalNotification(5);
		// Only id 6's five fields are left: id, body, action, sound, then the number.
		assertArrayEquals(new Object[] { "6", "Other", "Open", "ding", "0" }, notifications.GetAllLocalNotifications());
		assertEquals(1, alarms().getScheduledAlarms().size());
		notifications.CancelAllLocalNotifications();
		assertEquals(0, notifications.GetAllLocalNotifications().length);
		assertEquals(0, alarms().getScheduledAlarms().size());

		// The same id again: the alarm carries the new body, not the first one's.
		notifications.ScheduleLocalNotification("Third", "Open", "ding", "weekly", 0, 60, 5);
		// peek leaves the alarm scheduled; only its saved intent is read here.
		fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("Third", fired.getStringExtra("alert_body"));
		assertEquals("weekly", fired.getStringExtra("channel_id"));
	}

	@Test
	public void alarmPostsOneNotificationWhileTheGameIsAwayAndGoesToTheEngineWhileItRuns() throws Exception
	{
		ActivityController<Main> main = Engine.startMain();
		NotificationAndroid notifications = new NotificationAndroid();
		// Pausing and stopping Main puts the game in the background, where alarms post
		// notifications instead of reaching the engine.
		main.pause().stop();

		// A delay of 1 s with empty action, sound and channel; only the body and the id matter in
		// this test.
		notifications.ScheduleLocalNotification("Your lives are back", "", "", "", 0, 1, 1);
		fireNextAlarm();
		assertEquals(1, notifications().size());
		Notification shown = notifications().getAllNotifications().get(0);
		assertEquals("Tetris Blitz", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are back", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		notifications.ScheduleLocalNotification("Daily prize", "", "", "", 0, 1, 2);
		fireNextAlarm();
		// Two fired alarms still leave a single notification, which now summarises both as "2
		// messages".
		assertEquals(1, notifications().size());
		shown = notifications().getAllNotifications().get(0);
		assertEquals("2 messages", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		// Nothing reached the engine while the game was stopped. The list may be empty here, or
		// end with a lifecycle line.
		assertTrue(Engine.calls.isEmpty() || !Engine.calls.get(Engine.calls.size() - 1).startsWith("local"));

		main.restart().start().resume();
		// Coming back to the foreground removes the posted notification.
		assertEquals(0, notifications().size());
		// The messages queued while the game was away only reach the engine when this collection
		// runs.
		notifications.NotifyPendingBackgroundLocalNotifications();
		assertTrue(Engine.calls.containsAll(Arrays.asList("local Your lives are back", "local Daily prize")));

		Engine.calls.clear();
		notifications.ScheduleLocalNotification("Now", "", "", "", 0, 1, 3);
		fireNextAlarm();
		// While Main runs, a fired alarm reaches the engine once and nothing is posted.
		assertEquals(Arrays.asList("local Now"), Engine.calls);
		assertEquals(0, notifications().size());
	}

	@Test
	public void startupNotificationsReachTheEngineAndLeaveTheSchedule() throws Exception
	{
		Engine.startMain();
		NotificationAndroid notifications = new NotificationAndroid();
		notifications.ScheduleLocalNotification("Come back", "", "", "", 0, 1, 9);
		// With no activity instance, the fired alarm is treated as arriving before the game has
		// started.
		MainActivity.instance = null;
		fireNextAlarm();
		assertEquals(1, notifications().size());

		Engine.startMain();
		// A new start removes the notification posted while the game was absent.
		assertEquals(0, notifications().size());
		notifications.NotifyPendingStartupLocalNotifications(0, 0);
		// Startup deliveries are recorded as "pending local", and collecting them also removes the
		// entry from the schedule.
		assertEquals("pending local Come back", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals(0, notifications.GetAllLocalNotifications().length);

		// A second collection delivers the queue again, but leaves the schedule alone.
		notifications.ScheduleLocalNotification("Later", "", "", "", 0, 600, 9);
		notifications.NotifyPendingStartupLocalNotifications(0, 0);
		// Five fields means exactly one entry: the new id-9 schedule is still there.
		assertEquals(5, notifications.GetAllLocalNotifications().length);

		notifications.UnregisterApplicationForNotifications();
		Engine.calls.clear();
		notifications.NotifyPendingStartupLocalNotifications(0, 0);
		// After unregistering, collection hands nothing to the engine, although messages may still
		// be queued.
		assertTrue(Engine.calls.isEmpty());
	}

	private static Intent c2dm(String action, String key, String value)
	{
		// Addressed to the game's own package, as the messaging service would address it.
		return new Intent(action).setPackage("com.ea.tetrisblitz_na").putExtra(key, value);
	}

	@Test
	public void registrationResultsReachTheEngine()
	{
		Engine.startMain();
		// The game's receiver subclass is used, while the action constants come from
		// com.ea.blast.C2DMReceiver.
		com.ea.game.tetrisblitzapp.C2DMReceiver receiver = new com.ea.game.tetrisblitzapp.C2DMReceiver();
		receiver.onReceive(app, c2dm(C2DMReceiver.ACTION_REGISTRATION, "registration_id", "abc"));
		receiver.onReceive(app, c2dm(C2DMReceiver.ACTION_REGISTRATION, "unregistered", "com.ea.tetrisblitz_na"));
		receiver.onReceive(app, c2dm(C2DMReceiver.ACTION_REGISTRATION, "error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(Arrays.asList("registered abc", "unregistered", "registration error SERVICE_NOT_AVAILABLE"),
				Engine.calls.subList(1, Engine.calls.size()));
	}

	@Test
	public void pushMessagesInTheStoredLanguageAreShownToAdultsOrGoToTheRunningGame()
	{
		ActivityController<Main> main = Engine.startMain();
		// The stored language picks which message extra is used, so "eamobile-message_fr" is read
		// here rather than the _en one.
		app.getSharedPreferences("SHARED_PREF", 0).edit().putString("lang_code", "fr").commit();
		com.ea.game.tetrisblitzapp.C2DMReceiver receiver = new com.ea.game.tetrisblitzapp.C2DMReceiver();
		Intent message = c2dm(C2DMReceiver.ACTION_RECEIVE, "eamobile-message_en", "Hello").putExtra("eamobile-message_fr", "Bonjour%20%C3%A0%20tous")
				.putExtra("notification_id", 4);

		receiver.onReceive(app, message);
		// The French text arrives URL-encoded and reaches the engine decoded.
		assertEquals("message Bonjour à tous", Engine.calls.get(Engine.calls.size() - 1));

		main.pause().stop();
		receiver.onReceive(app, message);
		// In the background, the message is posted under the background tag with the message's
		// notification_id as its id.
		Notification shown = notifications().getNotification("c2dm-notification-background-tag", 4);
		assertNotNull(shown);
		assertEquals(com.ea.tetrisblitz_na.R.drawable.icon_notification, shown.getSmallIcon().getResId());
		// Tapping the notification launches the app with app_launch set to 1.
		assertEquals(1, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("app_launch", 0));

		// No activity yet: queued and shown the same way.
		MainActivity.instance = null;
		// putExtra changes the same Intent and returns it, so the body stays the same and only
		// notification_id changes.
		receiver.onReceive(app, message.putExtra("notification_id", 6));
		// The startup case uses its own tag, distinct from the background one.
		assertNotNull(notifications().getNotification("c2dm-notification-startup-tag", 6));

		Engine.ShadowGame.adult = false;
		receiver.onReceive(app, message.putExtra("notification_id", 8));
		// An under-age player gets no notification for the message.
		assertNull(notifications().getNotification("c2dm-notification-startup-tag", 8));

		Engine.startMain();
		NotificationAndroid notifications = new NotificationAndroid();
		// Unregistering before collecting means neither queue hands its messages to the engine.
		notifications.UnregisterApplicationForNotifications();
		notifications.NotifyPendingStartupPushNotifications(0, 0);
		notifications.NotifyPendingBackgroundPushNotifications();
		assertFalse(Engine.calls.toString(), Engine.calls.toString().contains("message"));
	}

	@Test
	public void eachNotificationIdListsOnlyItsOwnMessages()
	{
		ActivityController<Main> main = Engine.startMain();
		app.getSharedPreferences("SHARED_PREF", 0).edit().putString("lang_code", "en").commit();
		com.ea.game.tetrisblitzapp.C2DMReceiver receiver = new com.ea.game.tetrisblitzapp.C2DMReceiver();
		main.pause().stop();

		// The game is stopped, so each message is posted; two use id 21 and one uses id 22.
		receiver.onReceive(app, c2dm(C2DMReceiver.ACTION_RECEIVE, "eamobile-message_en", "Lives").putExtra("notification_id", 21));
		receiver.onReceive(app, c2dm(C2DMReceiver.ACTION_RECEIVE, "eamobile-message_en", "Prize").putExtra("notification_id", 22));
		receiver.onReceive(app, c2dm(C2DMReceiver.ACTION_RECEIVE, "eamobile-message_en", "Boost").putExtra("notification_id", 21));
		Notification shown = notifications().getNotification("c2dm-notification-background-tag", 21);
		// Notification 21 lists only the texts sent under id 21, newest first; "Prize" belongs to
		// 22.
		assertArrayEquals(new CharSequence[] { "Boost", "Lives" }, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	@Test
	public void aPushMessageWithNoTextForTheLanguageIsDropped()
	{
		ActivityController<Main> main = Engine.startMain();
		app.getSharedPreferences("SHARED_PREF", 0).edit().putString("lang_code", "en").commit();
		com.ea.game.tetrisblitzapp.C2DMReceiver receiver = new com.ea.game.tetrisblitzapp.C2DMReceiver();
		// The text for the stored language is empty.
		Intent empty = c2dm(C2DMReceiver.ACTION_RECEIVE, "eamobile-message_en", "").putExtra("notification_id", 5);

		receiver.onReceive(app, empty);
		main.pause().stop();
		receiver.onReceive(app, empty);
		// The empty message is neither sent to the running game nor posted while the game is
		// stopped.
		assertEquals(0, notifications().size());
		main.restart().start().resume();
		new NotificationAndroid().NotifyPendingBackgroundPushNotifications();
		// It is not queued either, so a later collection gives the engine no message.
		assertFalse(Engine.calls.toString(), Engine.calls.toString().contains("message"));
	}
}
