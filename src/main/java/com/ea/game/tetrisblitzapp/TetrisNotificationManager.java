package com.ea.game.tetrisblitzapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ea.tetrisblitz_na.R;

import java.util.List;
import java.util.Vector;

/**
 * Pending messages are kept in SQLite until clearAll(), so pushMessages() can be called again and
 * show the same stored messages plus any new ones. Every push uses the same notification id, so it
 * replaces whatever this class showed before.
 */
public class TetrisNotificationManager
{
	/* Change LOG_INFO_ENABLED to true to get Log.i() output.  You can enable / disable
	 * on an ad hoc basis.
	 */
	private static final boolean LOG_INFO_ENABLED = false;
	private static final String LOG_TAG = "TetrisNotificationManager::";

	// Notification channel passed to the builder
	String ChannelId = "";

	// Notification id and request code; reusing it replaces the previously shown notification
	// with the new one.
	static final int id = 1;

	/** Stores the pending messages */
    DbOpenHelper dbh;
    /** You need a context because you're not doing an activity or a service */
    Context context;
    

    /** Build this class with an empty channelId. **/
    public TetrisNotificationManager(Context c)
    {
    	LogInfo("TetrisNotificationManager");
    	// SQLiteOpenHelper does not open the file here; it is opened on the first
    	// getWritableDatabase() or getReadableDatabase().
    	this.dbh = new DbOpenHelper(c);
    	this.context = c;
    }
    
    /** Build this class with the given channelId. */
    public TetrisNotificationManager(Context c, String channelId)
    {
    	LogInfo("TetrisNotificationManager");
    	this.dbh = new DbOpenHelper(c);
    	this.context = c;
    	this.ChannelId = channelId;
    }
    
    public void addNotify(String message)
    {
    	LogInfo("addNotify(\"" + message + "\")");
    	dbh.addMessage(message);
    }
    
    public void pushMessages()
    {
    	String title;
    	LogInfo("pushMessages()");
    	List<String> messages = dbh.getMessages();
       	// getMessages() returns an empty list rather than null when the table is empty, and that
       	// case posts nothing.
       	if(messages != null && ! messages.isEmpty()){
    		String pckgName = context.getPackageName();
    		title = pckgName;
        	// The app label is the title; if the package lookup fails, the package name is kept.
        	try {
        		PackageManager pm = context.getPackageManager();
        	    ApplicationInfo ai = pm.getApplicationInfo(pckgName, 0);
        	    title = pm.getApplicationLabel(ai).toString();
        	} catch (PackageManager.NameNotFoundException e) {
        		LogInfo("PackageManager.NameNotFoundException e="+e);
        	}
        	// One message uses BigTextStyle; two or more are folded into a single InboxStyle
        	// notification.
        	switch(messages.size()){
        	  case 0: // do nothing
        		  break;
        	  case 1: 
        		  // Rows come back newest first, so index 0 is the most recent message.
        		  pushBigText(title, messages.get(0));
        		  break;
        	  default:
        		  pushInboxText(title, messages);
        	}
    	}
    }

    private void pushBigText(String title, String message)
    {
    	long when = System.currentTimeMillis();
    	String pckgName = context.getPackageName();
    	// get the main activity
    	Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(pckgName);
    	// helps bring the activity to the front
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// package it up!
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    	NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
    	  .bigText(message);
    	NotificationCompat.Builder nm = new NotificationCompat.Builder(context, ChannelId)
    	  .setContentTitle(title) // Set the first line of text in the platform notification template.
    	  .setSmallIcon(R.drawable.pn_icon)
    	  .setWhen(when)
    	  .setAutoCancel(true)
    	  .setStyle(bigTextStyle)
    	  .setContentText(message) // Set the second line of text in the platform notification template(below the title).
    	  .setContentIntent(pendingIntent)
    	  .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
    	
    	// get manager
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// and trigger the notification
    	mNotificationManager.notify(id, nm.build());
    }

