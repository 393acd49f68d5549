/*
 * Bridges the game's native code and the Facebook Android SDK: native code calls the public
 * methods to log in and out, share links, send game requests, post Graph API stories and read user
 * or friend data, and results go back through the native on...JNI methods. Most SDK work is
 * wrapped in a Runnable and handed to mTaskLauncher.runInUIThread, and most results bound for
 * native code are wrapped again and handed to runInGLThread. setApplicationID must run before any
 * login or dialog result can arrive, because it creates the callback manager, the two game-request
 * dialogs and the share dialog and registers their callbacks. onActivityResult then forwards
 * activity results to that manager. mRequestType is shared state: the method that opens a
 * game-request dialog sets it, and the dialog callback reads it to pick a native event, then
 * clears it.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity and one TaskLauncher for its whole life. Every SDK object here (the callback
 * manager, dialogs and captured token) is created lazily by setApplicationID or a login, so most
 * methods depend on that call having run first.
 */
public class FacebookAgentJNI 
{
	// Constants
    private static final String LOG_TAG = "===== FacebookAgentJNI::";
    /**
     * While this is false, LogInfo drops every message, so none of the log calls in this class
     * reach Logcat.
     */
    private static final boolean LOG_INFO_ENABLED = false; // local flag to enable/disable log
    private String mApplicationID;
	
    /**
     * Passed to logInWithPublishPermissions by getPublishPermissions. hasPublishPermissions checks
     * the current token for the same permission string.
     */
    private static final List<String> PERMISSIONS =
    		Arrays.asList("publish_actions");
    
    /**
     * The only read permission facebookLogin asks for, whatever scope string the caller passes.
     */
    private static final List<String> USER_FRIENDS_PERMISSIONS = 
    		Arrays.asList("user_friends");
    
	private boolean mIsStartActivity = false;
	private Activity mActivity = null;
	private TaskLauncher mTaskLauncher = null;
	/**
	 * Graph path for the first friends page only; later pages come from the SDK's paging of each
	 * response.
	 */
	private final String friendsGraphPath = "/me/friends";
	/**
	 * Set only in OnLoginSuccess and reused by requestUserData and FriendsGraphPathRequest. Those
	 * requests use this snapshot rather than re-reading the SDK's current token, and it stays null
	 * until a login or token refresh has succeeded.
	 */
	AccessToken mAccessToken;
	/**
	 * Created in setApplicationID. onActivityResult skips forwarding while it is still null, so
	 * any login or dialog result that arrives before then is dropped.
	 */
	CallbackManager mCallbackManager = null;
    /**
     * This dialog and mRequestDialog share mGameRequestDialogCallback, which tells them apart only
     * through mRequestType.
     */
    GameRequestDialog mInviteFriendsDialog;
    GameRequestDialog mRequestDialog;
    ShareDialog mShareDialog;
	/**
	 * Holds "remind" or "invite" while a game-request dialog is open, and is reset to empty when
	 * that dialog's callback fires.
	 */
	String mRequestType = "";
	
	static final int RC_RESOLVE = 9001;

	/**
	 * Initializes the SDK and starts app-event logging at construction, before setApplicationID.
	 * The legacy token upgrade flag is set before sdkInitialize is called.
	 */
	public FacebookAgentJNI(Activity act, TaskLauncher launcher)
	{
		LogInfo("FacebookAgentJNI()");
		mIsStartActivity = false;
		mActivity = act;
		mTaskLauncher = launcher;
		FacebookSdk.setLegacyTokenUpgradeSupported(true);
		FacebookSdk.sdkInitialize(mActivity);
		AppEventsLogger.activateApp(mActivity);
	}

	public void init() {
		initJNI();
	}

	public void shutdown() {
		shutdownJNI();
	}

	/**
	 * Description:
	 *      Set the Facebook application ID and initialize call back manager
	 * Input:
	 *      String - application ID.
	 * Output:
	 *      None
	 * Return: none
	 */
	
	private int mActionType = -1;
	private String mAction = null;
	private String[] mBundleKeys = null;
	private String[] mBundleValues = null;
	
	/**
	 * All SDK wiring is done inside one runnable on the launcher's UI path, so the dialogs are
	 * built with mActivity there. RefreshAccessToken runs last, after every callback is
	 * registered. If it succeeds, it reports the saved login to native code as though the user had
	 * just logged in.
	 */
	public void setApplicationID(final String appID) {
		LogInfo("setApplicationID(): " + "app id = " + appID);
		mApplicationID = appID;
		Runnable run = new Runnable() {
			public void run() {
				mCallbackManager = CallbackManager.Factory.create();
		    	LoginManager.getInstance().registerCallback(mCallbackManager, loginCallback);
		    	mRequestDialog = new GameRequestDialog(mActivity);
		    	mRequestDialog.registerCallback(mCallbackManager, mGameRequestDialogCallback);
		    	mInviteFriendsDialog = new GameRequestDialog(mActivity);
		    	mInviteFriendsDialog.registerCallback(mCallbackManager, mGameRequestDialogCallback);
		    	mShareDialog = new ShareDialog(mActivity);
		    	mShareDialog.registerCallback(mCallbackManager, mShareDialogCallback);
		    	
		    	RefreshAccessToken();
			}
		};
		mTaskLauncher.runInUIThread(run);
	}
	
