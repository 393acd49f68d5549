/*
 * Bridges ad and offer content placements to the game's native code through static entry points
 * and a static table of preloaded placements. init stores the activity, configures the SDK with
 * the token and secret read from the manifest, and allocates the table; the other entry points
 * read that activity, so init must run first. requestPreload and getPlacementContent create
 * Placement objects with a new helper as listener, and contentLoaded either parks the loaded
 * placement in its table slot or shows it in a Windowed view. Dismissals, failures and activity
 * results clear slots, unpack rewards and purchases, and report back through the native methods.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.util.KontagentUtil;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.PlayHavenView.DismissType;
import com.playhaven.android.view.Windowed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Each instance serves as listener for one placement or one view, while the static members hold
 * the state shared by all instances.
 */
public class PlayHavenHelper implements PlacementListener, PlayHavenListener {

	public static final String PLAYHAVEN_TOKEN_PROPERTY = "playhaven_app_token";
    private static final String PLAYHAVEN_SECRET_PROPERTY = "playhaven_app_secret";
    /**
     * Used to post view work to the UI thread, to send requests and to read the manifest
     * meta-data.
     */
    private static Activity mainActivity;
    private static final String LOG_TAG = "PlayHavenHelper::";
	/**
	 * Constant false, so LogInfo writes nothing, though callers still build their message strings.
	 */
	private static final boolean LOG_INFO_ENABLED = false;
	/**
	 * The only request code onActivityResult acts on; results with any other code are ignored.
	 */
	public static final int PLAYHAVEN_CONTENT_REQUEST_CODE = 12345;
	
	/**
	 * Indexed by getPreLoadEnumForString: slot 0 stands for an unknown tag, and slots 1 to 15 hold
	 * placements that are loaded but not yet shown, or null when empty.
	 */
	public static Placement [] PreloadedPlacements;
	
	/**
	 * Set by the creator before preload: true stores the loaded placement in the table, false
	 * shows it as soon as it arrives.
	 */
	public boolean preloadContent;
	
	/**
	 * Set by CancelRequests and cleared by getPlacementContent; while it is set, a loaded
	 * placement is stored instead of shown, even when the request asked for display.
	 */
	private static boolean mCancelRequest = false;
	
	/**
	 * Holds the last purchase handed over by a content unit, so pushPurchaseTracking can reuse it
	 * when the game later tracks the same SKU.
	 */
	public static Purchase vgpPurchase = null;
	
	
    @Override
    public void contentLoaded(Placement pPlacementObj) {
    	// Copied to a final local so the UI-thread runnable below can capture it.
    	final Placement tmpPlacementObj = pPlacementObj; 
    	LogInfo("contentLoaded for Placement:" + pPlacementObj.getPlacementTag());
    	if(preloadContent || mCancelRequest) {
		    LogInfo("Done Preloading for placement:" + pPlacementObj);
            // For example, the tag "end_of_battle" maps to 9 and the placement lands in
            // PreloadedPlacements[9]; an unknown tag maps to 0.
            int nEnumPlacement = getPreLoadEnumForString(pPlacementObj.getPlacementTag());
    		PreloadedPlacements[nEnumPlacement] = pPlacementObj;
    	}
    	else {
			LogInfo("Showing placement non immediately:" + pPlacementObj);
		    final Activity activity = PlayHavenHelper.mainActivity;
		    // The view is built and shown on the UI thread, and a new helper becomes its listener
		    // so that its dismissal reaches viewDismissed.
		    mainActivity.runOnUiThread(new Runnable(){
		    	@Override
		    	public void run() {
		    		Windowed playHavenView = new Windowed(activity,tmpPlacementObj, new PlayHavenHelper());
		    		playHavenView.show();
		    	}
		    });
    	}
    }
	
    @Override
    public void contentFailed(Placement pPlacementObj, PlayHavenException exception) {
    	LogInfo("contentFailed for Placement:" + pPlacementObj.getPlacementTag() + " with exception "+exception);
       	// A failure is reported to native code as an ordinary dismissal.
       	ContentDimissed();
    }
    
    @Override
    public void contentDismissed(Placement pPlacementObj, DismissType type, Bundle anImportantObject) {
    	LogInfo("contentDismissed for Placement:" + pPlacementObj.getPlacementTag() + ", dismissType = " + type.toString());
    	
    	// Frees the slot of a known tag so the next requestPreload for it loads fresh content;
    	// slot 0 is never cleared here.
    	int nEnumPlacement = getPreLoadEnumForString(pPlacementObj.getPlacementTag());
    	if(nEnumPlacement != 0)
    	{
	    	if(null != PreloadedPlacements[nEnumPlacement])
	        {
		    	PreloadedPlacements[nEnumPlacement] = null;
	        }
    	}
    	// SelfClose is reported as no content being available, and every other dismiss type counts
    	// as a normal dismissal.
    	if (type == DismissType.SelfClose) {
    		ContentUnavailable();
    	}
    	else {
    		ContentDimissed();
    	}
    }
	
