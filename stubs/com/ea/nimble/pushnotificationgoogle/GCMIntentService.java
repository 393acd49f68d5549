/*
 * Stand-in for EA's Nimble SDK (not served by any registry): Nimble's GCM service keeps the
 * registration id GCM hands out (SharedPreferences "nimble_push", key "registration_id"); EA's
 * push server, which it would be sent to, is not here.
 */
package com.ea.nimble.pushnotificationgoogle;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public abstract class GCMIntentService extends GCMBaseIntentService
{
	public static final String PREFERENCES = "nimble_push";
	public static final String REGISTRATION_ID = "registration_id";
	private static final String LOG_TAG = "Nimble GCM";

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		context.getSharedPreferences(PREFERENCES, 0).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		context.getSharedPreferences(PREFERENCES, 0).edit().remove(REGISTRATION_ID).commit();
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e(LOG_TAG, "registration error " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		Log.w(LOG_TAG, "registration will be retried: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
}