	private boolean isRequestPublishPermissions = false;
	
	
	/**
	 * Asks the SDK to refresh the stored token asynchronously. On success it installs the new
	 * token and, if one is now current, calls OnLoginSuccess and then requestUserData.
	 * OnLoginSuccess's own runnable also calls requestUserData, so one refresh can request user
	 * data twice. A failed refresh is only logged, so native code hears nothing when no session is
	 * saved.
	 */
	void RefreshAccessToken()
    {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback()
        {
        	@Override
            public void OnTokenRefreshed(AccessToken accessToken)
            {
                LogInfo("Token Refresh succeed");
                AccessToken.setCurrentAccessToken(accessToken);
                // The current token is read again after being set. This way a null refresh result
                // counts as logged out and is not passed to OnLoginSuccess, which dereferences the
                // token.
                if (AccessToken.getCurrentAccessToken() != null)
                {
                    LogInfo("User is logged in");
                    OnLoginSuccess();
                    requestUserData();
                }
                else
                {
                    LogInfo("User is not logged in");
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception)
            {
                LogInfo("Token Refresh failed");
            }
        });
    }
	
	/**
	 * Description:
	 *      Let java detect whether login's started
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: boolean
	 */
	public boolean isStartActivity() {
		return mIsStartActivity;
	}

	/**
	 * Description:
	 *      Execute the onAuthSucceedJNI function
	 * Input:
	 *      string - access token
	 *      long - expiration time of the access token
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runAuthSucceedJNI (final String _accessToken, final long _accessTokenExpiresMS) {
		// Each run...JNI wrapper follows this pattern: capture the arguments as finals and hand a
		// one-line Runnable to runInGLThread. Native callbacks are therefore entered through the
		// launcher's GL path, not on the caller's thread.
		Runnable run = new Runnable() {
			public void run() {

				onAuthSucceedJNI(_accessToken, _accessTokenExpiresMS);

			}
		};
		mTaskLauncher.runInGLThread(run);
	}
	/**
	 * Description:
	 *      Execute the onExtendAccessTokenJNI function
	 * Input:
	 *      string - access token
	 *      long - expiration time of the access token
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runExtendAccessTokenJNI (final String _accessToken, final long _accessTokenExpiresMS) {
		Runnable run = new Runnable() {
			public void run() {

				onExtendAccessTokenJNI(_accessToken, _accessTokenExpiresMS);

			}
		};
		mTaskLauncher.runInGLThread(run);
	}

	/**
	 * Description:
	 *      Execute the onAuthFailJNI function
	 * Input:
	 *      string - error string
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runAuthFailJNI (final String _error) {
		Runnable run = new Runnable() {
			public void run() {

				onAuthFailJNI(_error);

			}
		};
		mTaskLauncher.runInGLThread(run);
	}
	
	/**
	 * Description:
	 *      Execute the onLogoutBeginJNI function
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runLogoutBeginJNI () {
		Runnable run = new Runnable() {
			public void run() {

				onLogoutBeginJNI();

			}
		};
		mTaskLauncher.runInGLThread(run);
	}

	/**
	 * Description:
	 *      Execute the onLogoutFinishJNI function
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runLogoutFinishJNI () {
		Runnable run = new Runnable() {
			public void run() {

				onLogoutFinishJNI();

			}
		};
		mTaskLauncher.runInGLThread(run);
	}


	/**
	 * Description:
	 *      Execute the onLoginCancelJNI function
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runLoginCancelJNI(){
		Runnable run = new Runnable() {
			public void run() {

				onLoginCancelJNI();

			}
		};
		mTaskLauncher.runInGLThread(run);
	}
	
	private Timer cancelTimer = null;
	/**
	 * Cancels and clears any pending cancel timer first, so a later onResume starts from no timer.
	 * It then logs out on the UI path. It does not call onLoginCancelJNI itself, so native code
	 * learns of the cancel only if a login callback follows.
	 */
	public void forceLoginCancel(){
		if( cancelTimer != null ){
			cancelTimer.cancel();
			cancelTimer = null;
		}
		
		LogInfo("forceLoginCancel");
		Runnable run = new Runnable() {
			public void run() {

				LoginManager.getInstance().logOut();
			}
		};
		mTaskLauncher.runInUIThread(run);
	}
	
	

