/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served by any registry): turns
 * the REGISTRATION and RECEIVE intents GCM delivers into calls of the subclass, on the service's
 * worker thread.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService()
	{
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	// True asks for a retry later; the error is then not passed to onError.
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action))
		{
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (registrationId != null)
			{
				onRegistered(context, registrationId);
			}
			else if (unregistered != null)
			{
				onUnregistered(context, unregistered);
			}
			else if (error != null && (!ERROR_SERVICE_NOT_AVAILABLE.equals(error) || !onRecoverableError(context, error)))
			{
				onError(context, error);
			}
		}
		else if (ACTION_RECEIVE.equals(action))
		{
			onMessage(context, intent);
		}
	}
}
