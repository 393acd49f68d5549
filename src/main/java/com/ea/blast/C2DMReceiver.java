/*
 * Receives C2DM broadcasts: registration results go straight to native callbacks, and each
 * incoming message is either handed to native code at once or queued and shown as a system
 * notification, while MainActivity does not exist yet or its activity is stopped. Queued intents
 * sit in static startup and background lists that the Notify...PushNotifications methods replay to
 * native code and the Clear...Messages methods empty, so callers must clear after replaying or the
 * same messages are replayed again. Notifications are grouped per id, with counts and texts kept
 * in static maps until ClearOSNotificationBar cancels them by tag.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class C2DMReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * Both switches are false, so LogError and LogInfo print nothing, though callers still build
     * their strings.
     */
    private static final boolean LOG_ERROR_ENABLED = false;
	private static final boolean LOG_INFO_ENABLED = false;
	/**
	 * Points to the most recently constructed receiver.
	 */
	public static C2DMReceiver instance;
	private static final String LOG_TAG = "EAMCore/C2DMReceiver";

	/**
	 * The two tags separate notifications posted before MainActivity exists from those posted
	 * while it is stopped, so each group can be cancelled on its own.
	 */
	public static final String C2DM_NOTIFICATION_BACKGROUND_TAG = "c2dm-notification-background-tag";
	public static final String C2DM_NOTIFICATION_STARTUP_TAG = "c2dm-notification-startup-tag";

	// Keeps track of how many push notifications was sent for each notification id
	// as well as which scope (C2DM_NOTIFICATION_BACKGROUND_TAG or C2DM_NOTIFICATION_STARTUP_TAG)
	private static HashMap<Integer, Pair<Integer, String>> notificationMap = new HashMap<Integer, Pair<Integer, String>>(); 
	/**
	 * A list is replaced whenever its id has no count in notificationMap, so the history restarts
	 * after ClearOSNotificationBar drops the id.
	 */
	private static HashMap<Integer, Vector<String>> allMessages = new HashMap<Integer, Vector<String>>(); // messages by notification id
	
	/**
	 * Whole intents are kept, and the payload is extracted again on replay.
	 */
	private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
	private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

	
	public C2DMReceiver(){
		LogInfo("C2DMReceiver Constructor");
		instance = this;
	}
	
	public void ClearPendingStartupMessages() {
		sUnhandledStartupMessages.clear();
	}
	
	public void ClearPendingBackgroundMessages() {
		sUnhandledBackgroundMessages.clear();
	}
	
	/**
	 * Replays each startup intent with the caller's icon id and length limit and leaves the list
	 * intact; an UnsatisfiedLinkError, thrown when the native methods are not linked, ends the
	 * loop at the first message.
	 */
	public void NotifyPendingStartupPushNotifications(int notificationSmallIconId, int maxMessageLength)
	{
		LogInfo("NotifyPendingStartupPushNotifications");
		try {
			for (Intent intent : sUnhandledStartupMessages) {
				String message = ExtractPayload(intent); 
				LogInfo("pending Message " + message.toString());
				NativeOnPendingMessage(intent, message.toString(), notificationSmallIconId, maxMessageLength);
			}
		} catch (UnsatisfiedLinkError e) {
			LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
		}
	}
	
	public void NotifyPendingBackgroundPushNotifications() {
		LogInfo("NotifyPendingBackgroundPushNotifications");
		try {
			for (Intent intent : sUnhandledBackgroundMessages) {
				String message = ExtractPayload(intent); 
				LogInfo("Message " + message.toString());
				NativeOnMessage(intent, message.toString());
			}

		} catch (UnsatisfiedLinkError e) {
			LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
		}
	}
	
	private void NotifyPendingPushNotifications(List<Intent> messages, int notificationSmallIconId, int maxMessageLength)
	{
		LogInfo("NotifyPendingPushNotifications");
		try {
			for (Intent intent : messages) {
				String message = ExtractPayload(intent); 
				LogInfo("pending Message " + message.toString());
				NativeOnPendingMessage(intent, message.toString(), notificationSmallIconId, maxMessageLength);
			}
		} catch (UnsatisfiedLinkError e) {
			LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
		}
	}

	/**
	 * Checks error first, then unregistered, then registration_id, so an intent carrying both an
	 * error and an id is reported as an error.
	 */
	private void HandleRegistration(Context c, Intent intent) {
		String registration_id = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		String error = intent.getStringExtra("error");

		try
		{
			if (error != null) {
				// Registration failed.
				LogInfo("Error: " + error);
				NativeOnRegistrationError(error);
			} else if (unregistered != null) {
				// Unregistration done.
				LogInfo("Unregistered: " + unregistered);
				NativeOnUnregistered();
			} else if (registration_id != null) {
				// Registration succeeded.
				LogInfo("Registered: " + registration_id);
				NativeOnRegistered(registration_id);
			} else {
				LogError("Unexpected handleRegistration extras");
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			LogInfo("C2DMReceiver:HandleRegistration : unsatisfied link");
		}
	}

	/**
	 * Subclasses can override this to return false, which drops the message with no notification
	 * and no native call.
	 */
	protected boolean OnNotification(Context c, Intent intent)
	{
		return true;
	}
	
	/**
	 * Returns the URL-decoded value of the first extra whose key starts with "eamobile-message",
	 * in the bundle's iteration order; with no match, or when decoding throws, the payload stays
	 * empty.
	 */
	protected String ExtractPayload(Intent intent) {
		String payload = "";

		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet())
		{
			if (key.startsWith("eamobile-message"))
			{
				try
				{
					payload = URLDecoder.decode(bundle.getString(key), "UTF-8");
				}
				catch(Exception e)
				{ }
				break;
			}
		}
		
		return payload;
	}

	protected void GenerateNotification(Context c, String message, int maxMessageLength, String notificationTag) {
		try {
			String packageName = c.getPackageName();
			ApplicationInfo applicationInfo = c.getPackageManager().getApplicationInfo(packageName, 0);
			String title = c.getPackageManager().getApplicationLabel(applicationInfo).toString();
			Intent appIntent = c.getPackageManager().getLaunchIntentForPackage(packageName);
			List<ResolveInfo> matches = c.getPackageManager().queryIntentActivities(appIntent, 0);
			// The first launcher match supplies the icon; a missing launch intent or an empty
			// match list throws into the catch below, and no notification is posted.
			int iconId = matches.get(0).getIconResource();

			GenerateNotification(c, iconId, title, message, appIntent, maxMessageLength, notificationTag);
		}
		catch (Exception e)
		{
			LogError("Failed to generate OS notification: " + e.toString());
		}
	}
	

	/**
	 * Adds message to the history of notification id maxMessageLength, raises its count, and posts
	 * or replaces that notification under notificationTag.
	 */
	protected void GenerateNotification(Context c, int iconId, String title, String message, Intent appIntent, int maxMessageLength, String notificationTag) {
		LogInfo("GenerateNotification iconId=" + iconId + " title="+ title + " message=" + message + " intent=" + appIntent.toString() + " notificationId=" + maxMessageLength + " notificationTag=" + notificationTag);
		// No MainActivity yet when a message wakes the app: the given icon stays.
		int smallIconId = (MainActivity.instance != null) ? MainActivity.instance.getNotificationSmallIconId() : -1;
		// A valid id means the activity's small-icon resource replaces the launcher icon and is
		// also decoded as the large bitmap.
		Bitmap largeIcon = (smallIconId != -1) ? BitmapFactory.decodeResource(c.getResources(), smallIconId) : null;
		if (smallIconId != -1 || largeIcon != null) {
			iconId = smallIconId;
		}
		
		int current_number = 0;
		// Worked example: the first message for id 7 finds no entry, so the count is 0, a new list
		// is made and the entry becomes (1, tag); a second message for 7 makes it (2, tag) with
		// both texts kept.
		if (notificationMap.containsKey(maxMessageLength)) {
			current_number = notificationMap.get(maxMessageLength).first;
		}
		// no messages yet for this notification id: start a new message list
		if (current_number == 0) {
			allMessages.put(maxMessageLength, new Vector<String>());
		}
		Vector<String> messages = allMessages.get(maxMessageLength);
		messages.add(message);
		// Only the latest tag for an id is stored, and ClearOSNotificationBar matches on it.
		notificationMap.put(maxMessageLength, new Pair<Integer, String>(++current_number,notificationTag));

		Notification notification = null;
			// Inbox style lists all collected messages, newest first
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(); 
            String bigContentTitle = new String(current_number + " new messages");
            inboxStyle.setBigContentTitle(bigContentTitle);
			int allMessagesSize = messages.size();
			// With messages [a, b], the lines are added as b, then a.
			for (int i = allMessagesSize; i > 0; --i) {
				inboxStyle.addLine(messages.get(i - 1));
			}
			// setAutoCancel removes the notification on tap but leaves the map entries, so the
			// count keeps rising until its tag is cleared.
			notification = new NotificationCompat.Builder(c)
												 .setContentTitle(title)
												 .setContentText(message)
												 .setNumber(current_number)
												 .setSmallIcon(iconId)
												 .setLargeIcon(largeIcon)
												 .setWhen(System.currentTimeMillis()) 
                                                 .setContentIntent(PendingIntent.getActivity(c, 0, appIntent, 0))
                                                 .setAutoCancel(true)
												 .setStyle(inboxStyle)
                                                 .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
												 .build();


		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same tag and id pair replaces the earlier notification rather than adding a second
		// one.
		nm.notify(notificationTag, maxMessageLength, notification);
	}

	protected void HandleMessage(Context c, Intent intent)
	{
		try
		{
			if (OnNotification(c, intent))
			{
				String message = ExtractPayload(intent); 
				// No text for the player's language (a subclass's ExtractPayload gives null): the
				// message is neither posted nor handed to the engine.
				if (message == null) {
					return;
				}
				// Without an id extra, messages share the id -1 and so share one notification
				// group.
				int notificationId = intent.getIntExtra("notification_id", -1);
	
				//Show this notification to the user
				if (MainActivity.instance == null) {
					// Queued before posting, so the intent is kept even if GenerateNotification
					// fails and only logs.
					sUnhandledStartupMessages.add(intent);
					GenerateNotification(c, message, notificationId, C2DM_NOTIFICATION_STARTUP_TAG);
				} else if (MainActivity.instance.IsActivityStopped()) {
					// Collect background message for later, instead of sending it to engine where
					// the message will have to be handled right away
					sUnhandledBackgroundMessages.add(intent);
					GenerateNotification(c, message, notificationId, C2DM_NOTIFICATION_BACKGROUND_TAG);
				} else {
					//No need to handle multiple messages at the same time as is the case for "unhandled messages"
					LogInfo("handleMessage " + message.toString());
					NativeOnMessage(intent, message.toString());
				}
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			LogInfo("C2DMReceiver:HandleMessage : unsatisfied link");
		}
	}

	private static native void NativeOnRegistered(String registrationId);
	private static native void NativeOnPendingMessage(Intent intent, String message, int notificationSmallIconId, int payloadSize);
	private static native void NativeOnMessage(Intent intent, String message);
	private static native void NativeOnUnregistered();
	private static native void NativeOnRegistrationError(String error);
	
	// Handles C2DM registration and message broadcasts
	@Override
	public void onReceive(Context c, Intent intent) {
		LogInfo("onReceive() - " + intent.getAction());
		
		String action = intent.getAction();

		// Now, depending on what we get back we'll decide how to handle
		// it, which can be one of these two actions:

		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			HandleRegistration(c, intent);
		} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			HandleMessage(c, intent);
		} else {
			LogError("Unexpected action: " + action);
		}
	}

    public void ClearOSNotificationBarStartup(Context c) {
            ClearOSNotificationBar(c, C2DM_NOTIFICATION_STARTUP_TAG);
    }

    public void ClearOSNotificationBarBackground(Context c) {
            ClearOSNotificationBar(c, C2DM_NOTIFICATION_BACKGROUND_TAG);
    }

	/**
	 * Cancels every tracked notification whose stored tag is cleared_tag and drops its count
	 * entry, so the next message for that id starts a fresh count and history.
	 */
	private void ClearOSNotificationBar(Context c, String cleared_tag) {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Iterator<Map.Entry<Integer, Pair<Integer,String>>> it = notificationMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Pair<Integer,String>> pairs  = it.next();
			Integer i = pairs.getKey();
			Pair<Integer,String> tag_pair = pairs.getValue();
			String tag = tag_pair.second; 
			if (cleared_tag == tag) {
				nm.cancel(tag, i);
				it.remove(); // avoids a ConcurrentModificationException
			}
		}
	}
	
	private static void LogError(String text){
		if(LOG_ERROR_ENABLED)Log.e(LOG_TAG, text);
	}

	private static void LogInfo(String text){
		if(LOG_INFO_ENABLED)Log.i(LOG_TAG, text);
	}
}