	/**
	 * Description:
	 *      Execute the onFriendDataRetrievedJNI function
	 * Input:
	 *      string - Facebook Id
	 *      string - name
	 *      string - first_name
	 *      string - pictrue Url
	 *      boolean - install or not
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runFriendDataRetrievedJNI(final String _id, final String _name, final String _first_name, final String _pic, final boolean _installed)
	{
		Runnable run = new Runnable() {
			public void run() {

				onFriendDataRetrievedJNI(_id, _name, _first_name, _pic, _installed);

			}
		};
		mTaskLauncher.runInGLThread(run);
	}
	/**
	 * Description:
	 *      Execute the onUserDataRetrievedJNI function
	 * Input:
	 *      string - Facebook Id
	 *      string - name
	 *      string - picture url
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runUserDataRetrievedJNI(final String _id, final String _name, final String _pic)
	{
		Runnable run = new Runnable() {
			public void run() {

				onUserDataRetrievedJNI(_id, _name, _pic);

			}
		};
		mTaskLauncher.runInGLThread(run);
	}
	/**
	 * Description:
	 *      Execute the onFriendDataCompletedJNI function
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: none
	 */
	public void runFriendDataCompletedJNI()
	{
		Runnable run = new Runnable() {
			public void run() {

				onFriendDataCompletedJNI();

			}
		};
		mTaskLauncher.runInGLThread(run);
	}
	/**
	 * Description:
	 *      Calls LoginManager function using the Facebook callback manager and using a scope for getting friends profile data
	 * Input:
	 *      string - not used for login call
	 * Output:
	 *      None
	 * Return: none
	 */
	// Called from JNI
	public void facebookLogin(String scope) {
		
		LogInfo("facebookLogin() - run....");
		class R implements Runnable
		{
			String permissions;
			R(String perms)
			{
				permissions = perms;
			}

			@Override
			public void run() {
				
				LogInfo("facebookLogin()");
				
				// The result reaches loginCallback only after the hosting activity passes the
				// SDK's activity result to onActivityResult, which forwards it to
				// mCallbackManager.
				LoginManager.getInstance().logInWithReadPermissions(mActivity, USER_FRIENDS_PERMISSIONS);
			}
		}
		mTaskLauncher.runInUIThread(new R(scope));
	}

    /**
     * Registered with LoginManager in setApplicationID, so it handles both read logins from
     * facebookLogin and publish logins from getPublishPermissions. Cancel and error are both
     * reported to native code as a login cancel; the error's text is only logged.
     */
    FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() 
    {
        @Override
        public void onSuccess(LoginResult loginResult) 
        {
       		LogInfo("onSuccess");
       		
            // Fetch new data data as soon as we have the new token.
            OnLoginSuccess();
        }

		@Override
		public void onCancel() {
	        LogInfo("onCancel");
	     // Dispatch Facebook login cancellation event
	        loginFailed();
		}

		@Override
		public void onError(FacebookException error) 
		{
	        // Dispatch Facebook login error event
	        loginFailed();

	        LogInfo("onError");
	        LogInfo(error.toString());
		}
    };
    
    /**
     * Reads the SDK's current token without a null check, so a token must already be current when
     * this runs. RefreshAccessToken checks for one first, and loginCallback runs only after a
     * successful login. The expiry comes from Date.getTime, in milliseconds since the epoch: a
     * token expiring one hour after the epoch gives 3600000.
     */
    private void OnLoginSuccess()
    {
        // Fetch new data data as soon as we have the new token.
        mAccessToken = AccessToken.getCurrentAccessToken();
        final String accessToken = mAccessToken.getToken();
        final long expiresAt = mAccessToken.getExpires().getTime();
        
        LogInfo("OnLoginSuccess");
        // Signal Facebook authentication was successful
    	class R implements Runnable
    	{
    		private final String token;
    		private final long expTime;
    		
    		public R(String tok, long tim){
    			token = tok;
    			expTime = tim;
    		}
			@Override
			public void run() {
				// requestUserData runs from this GL-path runnable. When a Profile is cached, it
				// calls onUserDataRetrievedJNI directly on this same thread.
				onAuthSucceedJNI(token, expTime);
				// Get user name and picture
		        requestUserData();						
			}
    	}
		// Posted to the GL thread, like every other native callback.
		mTaskLauncher.runInGLThread(new R(accessToken, expiresAt));
		
    }
    
    /**
     * Wraps runLoginCancelJNI, which posts again, so onLoginCancelJNI runs only after two hops
     * through runInGLThread.
     */
    private void loginFailed() 
    {
    	Runnable run = new Runnable() {
			public void run() {
				
		        // Dispatch Facebook login cancellation event
				runLoginCancelJNI();

			}
		};
		mTaskLauncher.runInGLThread(run);
    }


    /**
     * An error is reported to native code as a cancel, so native code only ever sees success or
     * cancel from the share dialog.
     */
    FacebookCallback<com.facebook.share.Sharer.Result> mShareDialogCallback = new FacebookCallback<com.facebook.share.Sharer.Result>() {
        @Override
        public void onCancel() {
        	LogInfo("ShareDialog::onCancel() ");
            onShareDialogCancel();
        }
        @Override
        public void onError(FacebookException error) {
        	LogInfo("ShareDialog::onError() ");
        	onShareDialogCancel();
        }
        @Override
        public void onSuccess(com.facebook.share.Sharer.Result result) {
        	LogInfo("ShareDialog::onSuccess() " + result);
            onShareDialogSuccess();
        }
    };
    
