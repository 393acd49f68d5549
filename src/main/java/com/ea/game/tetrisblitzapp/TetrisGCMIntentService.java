/*
 * Receives push messages and shows them either as an in-app dialog or as a system notification.
 * onMessage picks the text whose key starts with "eamobile-message_" plus the current language
 * code and reads the optional picture and action extras. It then waits in skipGame while the game
 * reports active play, shows a dialog if an activity is in front, and otherwise builds a
 * notification. createIntent builds the pending intents that reopen Main with a target and the
 * message, and getBitmapFromURL downloads the optional big picture. isGamePlaying is shared
 * between this service's thread and a GL-thread callback.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.pushnotificationgoogle.GCMIntentService;
import com.ea.tetrisblitz_na.Main;
import com.ea.tetrisblitz_na.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

public class TetrisGCMIntentService extends GCMIntentService
{
    private static final String TAG = TetrisGCMIntentService.class.getSimpleName();
	/**
	 * The polling interval of skipGame is 10000 ms, so the game state is checked every ten
	 * seconds.
	 */
	private final int stepToSleepInMs = 10000;
	/**
	 * The runnable posted to the GL thread writes this and the polling loop reads it; volatile
	 * makes that write visible across the two threads.
	 */
	public volatile boolean isGamePlaying;
    private static final boolean LOG_INFO_ENABLED = false;
    private static final String LOG_TAG = "TetrisGCMIntentService::";
	
	// Payload field names
	public static final String NOTIFICATION_FIELD_ALERT_BODY = "alert_body";		// Alert Message
	/**
	 * createIntent stores the request code under this extra key.
	 */
	public static final String NOTIFICATION_FIELD_NOTIFICATION_ID = "notification_id";	// id of Message.
	public static final String NOTIFICATION_FIELD_ALERT_ACTION = "alert_action"; 	// Alert Action Type.
	public static final String NOTIFICATION_FIELD_SOUND_NAME = "sound_name"; 		// sound name that need to be played, 
	public static final String NOTIFICATION_FIELD_BADGE_NUMBER = "badge_number"; 	// alert badge that need to be shown

	public TetrisGCMIntentService() {

	}
	
	@Override
    protected void onRegistered(Context context, String regId) {
        super.onRegistered(context, regId);

    }
	
	@Override
	protected void onUnregistered(Context context, String regId) {
		super.onUnregistered(context, regId);
	}

	@Override
	protected void onMessage(Context context, Intent extra) {
		LogInfo("onMessage()");

		Bundle bnd = extra.getExtras();

		String message = "";
		String messageId = "";

        String title = "TetrisBlitz";
        // Seconds since the epoch, used as the request-code base. With base 1000 the action
        // buttons get 1001 to 1003 and the picture notification gets id 1004.
        int base_id = (int) (System.currentTimeMillis()/1000L);
        long when = System.currentTimeMillis();

		// ==================================================
		// Detect Language Code
		// ==================================================
		
		String languageCode;
		// The app's own language setting is used when the app is running, and the device locale
		// otherwise. For example "en" gives the prefix "eamobile-message_en".
		if(ApplicationEnvironment.isMainApplicationRunning()) {
			languageCode = ApplicationEnvironment.getComponent().getApplicationLanguageCode();
		} else {
			languageCode = Locale.getDefault().getLanguage();
		}
		
        String keyHeader = "eamobile-message_" + languageCode;
        
        // Iterate keys
        for (String key : bnd.keySet()) {
        	// Keys are matched by prefix, so for "en" a key "eamobile-message_en_US" also matches.
        	// When several keys match, the last one in the bundle's iteration order wins, and a
        	// failed decode keeps the previous text.
        	if(key.startsWith(keyHeader)) {
                try {
                	message = URLDecoder.decode(bnd.getString(key), "UTF-8");
                } catch (Exception e) {
                }
        	}
        	
        	// Any key that starts with "messageId" triggers a read of the exact key "messageId".
        	if(key.startsWith("messageId")) 		messageId = bnd.getString("messageId");
        }
        
        String scheme = bnd.getString("Scheme");
		String smallPicture = bnd.getString("SmallPicture");
		if (smallPicture != null) {
			// This decode overload uses the platform default charset.
			smallPicture = URLDecoder.decode(smallPicture);
		}
        String picture = bnd.getString("Picture");
        if (picture != null) {
			picture = URLDecoder.decode(picture);
		}
		String action = bnd.getString("Action");
		String action1 = bnd.getString("Action1");
		String action2 = bnd.getString("Action2");
		String action3 = bnd.getString("Action3");

		Bitmap pictureBm = null;;
		// The picture is fetched before the message is checked, and null comes back when there is
		// no "Picture" extra or the download fails.
		pictureBm = getBitmapFromURL(picture);

        // Shows Push-notify msg when lang-code is recognizable
		if(message.length() != 0) {

			// Wait until the game is no longer being played.
			skipGame();


			// Both a running app and a current activity are required before the in-app dialog is
			// used; in any other case a system notification is posted.
			if(ApplicationEnvironment.isMainApplicationRunning() && ApplicationEnvironment.getCurrentActivity() != null) {
				// App is in the foreground: show the message in-app.
				showMessage(message, messageId);
			}
			else {
				// The switch has only the default case, so every messageId takes the same path.
				switch(messageId) {

					default:
					{
						NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(this)
										.setContentTitle(title)
										.setContentText(message)
										.setSmallIcon(TetrisR.icon_pushnotification_custom)
										.setWhen(when)
										.setAutoCancel(true)
										.setContentIntent(createIntent(base_id, action, message));

						// Action buttons are attached only in the big-picture path; each has an
						// empty label, its own drawable and its own request code.
						if (pictureBm != null) {
							NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(pictureBm).setSummaryText(message);

							if (action1 != null) {
								mBuilder.addAction(TetrisR.drawable.notify_btn_orange, "", createIntent(base_id + 1, action1, message));
							}
							if (action2 != null) {
								mBuilder.addAction(TetrisR.drawable.notify_btn_blue, "", createIntent(base_id + 2, action2, message));
							}
							if (action3 != null) {
								mBuilder.addAction(TetrisR.drawable.notify_btn_green, "", createIntent(base_id + 3, action3, message));
							}

							mBuilder.setStyle(style);

							NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							// All of this app's notifications are cleared first, so only the
							// newest picture notification stays visible.
							notifyMgr.cancelAll();
							Notification notify = mBuilder.build();
							notifyMgr.notify(base_id + 4, notify);
						}
						else {
							// Without a picture the text is handed to TetrisNotificationManager,
							// and the action extras are not used.
							TetrisNotificationManager push = new TetrisNotificationManager(this);
							push.addNotify(message);
							push.pushMessages();
							push.close();
						}
					}
					break;
				}
            }
		}
	}

	// Shows the message over the game's current activity, on its UI thread.
	private void showMessage(final String message, String messageId) {
		final Activity activity = ApplicationEnvironment.getCurrentActivity();
		// runOnUiThread posts the dialog to the activity's UI thread, because dialogs must be
		// created on that thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity)
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}

	// Skip this Notification until End of Game.
	private void skipGame() {

		// Setting the flag first makes the loop run at least once when the game activity is in
		// front. Each pass posts a GL-thread check and then sleeps, so the fresh value is only
		// seen on the next pass. If the game stops at 25 s, the loop exits after the 30 s check.
		// When the game activity is not current, the method returns at once.
		isGamePlaying = true;

		LogInfo("skipGame()");

		// Poll the GL thread until the game reports that it is no longer playing.
	if(ApplicationEnvironment.isMainApplicationRunning() && ApplicationEnvironment.getCurrentActivity() instanceof TetrisBlitzAppActivity)
	{
			final TetrisBlitzAppActivity myActivity = (TetrisBlitzAppActivity)ApplicationEnvironment.getCurrentActivity();

			final TetrisGCMIntentService service = this;

			while(isGamePlaying) {

				LogInfo("skipGame() - wait isGamePlaying");

				myActivity.mTaskLauncher.runInGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						LogInfo("skipGame() - isGamePlaying in GLThread");
						service.isGamePlaying = TetrisBlitzAppActivity.isGamePlaying();
					}
				});

				try {
					Thread.sleep(stepToSleepInMs);
				} catch (InterruptedException e) {
					// Restores the interrupt status instead of dropping it; the loop keeps polling
					// either way.
					Thread.currentThread().interrupt();
				}
			}
		}

		LogInfo("skipGame() - end");
	}

	/**
	 * Binds a click intent to the view id in the RemoteViews, or hides the view when there is no
	 * action; INVISIBLE keeps its layout space.
	 */
	private void prepareButton(RemoteViews rv, int requestCode, String action, int id, String extra)
	{
		if (action !=null) {
			rv.setOnClickPendingIntent(id, createIntent(requestCode, action, extra));
		} else {
			rv.setViewVisibility(id, View.INVISIBLE);
		}
	}

	/**
	 * Same as the three-argument form, but with no message text extra.
	 */
	private PendingIntent createIntent(int requestCode, String action) {
		return createIntent(requestCode, action, null);
	}

	private PendingIntent createIntent(int requestCode, String action, String noti_msg) {
		// A null action becomes "none", so the "target" extra is always present.
		if (action == null) action = "none";

		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.setPackage(getPackageName());
		notificationIntent.putExtra("app_launch", 1);
		notificationIntent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_ID, requestCode);
		// The action is URL-decoded before it is stored, so "shop%2Fitem" becomes "shop/item".
		notificationIntent.putExtra("target", java.net.URLDecoder.decode(action));
		if (noti_msg != null) {
			notificationIntent.putExtra(Intent.EXTRA_TEXT, noti_msg);
		}
		// The system treats PendingIntents that differ only in extras as the same one, so a
		// distinct request code per button keeps each button's target separate.
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, 0);

		notificationIntent.getExtras();
		return contentIntent;
	}

	/**
	 * Downloads on the calling thread. It returns null for a null link, on an IOException, or when
	 * the stream is not a decodable image, and it disconnects the connection in every case.
	 */
	public static Bitmap getBitmapFromURL(String link) {
		Bitmap bitmap=null;
		if (link != null)
		{
			HttpURLConnection connection = null;
			try {
				URL url = new URL(link);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} catch (IOException e) {
				// Log exception
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onError(Context context, String errorId) {
		LogInfo("onError: " + errorId);
		super.onError(context, errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		LogInfo("onRecoverableError: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
	
	private static void LogInfo(String message)
	{
		if(LOG_INFO_ENABLED) { Log.i(LOG_TAG, message); }
	}
}
