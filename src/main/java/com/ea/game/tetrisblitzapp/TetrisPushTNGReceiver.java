package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.nimble.SynergyIdManager;
import com.ea.nimble.pushtng.PushNotification;

import java.util.GregorianCalendar;

/**
 * Defers push registration until the push component broadcasts setup complete and a birth year has
 * been set.
 */
public class TetrisPushTNGReceiver {

	// used to set COPPA date of birth. default is unset
	static int mMonth;
	/**
	 * mMonth and mYear are static and start at 0; registerDevice() does nothing while mYear is 0
	 * or less.
	 */
	static int mYear;
	// set once the push component has broadcast that its setup is complete
	static boolean mPushTNGSetupComplete = false;
	// the user's last opt-out choice, which the setup broadcast registers with
	static boolean mNotificationsOptedOut = false;

	public static TetrisPushTNGReceiver mTetrisPushTNGReceiver;

	// creates a new instance of this class and stores it
	public static TetrisPushTNGReceiver getInstance() {
		// Every call creates a new instance and overwrites the stored one, each with its own
		// receiver and listener.
		mTetrisPushTNGReceiver = new TetrisPushTNGReceiver();

		return mTetrisPushTNGReceiver;
	}

	/**
    * init() registers a receiver that listens for the push component's setup complete broadcast
    */
	public void init(Activity activity) {
		//Use a receiver to ensure that this code does not run until push notifications have been set up by the app.
		//Once the component is set up, the receiver registers for push notification.

		IntentFilter pushTNGIntentFilter = new IntentFilter("nimble.pushtng.componentSetupComplete");
		LocalBroadcastManager.getInstance(activity).registerReceiver(pushTNGSetupCompleteReceiver, pushTNGIntentFilter);
	}

	/**
    * SetCoppaDateOfBirth stores the date of birth and, if the push component is already set up,
    * registers the device for push notifications with it.
    */
	public static void SetCoppaDateOfBirth(int month, int year, boolean notificationsOptedOut) {
		LogInfo("SetCoppaDateOfBirth month: " + month + "year: " + year);
		TetrisPushTNGReceiver.mMonth = month;
		TetrisPushTNGReceiver.mYear = year;
		TetrisPushTNGReceiver.mNotificationsOptedOut = notificationsOptedOut;
        // only call if mPushTNGSetupComplete.  If not wait for broadcast receiver to fire.
		if (mPushTNGSetupComplete) {
			// If setup is not complete, only the date and the opt-out flag are stored, and the
			// later broadcast registers with them.
			getInstance().registerDevice(notificationsOptedOut);
		}
	}

	private BroadcastReceiver pushTNGSetupCompleteReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			LogInfo("Registering for Push Notifications");
			mPushTNGSetupComplete = true;
			// The broadcast path registers with the last opt-out choice, not opted out by default.
			registerDevice(mNotificationsOptedOut);
		}
	};

	// implements the basic callbacks for the push service
	private IPushListener pushListener = new IPushListener() {

		@Override
		public void onRegistrationSuccess(int statusCode, String registrationData) {
			LogInfo("IPushListener::onRegistrationSuccess() statusCode " + statusCode + " registrationData: " + registrationData);
		}

		@Override
		public void onTrackingSuccess(int rawStatusCode, String rawMessage) {
		}

		@Override
		public void onGetInAppSuccess(int statusCode, String message) {
		}

		@Override
		public void onConnectionError(int statusCode, String errorMessage) {
			LogInfo("IPushListener::onConnectionError() statusCode " + statusCode + " errorMsg: " + errorMessage);
		}
	};

	//Registering the Push Notification Device is what allows the device to receive push notifications.
	public void registerDevice(boolean notificationsOptedOut) {
		//If a valid year has been set, start the push component depending on whether or not notifications have been opted out.
		//If so, use the startAsDisabled() method instead of startWithDefaults().
		if (mYear > 0) {
			String synergyID = SynergyIdManager.getComponent().getSynergyId();

			if (!notificationsOptedOut) {
				LogInfo("registerDevice notificationOptOut false");
				// GregorianCalendar months are zero-based and the day is fixed at 1, so mMonth 0
				// is January and mMonth 11 is December.
				PushNotification.getComponent().startWithDefaults(synergyID, new GregorianCalendar(mYear, mMonth,
						1).getTime(), pushListener);
			} else {
				LogInfo("registerDevice notificationOptOut true");
				PushNotification.getComponent().startAsDisabled(synergyID, new GregorianCalendar(mYear, mMonth,
						1).getTime(), "opt_out", pushListener);
			}
			// Clearing the flag means a later SetCoppaDateOfBirth() registers again only after
			// another setup broadcast.
			mPushTNGSetupComplete = false;
		}
	}

    /**
     * ChangeNotificationStatus() stores the date of birth and registers or disables notifications for the device.
     * */
	public static void ChangeNotificationStatus(int month, int year, boolean notificationsOptedOut) {
		// Unlike SetCoppaDateOfBirth(), this registers at once whether or not setup has completed.
		LogInfo("ChangeNotificationStatus month: " + month + "year: " + year);
		TetrisPushTNGReceiver.mMonth = month;
		TetrisPushTNGReceiver.mYear = year;
		TetrisPushTNGReceiver.mNotificationsOptedOut = notificationsOptedOut;
		getInstance().registerDevice(notificationsOptedOut);
	}

    private static final String TAG = "TetrisPushTNGReceiver";
    
    private static final boolean LOG_INFO_ENABLED = false;
	private static final String LOG_TAG = "===== TetrisPushTNGReceiver::";
	
	private static void LogInfo (String msg) {
		if (LOG_INFO_ENABLED) {
			Log.i(LOG_TAG, msg);
		}
	}
}
