/*
 * Handles push registration and local notifications. Push registration starts the REGISTER or
 * UNREGISTER intent services, and pending messages are passed to the C2DMReceiver and
 * LocalNotificationReceiver singletons when they exist. Local notifications are alarms that
 * broadcast to the local notification receiver. Each alarm is also stored in a SharedPreferences
 * file, keyed by its PendingIntent request code, as a JSON array of body, action, sound and badge.
 * When a caller's id is already in use, a random request code is chosen and remembered in the
 * static notificationIdMap, so that canceling by the caller's id still finds it;
 * NotificationIdLock guards most preference reads and writes.
 */
package com.ea.blast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ea.game.tetrisblitzapp.TetrisLocalNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;

//--------------------------------------------------------------------------------------------------------------
class NotificationAndroid
{
    //------------------------------------------------------------------------
    NotificationAndroid()
    {
        LogInfo("NotificationAndroid Constructor");
        
        // Used only by GenerateUniqueNotificationId to pick replacement request codes.
        mRNG = new Random();
    }

    //------------------------------------------------------------------------
	public void RegisterApplicationForNotifications(String senderEmailAddr)
	{
        LogInfo("RegisterApplicationForNotifications - Starting Registration Service, senderEmail: " + senderEmailAddr);

    	Activity context = MainActivity.instance;
    	
        Intent registrationIntent = new Intent(REGISTER_INTENT);
        // The service intent is bound to the com.ea.blast package, and the "app" extra carries a
        // broadcast PendingIntent for this context with request code 0.
        registrationIntent.setPackage("com.ea.blast");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        
        registrationIntent.putExtra("sender", senderEmailAddr);
        context.startService(registrationIntent);
	}
	
    //------------------------------------------------------------------------
	public void UnregisterApplicationForNotifications()
	{
        LogInfo("UnregisterApplicationForNotifications - Starting Unregistration Service");

    	Activity context = MainActivity.instance;
        Intent unregIntent = new Intent(UNREGISTER_INTENT);
        unregIntent.setPackage("com.ea.blast");
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(unregIntent);
        
        // Both receivers drop their queued startup and background messages, so nothing received
        // before unregistering is delivered later; each is skipped if its instance is null.
        if (C2DMReceiver.instance != null)
        {
        	C2DMReceiver.instance.ClearPendingStartupMessages();
        	C2DMReceiver.instance.ClearPendingBackgroundMessages();
        }
        
        if(LocalNotificationReceiver.instance != null)
        {
            LocalNotificationReceiver.instance.ClearPendingStartupMessages();
            LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
        }
	}
	
	//------------------------------------------------------------------------
	public void NotifyPendingStartupPushNotifications(int notificationId,int configFlag)
	{
		if (C2DMReceiver.instance != null)
		{
            // Clears the OS notification bar before the queued startup messages are posted;
            // nothing happens while the receiver instance is null.
            C2DMReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
		
            // post the pending notifications as on a cold start
            C2DMReceiver.instance.NotifyPendingStartupPushNotifications(notificationId,configFlag);
        }
	}
	