    private void pushInboxText(String title, List<String> messages)
    {
    	long when = System.currentTimeMillis();
    	String pckgName = context.getPackageName();
    	// get the main activity
    	Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(pckgName);
    	// helps bring the activity to the front
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// package it up!
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	// count always ends equal to messages.size(); three rows give the summary "3 messages".
    	int count=0;

    	// Just like bigText /\ but we add one line per message.
    	NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
    	// add all the lines
    	for (String message : messages) {
    		inBoxStyle.addLine(message);
    		count++;
    	};
        inBoxStyle.setSummaryText(
                count+" messages");
    	
    	NotificationCompat.Builder nm = new NotificationCompat.Builder(context, ChannelId)
    	  .setContentTitle(title) // Set the first line of text in the platform notification template.
    	  .setSmallIcon(R.drawable.pn_icon)
    	  .setWhen(when)
    	  .setAutoCancel(true)
    	  .setStyle(inBoxStyle)
    	  .setContentText(messages.get(0)) // Set the second line of text in the platform notification template(below the title).
    	  .setContentIntent(pendingIntent)
    	  .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
    	
    	// get manager
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// and trigger the notification
    	mNotificationManager.notify(id, nm.build());
    }
    
    public void clearAll()
    {
    	LogInfo("clearAll()");
    	dbh.clearAll();
    }
    
    public void close()
    {
    	LogInfo("close()");
    	// Closes the helper's database; a later read or write reopens it.
    	dbh.close();
    }
    
    /**
     * Callers still build their message strings even while logging is off.
     */
    private static void LogInfo(String msg)
    {
    	if (LOG_INFO_ENABLED) {
    		Log.i(LOG_TAG, msg);
    	}
    }
    
    /** Stores the pending notification messages in a SQLite table. */
	class DbOpenHelper extends SQLiteOpenHelper
	{
		private static final String DB_NAME = "notify.db";
		/**
		 * Raising DB_VERSION runs onUpgrade, which drops the table, so any queued messages are
		 * lost.
		 */
		private static final int DB_VERSION = 1;
		private static final String DB_TABLE = "notifies";
		/**
		 * AUTOINCREMENT ids only grow and are never reused, so ORDER BY id DESC in DB_SELECT
		 * returns messages newest first.
		 */
		private static final String DB_CREATE =
				// don't forget the space at the end to keep SQL happy
				"CREATE TABLE " + DB_TABLE + " " +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"message TEXT)";
		private static final String DB_DELETE =
				"DROP TABLE IF EXISTS "+DB_TABLE;
		/**
		 * DELETE without a WHERE clause empties the table but keeps it. The AUTOINCREMENT counter
		 * is not reset, so later ids keep rising.
		 */
		private static final String DB_CLEAR =
				"DELETE FROM "+DB_TABLE;
		private static final String DB_SELECT =
				// don't forget the space at the end to keep SQL happy
				"SELECT message "+
				"FROM "+DB_TABLE+" "+
				"ORDER BY id DESC";
		
		public DbOpenHelper(Context context) 
		{
			super(context, DB_NAME, null, DB_VERSION);
			LogInfo("DbOpenHelper::DbOpenHelper()");
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			LogInfo("DbOpenHelper::onCreate: "+DB_CREATE);
			db.execSQL(DB_CREATE);
		}
		
		@Override
		 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			LogInfo("DbOpenHelper::onUpgrade: from "+oldVersion+" to: "+newVersion);
			db.execSQL(DB_DELETE);
			onCreate(db);
		}

		public void addMessage(String message)
		{
			LogInfo("DbOpenHelper::addMessage: "+message);
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try{
				
				ContentValues values = new ContentValues();
				values.put("message", message);
				// insert() returns -1 on failure, but the transaction is still marked successful.
				long id = db.insert(DB_TABLE, null, values);
				LogInfo("DbOpenHelper::addMessage: save message with id= "+id);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
				LogInfo("DbOpenHelper::addMessage: endTransaction()");
			}
		}
		
		public void clearAll()
		{
			LogInfo("DbOpenHelper::clearAll: "+DB_CLEAR);
			this.getWritableDatabase().execSQL(DB_CLEAR);
		}
		
		public List<String> getMessages()
		{
			List<String> messages = new Vector<String>();
			
			LogInfo("DbOpenHelper::getMessages: "+DB_SELECT);
			Cursor cur = this.getReadableDatabase().rawQuery(DB_SELECT, null);
			// moveToFirst() is false for an empty result, leaving the list empty.
			if(cur.moveToFirst()){
				do{
					LogInfo("DbOpenHelper::collect message");
					// should be only one column :)
					messages.add(cur.getString(0));
				}while(cur.moveToNext());
			}

			cur.close();

			LogInfo("DbOpenHelper::collected "+messages.size()+" messages");
			
			return messages;
		}
	}
}