    FacebookCallback<GameRequestDialog.Result> mGameRequestDialogCallback = new FacebookCallback<GameRequestDialog.Result>()
    {
        @Override
        public void onCancel() {
        	LogInfo("GameRequestDialog::onCancel() ");
        	onDialogCancel();
        	// Clearing the type after every outcome stops a later dialog's result from being read
        	// under a stale type.
        	mRequestType = "";
        }

        @Override
        public void onError(FacebookException error) {
        	LogInfo("GameRequestDialog::onError() ");
        	onDialogCancel();
        	mRequestType = "";
        }

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
        	String id = "";
        	// Branches on the type set by the method that opened the dialog. For SendRequest's
        	// "remind", it reports the first recipient id, or an empty string when the list is
        	// empty. For "invite", it reports the recipient count: three invited friends give 3.
        	// Any other value fires no native event but still clears the type.
        	if (mRequestType == "remind") 
        	{
	    		LogInfo("GameRequestDialog::onSuccess() " + result);
	        	List<String> rr = result.getRequestRecipients();
	        	if(rr.size()>0) id = rr.get(0);
	    		onGameRequestCompleted(id);
        	}
        	else if (mRequestType == "invite")
        	{
        		LogInfo("InviteFriendsDialog::onSuccess() " + result);
        		int count = result.getRequestRecipients().size();
        		onInviteFriendsSuccess(count);
        	}
        	mRequestType = "";
        }
    };
    

	public void onStart() {
		LogInfo("onStart");
	}
	
	public void onStop() {
    	LogInfo("onStop");
    }

	public void onPause() {
        
    }
	
	/**
	 * The hosting activity must call this for its activity results, or login, share and
	 * game-request flows never complete. requestCode is not filtered here; the callback manager
	 * decides which results it handles.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogInfo("onActivityResult ");

        
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data) ;
		}
    }

	/**
	 * Description:
	 *      Gets a Facebook access token and returns it as a string
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: String used as a Facebook access token
	 */
	public String getAccessToken() 
	{
		LogInfo("getAccessToken ");

	    // Any exception, including the NullPointerException raised when no token is current,
	    // yields an empty string. Callers cannot tell being logged out from other failures.
	    try
	    {
			return AccessToken.getCurrentAccessToken().getToken();
		}
	    catch (Exception e)
	    {
			return "";
		}

	}

	/**
	 * Description:
	 *      Calls function to logout of Facebook authentication
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: none
	 */
	// Called from JNI
	public void facebookLogout() {
		
		
		// The SDK logout and the finish notification run back to back in one UI-path runnable, and
		// onLogoutBeginJNI is not fired here. runLogoutFinishJNI then posts the native call to the
		// GL path.
		LogInfo("facebookLogout() - run....");
		// Do LogOut Run()
		Runnable run = new Runnable() {
			public void run() {
		        
				LoginManager.getInstance().logOut();
				runLogoutFinishJNI();
				
			}
		};
		mTaskLauncher.runInUIThread(run);
	}
	
	/**
	 * Description:
	 *      Calls function to determine if there are current publish permissions
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: boolean indicating if user has publish permissions
	 */
	public boolean hasPublishPermissions() {
        boolean hasPermission = false;
        // Reads the SDK's current token at call time, not mAccessToken. With no token it returns
        // false without asking the SDK for permissions.
        if (AccessToken.getCurrentAccessToken() != null)
        {
            hasPermission = AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
        }
        else
        {
        	hasPermission = false;
        }
        
        LogInfo("has Publish Permissions: " + hasPermission);
        return hasPermission;
    }

	/**
	 * Description:
	 *      Calls Facebook log in manager for publish permissions
	 * Input:
	 *      None
	 * Output:
	 *      None
	 * Return: none
	 */
	private void getPublishPermissions() {
    	// Only starts a publish-permission login and returns at once. Callers such as
    	// PublishScore, publishStory and OpenGraphPost go on before the user answers, and the
    	// answer arrives later through loginCallback.
    	Runnable run = new Runnable() {
			public void run() {
				LoginManager.getInstance().logInWithPublishPermissions(mActivity, PERMISSIONS);
			}
		};
		mTaskLauncher.runInUIThread(run);
    }

	/**
	 * Description:
	 *      Builds a bundle from the given key and value arrays
	 * Input:
	 *      string - array of keys
	 *      string - array of values
	 * Output:
	 *      None
	 * Return: Android bundle - parameters
	 */
	private static Bundle convertStringKeyValueArrayToBundle(String[] bundleKeys, String[] bundleValues){
		// Pairs keys and values by index. A length mismatch is only logged and the loop still runs
		// over every key, so a shorter value array throws ArrayIndexOutOfBoundsException and null
		// arrays throw NullPointerException. A repeated key keeps the last value: keys {a,a} with
		// values {1,2} give a=2.
		Bundle parameters = new Bundle();
		if (bundleKeys.length != bundleValues.length) {
			LogInfo("convertStringKeyValueArrayToBundle(): " + "lengths of bundleKeys and bundleValues must be equal.");
		}
		for (int x = 0; x != bundleKeys.length; x++) {
			parameters.putString(bundleKeys[x], bundleValues[x]);
		}
		return parameters;
	}
	
	/**
	 * Description:
	 *      Puts keys and values from bundle into arrays
	 * Input:
	 *      Android bundle - parameters
	 * Output:
	 *      string - bundle values
	 *      string - bundle keys
	 * Return: none
	 */
	private static void convertBundlesStringKeyValueArray(Bundle parameters, String[] bundleKeys, String[] bundleValues){
		// Fills caller-supplied arrays in place. Both must already match the bundle's entry count:
		// a two-entry bundle needs two arrays of length 2. Null arrays or a size mismatch are only
		// logged and the arrays are left untouched. Keys follow the bundle's key-set order, which
		// Bundle does not fix, and values that are not strings come back as null.
		if (bundleKeys == null || bundleValues == null){
			LogInfo("convertBundlesStringKeyValueArray(): " + "bundleKeys and bundleValues must exist at this point.");
		}
		else if (bundleKeys.length != parameters.size() || bundleValues.length != parameters.size()){
			LogInfo("convertBundlesStringKeyValueArray(): " + "bundleKeys and bundleValues must be empty.");
		}
		else {
			// Fetch new keys:
			int i = 0;
			for (String k : parameters.keySet()) {
				bundleKeys[i] = k;
				bundleValues[i] = parameters.getString(k);
				i++;
			}
		}
	}

	/**
	 * Description:
	 *      Converts the parameters to a bundle and posts a task to the UI thread that does nothing with them.
	 * Input:
	 *      string - action
	 *      string - array of keys
	 *      string - array of values
	 * Output:
	 *      None
	 * Return: none
	 */
	public void dialog(String action, String[] bundleKeys, String[] bundleValues) {
		LogInfo("dialog(...)");
		
		// The arrays are converted before anything is posted, so a length mismatch throws on the
		// caller's thread.
		Bundle parameters = convertStringKeyValueArrayToBundle(bundleKeys, bundleValues);
		LogInfo("parameters " + parameters.toString());
		
		class R implements Runnable {
			
			String action;
			Bundle parameters;
			
			R(String a, Bundle p)
			{
				action = a; parameters = p;
			}

			@Override
			public void run() {
				
				
			}
		}
		mTaskLauncher.runInUIThread(new R(action, parameters));
    }

	/**
	 * Description:
	 *      Shows a share dialog with the caption as quote and the link, tagging the given uid
	 * Input:
	 *      string - uid
	 *      string - caption
	 *      string - name
	 *      string - desc
	 *      string - link
	 *      string - picture
	 * Output:
	 *      None
	 * Return: none
	 */
	
	public void feedPost(String uid, String caption, String name, String desc, String link, String picture){
		LogInfo("feedPost(...)");
		class R implements Runnable {
			String uid;
			String caption;
			String name;
			String desc;
			String link;
			String pic;
			R(String uid_, String ca, String na, String d, String l, String p)
			{
				uid = uid_;
				caption = ca; 
				name = na; 
				desc = d; 
				link = l; 
				pic = p;
			}

			@Override
			public void run() {
			
				// uid becomes a one-element people list, so each post tags at most one friend.
				// Nothing is shown, and no callback fires, when ShareDialog.canShow reports that
				// link shares cannot be shown. Otherwise the outcome reaches native code through
				// mShareDialogCallback.
				List<String> friendIds = Arrays.asList(uid);
				if (ShareDialog.canShow(ShareLinkContent.class)) 
				{
				    ShareLinkContent linkContent = new ShareLinkContent.Builder()
				            .setQuote(caption)
				            .setContentUrl(Uri.parse(link))
				            .setPeopleIds(friendIds)
				            .build();
				    mShareDialog.show(linkContent);
				}
				
			}
		}
		mTaskLauncher.runInUIThread(new R(uid, caption, name, desc, link, picture));
	}
	
	public void SendRequest(String frie, String mess)
	{


		LogInfo("SendRequest(...)");
		// Set on the calling thread before the runnable is posted, so the type is already "remind"
		// when the dialog callback runs.
		mRequestType = "remind";
		class R implements Runnable {
			
			String friendIds;
			String message;
			List<String> friendIdsList;
			
			R(String friends, String m)
			{
				friendIds = friends;
				message = m;
				// Splits a comma-separated id list: "11,22" gives recipients 11 and 22. Spaces are
				// kept, so "11, 22" gives " 22" as the second id. A null string throws here, in
				// the constructor on the caller's thread.
				friendIdsList = Arrays.asList(friendIds.split(","));
			}

			@Override
			public void run() {
				GameRequestContent content = new GameRequestContent.Builder()
						.setMessage(message)
	                    .setRecipients(friendIdsList)
	                    .build();
	            mRequestDialog.show(content);
			}
		}
		mTaskLauncher.runInUIThread(new R(frie, mess));

	}
	
	public void PublishScore(int score) 
	{
		if (!hasPublishPermissions())
			getPublishPermissions();
		
		LogInfo("PublishScore(...)");
		class R implements Runnable {
			
			int score;
			
			R(int s)
			{
				score = s;
			}

			@Override
			public void run() {
				
			}
		}
		mTaskLauncher.runInUIThread(new R(score));
	}

	/**
	 * Description:
	 *      Will publish a story on a persons wall
	 * Input:
	 *      string - graph path
	 *      string - array of keys
	 *      string - array of values
	 * Output:
	 *      None
	 * Return: None
	 */
	
	public void publishStory(final String graph_path, final String[] bundleKeys, final String[] bundleValues){
		
		// getPublishPermissions only starts a login. The POST built below uses whatever token is
		// current when the UI-path runnable runs.
		if (!hasPublishPermissions())
		{
			getPublishPermissions();
		}
		
		Bundle parameters = convertStringKeyValueArrayToBundle(bundleKeys, bundleValues);
		
		class R implements Runnable {
			private final String graph_path;
			private final Bundle params;

			public R(String gr, Bundle p)
			{
				graph_path = gr;
				params = p;
			}

			@Override
			public void run() {
				// POSTs the converted bundle as parameters to graph_path. The callback only logs,
				// so native code receives no result for a story.
				GraphRequest request = new GraphRequest(
				    AccessToken.getCurrentAccessToken(),
				    graph_path,
				    params,
				    HttpMethod.POST,
				    new GraphRequest.Callback() {
				        @Override
				        public void onCompleted(GraphResponse response) {
				            /* handle the result */
				        	if (response.getError() == null)
					    	{
								LogInfo("publishStory onCompleted");
					    	}
					    	else
					    	{
								LogInfo("publishStory Failed " + response.getError());
					    	}
				        }
				    }
				);
				request.executeAsync();
			}
		}
		mTaskLauncher.runInUIThread(new R(graph_path, parameters));
		
	}
	public void OpenGraphPost(String action, String type, String title, String url, String desc)
	{
		if (!hasPublishPermissions())
			getPublishPermissions();
		
		class R implements Runnable {
			private final String action, type, title, imageUrl, description;
			private final Activity activity;
			
			public R(Activity a, final String acti, final String typ, final String tit, final String img, final String desc)
			{
				action = acti;
				type = typ;
				title = tit;
				imageUrl = img;
				description = desc;
				activity = a;
			}

			@Override
			public void run() {
				// Both og:type and the action type get the "tetrisblitz:" prefix: type "score"
				// with action "beat" gives og:type tetrisblitz:score and action tetrisblitz:beat.
				// The object is attached under the bare type name, which also names the preview
				// property. The caller's url argument arrives here as imageUrl and is sent as
				// og:image.
				ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
				.putString("og:type", "tetrisblitz:"+type)
				.putString("og:title", title)
				.putString("og:description", description)
				.putString("og:url", "https://fb.me/APP_LINK_ID")
				.putString("og:image", imageUrl)
				.build();
			
				ShareOpenGraphAction graphAction = new ShareOpenGraphAction.Builder()
				.setActionType("tetrisblitz:"+action)
				.putObject(type, object)
				.build();
			
				ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setPreviewPropertyName(type)
				.setAction(graphAction)
				.build();
			
				// Shares through the API with no dialog. The null callback means success or
				// failure is reported nowhere, including to native code.
				ShareApi.share(content, null);
			}
		}
		mTaskLauncher.runInUIThread(new R(mActivity, action, type, title, url, desc));
	}

	public void deleteAllRequests(){
	}
	
	public void extendAccessTokenIfNeeded() {
	}
	
	/**
	 * Prefers the cached Profile and reports it at once, on the calling thread, with an empty
	 * picture URL. Otherwise it sends a /me request for id, name and picture using mAccessToken,
	 * and the answer reaches native code through UserRequestCallback on the GL path.
	 */
	public void requestUserData()
    {
		Profile profile = Profile.getCurrentProfile();
        if (profile != null) 
        {
            String userId = profile.getId(); 
            String name = profile.getName();
            
            LogInfo("UserRequestCallback::onComplete() " +
            		"picUrl: " + profile.getLinkUri() + 
            		" name: " + name + " userId: " + userId);
            
            onUserDataRetrievedJNI(userId, name, "");
        }
        else
        {
	    	class R implements Runnable {

				@Override
				public void run() {
					GraphRequest meRequest = GraphRequest.newMeRequest(
			                mAccessToken,
			                new UserRequestCallback());
			        Bundle parameters = new Bundle();
			        parameters.putString("fields", "id, name, picture");
			        meRequest.setParameters(parameters);
			        meRequest.executeAsync();
				}
	    		
	    	}
	    	mTaskLauncher.runInUIThread(new R());
        }
    }
	

	@SuppressWarnings("unused")
	public void showInviteFriendsFacebookDialog(String title, String message, String previewImageUrl) {
		LogInfo("showInviteFriendsFacebookDialog");

		// Set before the runnable is posted, so the dialog callback reads "invite" and reports a
		// recipient count.
		mRequestType = "invite";
		
		class R implements Runnable {
			private final String title, message;
			private final String url = "https://fb.me/APP_LINK_ID";
			private String previewImageUrl = "https://cdn.example/preview.png";
			private String appLinkUrl;

			public R(String tit, String mess, String preview)
			{
				title = tit;
				message = mess;
			}

			@Override
			public void run() {
				
				// The APP_NON_USERS filter limits the dialog to friends who do not use the app.
				// The number of friends picked is reported by mGameRequestDialogCallback.
				GameRequestContent content = new GameRequestContent.Builder()
	            .setMessage(message)
	            .setTitle(title)
	            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
	            .build();
	
	            mInviteFriendsDialog.show(content);
			}
		}
		
		mTaskLauncher.runInUIThread(new R(title, message, previewImageUrl));
	}
	
	public void requestFriendData()
	{
		// Requests id, name and installed. The callback also reads picture and first_name, which
		// stay empty strings unless present, and installed defaults to false when missing.
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, name, installed");
		FriendsGraphPathRequest(friendsGraphPath, parameters);
    }
	public void FriendsGraphPathRequest(String graphPath, Bundle params) 
	{
    	class R implements Runnable {
    		private final String graphPath;
    		private final Bundle params;
    		
			public R(String gp, Bundle p)
			{
				graphPath = gp;
				params = p;
			}
			@Override
			public void run() {
				LogInfo("requestFriendData()");
				// Uses the mAccessToken captured at login, not the SDK's current token. A null
				// params bundle is allowed and leaves the request's own parameters in place.
				GraphRequest request = GraphRequest.newGraphPathRequest(
			            mAccessToken,
			            graphPath,
			            mFriendsRequestCallback);
				if(params != null) request.setParameters(params);
			    
				request.executeAsync();
			}
    	}
    	mTaskLauncher.runInUIThread(new R(graphPath, params));
	}
	
	private boolean mLoginStarted = false;
	/**
	 * When mLoginStarted is true, schedules forceLoginCancel to run 3000 ms later on the Timer's
	 * own background thread. forceLoginCancel then sends the logout back through the UI path.
	 */
	public void onResume() {

		if( mLoginStarted ){
			// Synthesize a login cancel shortly after resuming while a login is in progress.
			cancelTimer = new Timer();
			cancelTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					forceLoginCancel();
				}
			}, 3000);
		}
	}
	
	/**
	 * Passes the flag straight to the SDK's limit-event-and-data-usage setting for mActivity, on
	 * the calling thread rather than through the launcher.
	 */
	public void setLimitEventUsage(boolean limitEventUsage)
    {
        LogInfo("setLimitEventUsage: " + (limitEventUsage ? "true" : "false"));
        FacebookSdk.setLimitEventAndDataUsage(mActivity, limitEventUsage);
    }
	
	///////////////////////////////////////////////////////////////////////////
	// Debugging
	///////////////////////////////////////////////////////////////////////////

	// generic single line log
	private static void LogInfo(String s) 
	{
		if (LOG_INFO_ENABLED)
			Log.i(LOG_TAG, s);
	}


	///////////////////////////////////////////////////////////////////////////
	// JNI functions (native)
	///////////////////////////////////////////////////////////////////////////

	public native void initJNI();
	public native void shutdownJNI();
	
	/**
	 * The native library implements these, and the runtime binds them by name and signature.
	 * Renaming one or changing its parameters makes the call fail with UnsatisfiedLinkError.
	 */
	public native void onAuthSucceedJNI(String accessToken, long accessTokenExpiresMS);
	public native void onAuthFailJNI(String error);
	public native void onLogoutBeginJNI();
	public native void onLogoutFinishJNI();
	public native void onLoginCancelJNI();
	
	public native void onExtendAccessTokenJNI(String accessToken, long accessTokenExpiresMS);
	
	public native void onDialogComplete(String[] bundleKeys, String[] bundleValues);
	
	public native void onDialogCancel();
	
	public native void onDialogError(int code, String description, String failingUrl);
	
	public native void onDialogFacebookError(int code, String description, String failingUrl);
	
	public native void onUserDataRetrievedJNI(String id, String name, String pic);
	
	public native void onFriendDataRetrievedJNI(String _id, String _name, String _first_name, String _pic, boolean _installed);
	
	public native void onFriendDataCompletedJNI();
	
	public native void onShareDialogSuccess();
	
	public native void onShareDialogCancel();
	
	public native void onInviteFriendsSuccess(int requestCount);
	
	public native void onGameRequestCompleted(String requestRecipient);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Friend Callback
	///////////////////////////////////////////////////////////////////////////
	GraphRequest.Callback mFriendsRequestCallback = new GraphRequest.Callback(){
		// Hands each page response to the GL path. There, every friend in the data array fires
		// onFriendDataRetrievedJNI in page order. If the SDK offers a next page, that request is
		// sent with this same callback; otherwise onFriendDataCompletedJNI fires. A null response
		// or JSON body fires nothing, not even the completion event.
		public void onCompleted(GraphResponse graphResponse){
			class R implements Runnable{
				private final GraphResponse response;
				public R(GraphResponse gr){
					response = gr;
					LogInfo("FriendsGraphPathRequest::onComplete() " + gr.toString());
				}
				
				@Override
				public void run(){
					LogInfo("FriendRequestListener::onComplete()");
			        if (response != null)
			        {
			        	JSONObject josonObject = response.getJSONObject();
			            LogInfo("FriendRequestListener::onComplete(): " + "josonObject is " + josonObject);
			            if (josonObject != null)
			            {
			            	try 
			            	{
			            		JSONArray friends = josonObject.has("data") ?
			            			josonObject.getJSONArray("data") : null;
			            			
			            		LogInfo("FriendsGraphPathRequest::onComplete() 1" + friends);
		
			            		if (friends != null)
			            		{
			            			int friendCount = friends.length();
			            			for (int  i =0; i < friendCount; ++i)
			            			{
			            				JSONObject friend = friends.getJSONObject(i);
		
			            				String picUrl = friend.has("picture") ? 
			            					friend.getString("picture") : "";
			            				String name = friend.has("name") ?
			            					friend.getString("name") : "";
			            				String first_name = friend.has("first_name") ?
			            					friend.getString("first_name") : "";
			            				// id is read without has(), so a friend without it throws
			            				// JSONException. That ends this page's loop and skips both
			            				// paging and the completion event.
			            				String userId = friend.getString("id");
		
			            				// org.json's getBoolean accepts JSON true or false and the
			            				// strings "true" or "false"; any other value throws and
			            				// ends the page like a missing id.
			            				boolean installed = 
			            					friend.has("installed") ? friend.getBoolean("installed") : false;
		
			            				LogInfo("FriendRequestListener::onComplete() " +
			    	            			"picUrl: " + picUrl + 
			    	            			" name: " + name + 
			    	            			" userId: " + userId +
			    	            			" installed: " + installed +
			    	            			" first_name: " + first_name);
		
			            				onFriendDataRetrievedJNI(userId, name, first_name, picUrl, installed);
			            			}
			            		}
		
			            		JSONObject paging = josonObject.has("paging") ?
			            			josonObject.getJSONObject("paging") : null;
			            		String c = paging!=null && paging.has("next") ? paging.getString("next") : null;
			            		
			            		// A null request from getRequestForPagedResults marks the last
			            		// page. Reattaching this callback sends the next page through the
			            		// same parsing and the same completion check.
			            		GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
			            		if(next != null)
			            		{
			            			next.setCallback(mFriendsRequestCallback);
			            			next.executeAsync();
			            		}
			            		else
			            		{
			            			onFriendDataCompletedJNI();
			            		}
			            	} 
			            	catch (JSONException e) 
			            	{
			                    LogInfo("FriendRequestListener error refresh login:" + e);
			            	}
			            }
			        }
				}
			}
			mTaskLauncher.runInGLThread(new R(graphResponse));
		}
	};
	///////////////////////////////////////////////////////////////////////////
	// GraphRequest Callback
	///////////////////////////////////////////////////////////////////////////
	private class UserRequestCallback implements GraphRequest.GraphJSONObjectCallback
    {
        /**
         * Parsing happens inside the GL-path runnable, as with friends. id and name are required:
         * a missing one throws JSONException, which is only logged, so native code gets no user
         * event. A null user object logs the response instead.
         */
        @Override
        public void onCompleted(final JSONObject user, final GraphResponse response)
        {
	    	class R implements Runnable {
	    		private final JSONObject user;
	            private final GraphResponse response;

	            public R(GraphResponse r, JSONObject u)
	            {
	            	user = u;
	            	response = r;
	            }
				
				@Override
				public void run() {
					if (user != null)
			        {
			            try
			            {
			                String userId = user.getString("id");
			                String name = user.getString("name");
			                String picUrl = user.has("picture") ? user.getString("picture") : "";
			                LogInfo("UserRequestCallback::onComplete() " +
			                		"picUrl: " + picUrl + 
			                		" name: " + name + " userId: " + userId);
			                
			                onUserDataRetrievedJNI(userId, name, picUrl);
			            }
			            catch (JSONException e) 
			            {
			            	LogInfo("UserRequestCallback::onComplete() fail:" + e);
			            }
			        }
			        else
			        {
			        	LogInfo("Request.GraphUserCallback fail!!! Response: " + response);
			        }
				}
			}
	    	mTaskLauncher.runInGLThread(new R(response, user));
        }
    };


}