	//------------------------------------------------------------------------
	// Delivers messages that arrived while the app was already running.
	public void NotifyPendingBackgroundPushNotifications()
	{
        if (C2DMReceiver.instance != null)
		{
            //----------------------------------------------------------------------------
            C2DMReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);

            C2DMReceiver.instance.NotifyPendingBackgroundPushNotifications();
            // Background messages are cleared after delivery so the same ones are not delivered
            // twice; the startup path above does not clear them here.
            C2DMReceiver.instance.ClearPendingBackgroundMessages();
        }
	}

    //------------------------------------------------------------------------
    public void NotifyPendingStartupLocalNotifications(int notificationId, int configFlag)
    {
        if(LocalNotificationReceiver.instance != null)
        {
            LocalNotificationReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
        
            LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(notificationId,configFlag);
			// After this first startup delivery, RemovePendingNotificationIdFromSchedule stops
			// removing entries. The flag only changes when the receiver instance exists.
			mFirstPendingNotificationCheck = false;
        }
    }

    //------------------------------------------------------------------------
    public void NotifyPendingBackgroundLocalNotifications()
    {
        if(LocalNotificationReceiver.instance != null)
        {
            //----------------------------------------------------------------------------
            LocalNotificationReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);

            LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
            LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
        }
    }
	
    //------------------------------------------------------------------------
	public void VerifyUrlLaunch()
	{
        // Check to see whether we were launched with any Url.
		Intent intent = MainActivity.instance.getIntent();
		// Null when the activity was not started with a data URI, in which case nothing is sent.
		final String dataString = intent.getDataString();
        
		LogInfo("LaunchUrl: " + dataString);
        
		if(dataString != null)
		{
	    	boolean bUsed = false;
	    	
	    	try
	    	{
	    		// If the intent has no extras, getExtras returns null, the exception is caught,
	    		// and bUsed stays false.
	    		bUsed = MainActivity.instance.getIntent().getExtras().getBoolean("used");
	    	}
	    	catch(Exception e)
	    	{
	    		LogInfo("Exception: " + e);
	    	}
	    	
	        LogInfo("MainActivity.instance.getIntent().getExtras().getBoolean: " + bUsed);
	        
            if (bUsed == false)
            {
            	LogInfo("NativeOnNotifyOpenUrl");
            	NativeOnNotifyOpenUrl(intent, dataString);
            	
            	// Set the flag to indicate we've been used, so we won't pick up the same event twice.
            	MainActivity.instance.getIntent().putExtra("used", true);
            }
		}
	}
	
    //------------------------------------------------------------------------
	public boolean ScheduleLocalNotification(String alertBody, String alertAction, String soundName, String categoryId,int badgeNumber, int seconds, int notificationId)
	{
		// Current time + the number of seconds from now at which the alarm should trigger.
        Calendar calendar = Calendar.getInstance();
		// Zero or a negative number of seconds gives a trigger time that is now or already past.
		calendar.add(Calendar.SECOND, seconds);

		// If the requested id is already scheduled, use a unique one for the pending intent.
		int pendingIntentId = notificationId;
		// Example: scheduling id 5 while key "5" is stored picks a random code such as 81234. The
		// map then holds 81234 → 5, the preferences store the entry under "81234", and the
		// receiver still gets 5 as its notification id extra.
		if (!IsNotificationIdAvailable(notificationId)){
			pendingIntentId = GenerateUniqueNotificationId();
		}
		

		// Maintain a mapping between pending intent ids
		// and notification ids in order to support
		// canceling notifications.
		notificationIdMap.put(pendingIntentId, notificationId);

		// Besides building the intent, this writes the notification into the preferences file
		// under pendingIntentId.
		PendingIntent intent = GeneratePendingIntentFromLocalNotificationData(alertBody,
				alertAction,soundName,categoryId,badgeNumber,notificationId,pendingIntentId);

		AlarmManager mgr = (AlarmManager)MainActivity.instance.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The method returns true even if
        // the preference write failed.
        mgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);

		return true;
	}

	//------------------------------------------------------------------------
	public Object[] GetAllLocalNotifications()
	{
		ArrayList<String> data = new ArrayList<String>();

		synchronized (NotificationIdLock) {
			SharedPreferences prefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
			Map<String, ?> allEntries = prefs.getAll();
			// Builds a flat list with five strings per stored notification: the key (the request
			// code, not always the caller's id), then body, action, sound and badge. Two
			// notifications give ten entries.
			for (String notificationId : allEntries.keySet()) {
				data.add(notificationId);

				Object dataObject = allEntries.get(notificationId);
				// Values that are not strings or fail to parse still add three empty strings and a
				// badge of "0", which keeps the stride at five.
				if (dataObject instanceof String) {
					try {
						// dataString should have the form [alertBody,alertAction,soundName,badgeNumberString]
					    String jsonString = (String)dataObject;
					    JSONArray a = new JSONArray(jsonString);

						data.add(a.optString(0, ""));
						data.add(a.optString(1, ""));
						data.add(a.optString(2, ""));
						data.add(a.optString(3, "0"));
					} catch (Exception e) {
						LogError("GetAllLocalNotifications: Error parsing saved data.");

						data.add("");
						data.add("");
						data.add("");
						data.add("0");
					}
				} else {
					data.add("");
					data.add("");
					data.add("");
					data.add("0");
				}
			}
		}

		// Returns a String[] typed as Object[].
		return data.toArray(new String[data.size()]);
	}

	//------------------------------------------------------------------------
	public boolean CancelLocalNotification(int notificationId)
	{
		SharedPreferences notificationSchedule = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
		Map<String, ?> notificationIdList = notificationSchedule.getAll();
		// Besides the id itself, the random pending intent ids it was scheduled under again.
		Vector<Integer> pendingIds = getPendingIds(notificationId);
		for(String key:notificationIdList.keySet())
		{
			int scheduledNotificationId = Integer.valueOf(key);
			if (notificationId == scheduledNotificationId || pendingIds.contains(scheduledNotificationId))
			{
				// The schedule entry is removed before the alarm is canceled.
				if (RemoveNotificationIdFromSchedule(scheduledNotificationId) == false) {
					LogError("CancelLocalNotification: Failed to remove notification from schedule list.");
					return false;
				}

				// PendingIntent matching ignores extras, so a bare intent for the same receiver
				// with the same request code finds the alarm set in ScheduleLocalNotification.
				PendingIntent intent = GeneratePendingIntentFromLocalNotificationData(scheduledNotificationId);

				AlarmManager mgr = (AlarmManager)MainActivity.instance.getSystemService(Context.ALARM_SERVICE);
				mgr.cancel(intent);
				LogInfo("CancelLocalNotification: " + scheduledNotificationId);
			}
		}
		return true;
	}
	
	//------------------------------------------------------------------------
	public void CancelAllLocalNotifications()
	{
		// The lock is held across canceling and clearing, so the keys read here are exactly the
		// ones wiped below.
		synchronized (NotificationIdLock)
		{
			SharedPreferences notificationSchedule = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
			Map<String, ?> notificationIdList = notificationSchedule.getAll();
			for(String notificationId:notificationIdList.keySet())
			{
				// Each key is the request code the alarm was created with.
				PendingIntent intent = GeneratePendingIntentFromLocalNotificationData(Integer.valueOf(notificationId));

				AlarmManager mgr = (AlarmManager)MainActivity.instance.getSystemService(Context.ALARM_SERVICE);
				mgr.cancel(intent);

				LogInfo("CancelAllLocalNotifications: " + notificationId);
			}
			// Remove all scheduled notifications.
			SharedPreferences.Editor editor = notificationSchedule.edit();
			// Wipes the whole preferences file after every alarm has been canceled;
			// notificationIdMap is not touched.
			editor.clear();
			editor.commit();
		}
	}
    
    //------------------------------------------------------------------------
	private PendingIntent GeneratePendingIntentFromLocalNotificationData(String alertBody, String alertAction, String soundName, String categoryId,
                                                                         int badgeNumber,int notificationId, int pendingIntentId)
	{
        // An explicit component is required: the cancel path builds the same component so that its
        // PendingIntent matches this one.
        Intent intent = new Intent(MainActivity.instance, TetrisLocalNotificationReceiver.class);

        // Add some metadata for use by the receiver
        intent.putExtra(NOTIFICATION_FIELD_ALERT_BODY, alertBody);
        intent.putExtra(NOTIFICATION_FIELD_ALERT_ACTION, alertAction);
        intent.putExtra(NOTIFICATION_FIELD_SOUND_NAME, soundName);
        intent.putExtra(NOTIFICATION_FIELD_BADGE_NUMBER, badgeNumber);
        // The extra carries the caller's id, while pendingIntentId below is the request code and
        // the preference key.
        intent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_ID, notificationId);
        intent.putExtra(NOTIFICATION_FIELD_CHANNEL_ID,categoryId);

		/**
		 * Write the notification data to a persisted key-value datastore,
		 * keyed by the pending intent id.
		 */
		if (!AddNotificationIdToSchedule(alertBody,alertAction,soundName,badgeNumber,pendingIntentId)) {
			// A failed write is only logged; the PendingIntent is still returned and the alarm
			// still set.
			LogError("Fail to schedule the notification");
		}

        // Generate a repeatable pending intent so we can keep track of our notification id's for cancellation purposes later.

		LogInfo("GeneratePendingIntentFromLocalNotificationData - pendingIntentId: " + pendingIntentId);
	    LogInfo("GeneratePendingIntentFromLocalNotificationData - notificationId: " + notificationId);
        // FLAG_UPDATE_CURRENT: an existing matching PendingIntent takes these extras, not its earlier ones.
        return PendingIntent.getBroadcast(MainActivity.instance, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Second method for notifications that are already scheduled
	private PendingIntent GeneratePendingIntentFromLocalNotificationData(int notificationId){
        // Only the component and request code need to match the scheduled PendingIntent for
        // AlarmManager.cancel to work.
        Intent intent = new Intent(MainActivity.instance, TetrisLocalNotificationReceiver.class);

        // Generate a repeatable pending intent so we can keep track of our notification id's for cancellation purposes later.
        int pendingId = notificationId;

        // With flags 0 this returns the existing PendingIntent if one matches, or creates one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.instance, pendingId, intent, 0);

        return pendingIntent;
	}

	/**
	 * nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE - 1, so codes are never negative. The loop
	 * retries until no preference key matches, but it does not reserve the code; the caller's
	 * later write does that.
	 */
	public int GenerateUniqueNotificationId() {
		synchronized (NotificationIdLock) {
			int notificationId = 0;
			do {
				notificationId = mRNG.nextInt(Integer.MAX_VALUE);
			} while(!IsNotificationIdAvailable(notificationId));
			return notificationId;
		}
	}
    
	//------------------------------------------------------------------------
	private Vector<Integer> getPendingIds(int notificationId)
	{
		Vector<Integer> vec = new Vector<Integer>();
		Set<Map.Entry<Integer, Integer>> entries = notificationIdMap.entrySet();
		// An explicit iterator is used so entries can be removed during traversal; removing
		// through the map inside a for-each loop would throw ConcurrentModificationException.
		for (Iterator<Map.Entry<Integer, Integer>> entryIter = entries.iterator(); entryIter.hasNext();) {
		    Map.Entry<Integer, Integer> entry = entryIter.next();
		    Integer pendingId = entry.getKey();
		    Integer id = entry.getValue();
		  
		    // Comparing the Integer with an int unboxes it, so this compares values, not
		    // references.
		    if (id == notificationId)
		    {
		    	vec.add(pendingId);
		        entryIter.remove();
		    }
		}

		return vec;
	}

	/**
	 * Available means no preference key exists for the id; the method is static so the static
	 * removal methods can use it.
	 */
	private static boolean IsNotificationIdAvailable(int notificationId){
		SharedPreferences notificationSchedule = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
		return !notificationSchedule.contains(String.valueOf(notificationId));
	}

	/**
	 * The notificationId parameter receives the request code from
	 * GeneratePendingIntentFromLocalNotificationData, and the badge is stored as a string. commit
	 * writes synchronously and returns whether it succeeded.
	 */
	private boolean AddNotificationIdToSchedule(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId)
	{
		synchronized (NotificationIdLock)
		{
			SharedPreferences notificationSchedule = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
			SharedPreferences.Editor editor = notificationSchedule.edit();
			ArrayList<String> data = new ArrayList<String>();
			data.add(alertBody);
			data.add(alertAction);
			data.add(soundName);
			data.add(String.valueOf(badgeNumber));
			JSONArray list = new JSONArray(data);
			editor.putString(String.valueOf(notificationId), list.toString());
			return editor.commit();
		}
	}

	/**
	 * Returns false when no entry exists for the id, so callers can tell a missing entry from a
	 * failed commit.
	 */
	public static boolean RemoveNotificationIdFromSchedule(int notificationId)
	{
		synchronized (NotificationIdLock)
		{
			if(IsNotificationIdAvailable(notificationId)){
				return false;
			}else {
				SharedPreferences notificationSchedule = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
				SharedPreferences.Editor editor = notificationSchedule.edit();
				editor.remove(String.valueOf(notificationId));
				return editor.commit();
			}

		}
	}

	/**
	 * Removes entries only until NotifyPendingStartupLocalNotifications has run with a receiver
	 * instance; later calls do nothing.
	 */
	public static void RemovePendingNotificationIdFromSchedule(int notificationId){
		//Make sure we are only checking pending notifications on the initial check for pendings
		if(mFirstPendingNotificationCheck) {
			RemoveNotificationIdFromSchedule(notificationId);
		}
	}

	//------------------------------------------------------------------------
	private static void LogError(String msg)
	{
	}

	//------------------------------------------------------------------------
	private static void LogInfo(String msg)
	{
	}

	//------------------------------------------------------------------------
	// Variables.
	//------------------------------------------------------------------------
	private static boolean mFirstPendingNotificationCheck = true;
    /**
     * Created in the constructor; never null for an instance.
     */
    private Random mRNG;
    /**
     * Maps request code to the caller's id, only for codes reassigned by
     * ScheduleLocalNotification; it is static and held in memory only.
     */
    private static HashMap<Integer, Integer> notificationIdMap = new HashMap<Integer, Integer>();
    /**
     * Static, so every instance and the static removal methods share one lock.
     */
    private static Object NotificationIdLock = new Object();
    
	//------------------------------------------------------------------------
	// static private
	//------------------------------------------------------------------------
	private static native void NativeOnNotifyOpenUrl(Intent intent, String uri);
	
	//------------------------------------------------------------------------
	// Constants.
	//------------------------------------------------------------------------
	private final static String REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER";
	private final static String UNREGISTER_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
    private final static String LOCAL_NOTIFICATION_SCHEDULE_INTENT = "com.google.android.local.intent.tetrisblitzapp.SCHEDULE";
	/**
	 * Every preference access in this class opens this file with mode 0, MODE_PRIVATE.
	 */
	private final static String LOCAL_NOTIFICATION_SAVE_FILE = "EAScheduledLocalNotifications";
	/**
	 * These extra keys are public so the receiver side can read the fields put on the intent.
	 */
	public final static String NOTIFICATION_FIELD_ALERT_BODY = "alert_body";
    public final static String NOTIFICATION_FIELD_ALERT_ACTION = "alert_action";
    public final static String NOTIFICATION_FIELD_SOUND_NAME = "sound_name";
    public final static String NOTIFICATION_FIELD_BADGE_NUMBER = "badge_number";
    public final static String NOTIFICATION_FIELD_NOTIFICATION_ID = "notification_id";
    public final static String NOTIFICATION_FIELD_CHANNEL_ID = "channel_id";
	private final static String LOG_TAG = "EAMCore/NotificationAndroid";
	private final static boolean LOG_INFO_ENABLED = false;
	private final static boolean LOG_ERROR_ENABLED = false;
}