    @Override
	public void viewFailed(PlayHavenView view, PlayHavenException exception) {
    	LogInfo("viewFailed for Placement:" + view.getPlacementTag() + " with exception "+exception);
       	ContentDimissed();
	}

	@Override
	public void viewDismissed(PlayHavenView view, DismissType dismissType, Bundle anImportantObject) {
    	LogInfo("viewDismissed for Placement:" + view.getPlacementTag() + "DismissType: " + dismissType);
	   
    	int nEnumPlacement = getPreLoadEnumForString(view.getPlacementTag());
    	if(nEnumPlacement != 0)
    	{
    		if(null != PreloadedPlacements[nEnumPlacement])
	        {
		    	PreloadedPlacements[nEnumPlacement] = null;
	        }
    	}
    	
    	// Rewards and purchases are only read for these two dismiss types, and both are handled
    	// before native code hears of the dismissal.
    	if(anImportantObject != null)
    	{
    		if (dismissType == DismissType.Reward) {
    			HandleReward(anImportantObject);
    		}
    		else if(dismissType == DismissType.Purchase) {
    			HandlePurchase(anImportantObject);
    		}
    	}
       	ContentDimissed();
       	
       // Launch is signalled after ContentDimissed, so native code sees the dismissal first.
       if(dismissType == DismissType.Launch) {
    	   SetLaunchURL();
       }
	   
	}
	
  	/**
  	 * Only PLAYHAVEN_CONTENT_REQUEST_CODE is processed, with the bundle and dismiss type read from
  	 * the "data" and "dismissType" intent extras.
  	 */
  	public static void onActivityResult(int requestCode, int resultCode, Intent data)
  	{
  		LogInfo("onActivityResult requestCode: " + requestCode);
  		switch(requestCode)
  		{
  			case PLAYHAVEN_CONTENT_REQUEST_CODE:
  				// Unlike viewDismissed, this path reports the dismissal before any launch, reward
  				// or purchase is handled.
  				ContentDimissed();
  				Bundle anImportantObject = null;
  				if (data != null) {
  					anImportantObject = data.getBundleExtra("data");	
  					if(data.getSerializableExtra("dismissType") == DismissType.Launch)
					{
  						SetLaunchURL();
  					}
  				}
  				if(anImportantObject != null)
  				{
  					// A Launch result is handled only by the check above, since only Reward and
  					// Purchase are acted on here.
  					DismissType dismissType = (DismissType) data.getSerializableExtra("dismissType");
  		    		if (dismissType == DismissType.Reward) {
  		    			HandleReward(anImportantObject);
  		    		}
  		    		else if(dismissType == DismissType.Purchase) {
  		    			HandlePurchase(anImportantObject);
  		    		}
  				}
  				break;  	
  		}
  	}
  	public static void HandleReward(Bundle anImportantObject)
  	{
  		// Each reward tag loses its first character before it goes to native code, so a tag "abc"
  		// is passed as "bc"; an empty tag makes substring throw.
  		if (anImportantObject.containsKey("data.reward")) 
  		{
			ArrayList<Parcelable> rewards = anImportantObject.getParcelableArrayList("data.reward");
			for(Parcelable rReward: rewards)
			{
				String tag = ((Reward) rReward).getTag();
				String newArg = new String(tag).substring(1);
				UnlockReward(newArg);
			}
		}
  	}
	/**
	 * Each purchase in the bundle replaces vgpPurchase in turn, so after the loop it holds the
	 * last one; each SKU must parse as an int, otherwise parseInt throws NumberFormatException.
	 */
	public static void HandlePurchase(Bundle anImportantObject)
	{
		// handle purchase events
		if(anImportantObject.containsKey("data.purchase")) {
			ArrayList<Parcelable> purchases = anImportantObject.getParcelableArrayList("data.purchase");
			for(Parcelable rObj : purchases)
			{
				vgpPurchase = (Purchase)rObj;
				InitiatePlahavenPurchase(Integer.parseInt(vgpPurchase.getSKU()));
			}
		}
	}
	//---------------------------------------------------------------------------------------
	public static void getPlacementContent(String placement, boolean showImmediately) {
		final String tempPlacement = placement;
		final boolean tempShowImmediately = showImmediately;
		
		LogInfo("getPlacementContent for " + tempPlacement);
	    // A new request clears any earlier CancelRequests.
	    mCancelRequest = false;
	    
	    
	    final Activity activity = PlayHavenHelper.mainActivity;
	    int nEnumPlacement = getPreLoadEnumForString(tempPlacement);
	    // For an unknown tag this reads slot 0, which the check below disregards because the index
	    // is 0.
	    final Placement tmpPlacementObj = PreloadedPlacements[nEnumPlacement];
	    
	    //if placement is already preloaded then show placement otherwise make request for that.
	    if(nEnumPlacement != 0 && tmpPlacementObj != null)
	    {
	    	LogInfo("Showing preloaded placement:" + tempPlacement);
	    	mainActivity.runOnUiThread(new Runnable() {
		        public void run() {
		      		Windowed playHavenView = new Windowed(activity,tmpPlacementObj, new PlayHavenHelper());
		      		playHavenView.show();
		      	}
	    	});
	    }
	    else 
	    {
	    	// With no stored placement, showImmediately lets the Windowed view fetch the content
	    	// itself; otherwise the content is preloaded and contentLoaded shows it on arrival,
	    	// unless requests were cancelled meanwhile.
	    	if(tempShowImmediately)
	    	{
	    		mainActivity.runOnUiThread(new Runnable() {
	    			public void run() {
	    				LogInfo("Showing placement:" + tempPlacement);
	    				new Windowed(activity,tempPlacement, new PlayHavenHelper()).show();
	    			}
	    		});
	    	}
	    	else
	    	{
	    		Placement placementObj = new Placement(tempPlacement);
	    		PlayHavenHelper listenerStuffs = new PlayHavenHelper();
	    	    placementObj.setListener(listenerStuffs);
	    	    // False makes contentLoaded show the content rather than store it.
	    	    listenerStuffs.preloadContent = false;	
	    	    placementObj.preload(mainActivity);
	    	}
	    }
	  }
	public static void requestPreload(String placement, boolean immediate) {
	    final String tempPlacement = placement;
        LogInfo("requestPreload for Placement:" + placement);
	     
	    int nEnumPlacement = getPreLoadEnumForString(tempPlacement);
	    
	    // Unknown tags and tags whose slot is already filled are skipped, so a filled slot is not
	    // replaced until a dismissal clears it.
	    if(nEnumPlacement != 0 && (PreloadedPlacements[nEnumPlacement] == null)) {
	        Placement placementObj = new Placement(tempPlacement);
	        PlayHavenHelper listenerStuffs = new PlayHavenHelper();
	        placementObj.setListener(listenerStuffs);
	        listenerStuffs.preloadContent = true;
		    placementObj.preload(mainActivity);
	    }
	}
	// handle platform delegate methods
	public static void init(Activity mainActyvity) {
		
		LogInfo("init");
        // Assigned before configure because getAppToken and getAppSecret read the manifest through
        // it.
        PlayHavenHelper.mainActivity = mainActyvity;
		try {
            PlayHaven.configure(PlayHavenHelper.mainActivity, getAppToken(), getAppSecret());
		} catch (PlayHavenException e) {
			// On a configuration failure init returns before the placement table is created.
			return;
		}
		
		// Sixteen slots cover the indices 0 to 15 that getPreLoadEnumForString can return.
		PreloadedPlacements = new Placement[16];
		// The sender id is passed to native code only when one is available.
		if(KontagentUtil.getSenderId(mainActyvity) != null)
			SetUpsightId(KontagentUtil.getSenderId(mainActyvity));
	}
	
	public static void recordGameOpen() {
	    LogInfo("recordGameOpen");
		(new OpenRequest()).send(mainActivity);
	}
	
    public static void pushPurchaseTracking(String productID, float itemPrice) {
		
    	LogInfo("pushPurchaseTracking for productID:" + productID + " itemPrice:" + itemPrice);
    	// A purchase from a content unit with the same SKU is reused with its order id and
    	// payload; otherwise a record is built whose transaction id is a time-seeded random long
    	// plus "ABC", so a long of 42 gives order id "42ABC" and a payload ending in ":42ABC".
    	if(vgpPurchase == null || !(vgpPurchase.getSKU().equals(productID))) { //this is the only case where we have to create a new vgpPurchase object.
	    	String price = String.valueOf(itemPrice);
	    	vgpPurchase = new Purchase();
	    	vgpPurchase.setSKU(productID);
	    	vgpPurchase.setPrice(price);
	    	vgpPurchase.setStore("TetirsBlitzStore");
	    	Random rand = new Random(new Date().getTime());
	    	long rLong = rand.nextLong();
	    	String tranID = Long.toString(rLong) + "ABC";
	    	vgpPurchase.setPayload("com.ea.game.tetrisblitzapp:"+tranID);
	    	vgpPurchase.setOrderId(tranID);
	    	vgpPurchase.setQuantity(1);
	    	vgpPurchase.setResult(Purchase.Result.Bought);
    	}
    	// Applied again so that a reused purchase is also marked Bought before it is sent.
    	vgpPurchase.setResult(Purchase.Result.Bought);
    	(new PurchaseTrackingRequest(vgpPurchase)).send(mainActivity);
    	LogInfo("PurchaseTrackingRequest successfully sent");
	}
    // enable assertive opt out per this invocation
	public static void SetTargetOptOut(boolean bOptOut) {
		LogInfo("setOptOut " + bOptOut);
		try {
		    PlayHaven.setOptOut(mainActivity, bOptOut);
		} catch (PlayHavenException e) {}
	}
	
	public static void CancelRequests() {
		LogInfo("CancelRequests");
		// Only sets the flag: placements already loading still complete, and their content is
		// stored rather than shown.
		if(mCancelRequest == false)
			mCancelRequest = true;
	}
	
	// get the app token from manifest
	public static String getAppToken() {
		// Any exception, such as a missing meta-data bundle, is swallowed and the empty string is
		// returned; if the bundle exists but lacks the key, getString yields null.
		String appToken = "";
		try	{
		    String packageName = mainActivity.getPackageName();
            ApplicationInfo mApplicationInfo = mainActivity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appToken = mApplicationInfo.metaData.getString(PLAYHAVEN_TOKEN_PROPERTY);
		} catch (Exception e) {}
		
		LogInfo("appToken " + appToken);
		return appToken;
	}
	public static String getAppSecret() {
		// Same lookup as getAppToken but for the secret key, and the value itself is not logged.
		String appSecret = "";
		try	{
		    String packageName = mainActivity.getPackageName();
            ApplicationInfo mApplicationInfo = mainActivity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appSecret = mApplicationInfo.metaData.getString(PLAYHAVEN_SECRET_PROPERTY);
		} catch (Exception e) {}
		
		LogInfo("appSecret read from manifest");
		return appSecret;
	}
	
   // reward reporting (call to unlock reward from C++)
   public static native void UnlockReward(String message);	
   // name handler for transition callback   
   public static native void ContentDimissed();
   // name handler for transition callback   
   public static native void ContentUnavailable();
   //notify native on upsight senderID
   public static native void SetUpsightId(String uniqueID);
   //game action when launch is selected
   public static native void SetLaunchURL();
   //initiate purchase from PlayHaven
   public static native void InitiatePlahavenPurchase(int itemID);
   /**
    * Maps the fixed set of fifteen placement tags to 1 to 15 for the table index; any other tag,
    * including a different letter case, gives 0, and a null tag throws at equals.
    */
   public static int getPreLoadEnumForString(String pPlacementTag) {
	   if(pPlacementTag.equals("game_launch")) return 1;
	   else if(pPlacementTag.equals("game_resume")) return 2;
	   else if(pPlacementTag.equals("coins_depleted_mainlobby")) return 3;
	   else if(pPlacementTag.equals("spins_depleted_main_lobby")) return 4;
	   else if(pPlacementTag.equals("enter_mainlobby")) return 5;
	   else if(pPlacementTag.equals("enter_battles")) return 6;
	   else if(pPlacementTag.equals("enter_tournaments")) return 7;
	   else if(pPlacementTag.equals("end_of_single_player")) return 8;
	   else if(pPlacementTag.equals("end_of_battle")) return 9;
	   else if(pPlacementTag.equals("end_of_tournament")) return 10;
	   else if(pPlacementTag.equals("end_of_dc3")) return 11;
	   else if(pPlacementTag.equals("ige_store_exit_no_purchase")) return 12;
	   else if(pPlacementTag.equals("reward_claim_spinboard")) return 13;
	   else if(pPlacementTag.equals("top_singleplayer_leaderboard")) return 14;
	   else if(pPlacementTag.equals("upsight_for_x_games")) return 15;
	   
	   return 0;
   }
   private static void LogInfo(String strinfo)
   {
	   if (LOG_INFO_ENABLED)
	   {
		   Log.i(LOG_TAG, strinfo);
	   }
   }
}
