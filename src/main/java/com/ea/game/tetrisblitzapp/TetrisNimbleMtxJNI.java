/*
 * Connects the game's native code to EA's Nimble SDK: activity lifecycle events are forwarded to
 * ApplicationLifecycle, and store (MTX) events are translated into native callbacks. onCreate must
 * come first, because it calls initJNI and creates and registers a shared static BroadcastReceiver
 * for three Nimble MTX notifications. Native code starts catalog refresh or purchase restore
 * through onRefreshCatalogItems and onRestorePurchases. Completion comes back asynchronously
 * through that receiver, which calls the native callbacks. onDestroy unregisters the receiver.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Utility;
import com.ea.nimble.mtx.INimbleMTX;
import com.ea.nimble.mtx.NimbleMTX;

public class TetrisNimbleMtxJNI {
	/**
	 * Created on the first onCreate and reused afterwards. onDestroy unregisters it but keeps the
	 * instance, so a later onCreate registers the same object again.
	 */
	static BroadcastReceiver m_MTXReceiver;
	
	/* Native functions */
	public static native void initJNI();
	public static native void shutdownJNI();
	
	
	//MTX functions
	public static native void refreshCatalogFinishedCallback();
	/**
	 * Called with false when the restore reports failure, and true after purchased transactions
	 * have been queried.
	 */
	public static native void restorePurchasedTransactionsCallback(boolean refreshCatalog);

	public static void onCreate(Bundle savedInstanceState, Activity me)
	{
		// JNI is set up before any Nimble call that might lead to a native callback.
		TetrisNimbleMtxJNI.initJNI();
		
		//send the onCreate event back to nimble
		ApplicationLifecycle.onActivityCreate(savedInstanceState, me);
		
		if (m_MTXReceiver == null){
			m_MTXReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {	
					INimbleMTX mtxComponent = NimbleMTX.getComponent();
					
					// A "result" of "0" is the failure case, and null extras take the success branch.
					// Either way native code learns that the refresh has ended.
					if (intent.getAction().equals("nimble.notification.mtx.refreshcatalogfinished")){
						Bundle extras = intent.getExtras();
						
						// process results and send callback to C++
						if ( extras != null && (extras.getString("result").equals("0")) ) {
							String errorCode = extras.getString("error"); 
							if (errorCode.equals(String.valueOf(10001))){
							}
							TetrisNimbleMtxJNI.refreshCatalogFinishedCallback(); //report the end of the refresh
						} else {
							TetrisNimbleMtxJNI.getAvailableCatalogItems(); //callback to update game catalog
						}
						
					} else if (intent.getAction().equals("nimble.notification.mtx.restorepurchasedtransactionsfinished")){
						Bundle extras = intent.getExtras();
						
						// process results and send callback to C++
						if (extras != null && (extras.getString("result").equals("0")) ) {
							TetrisNimbleMtxJNI.restorePurchasedTransactionsCallback(false); //report failure
						} else {
							//Query purchased transactions 
							mtxComponent.getPurchasedTransactions();

							//send callback to C++
							TetrisNimbleMtxJNI.restorePurchasedTransactionsCallback(true); 
						}
						
					} else if (intent.getAction().equals("nimble.notification.mtx.transactionsrecovered")) {	
						
						//query recovered transactions
						mtxComponent.getRecoveredTransactions();
					}
				}
			};
		}
		
		if ( m_MTXReceiver != null ) {
		// register listener for MTX notifications
			Utility.registerReceiver( "nimble.notification.mtx.refreshcatalogfinished", m_MTXReceiver );
			Utility.registerReceiver( "nimble.notification.mtx.restorepurchasedtransactionsfinished", m_MTXReceiver );
			Utility.registerReceiver( "nimble.notification.mtx.transactionsrecovered", m_MTXReceiver );
		}
	}
	
	
	public static void onStart(Activity me)
	{
		ApplicationLifecycle.onActivityStart(me);
	}	
	
	
	/**
	 * Does nothing when the Nimble MTX component is unavailable. Otherwise the outcome arrives
	 * later as the refreshcatalogfinished broadcast.
	 */
	public static void onRefreshCatalogItems(){
		INimbleMTX mtxComponent = NimbleMTX.getComponent();
		
		if (mtxComponent != null) {
			mtxComponent.refreshAvailableCatalogItems();
		}
	}
	
	/**
	 * Only forwards to refreshCatalogFinishedCallback. The receiver calls it on the success
	 * branch, so native code gets the same callback as on failure.
	 */
	public static void getAvailableCatalogItems(){
		refreshCatalogFinishedCallback();
	}
	
	/**
	 * Does nothing when the component is null. Otherwise the outcome arrives as the
	 * restorepurchasedtransactionsfinished broadcast.
	 */
	public static void onRestorePurchases(){
		INimbleMTX mtxComponent = NimbleMTX.getComponent();
		
		if (mtxComponent != null) {
			
			mtxComponent.restorePurchasedTransactions();
		}
	}
	
	public static void onRestoreInstanceState(Bundle savedInstanceState, Activity me) {
		ApplicationLifecycle.onActivityRestoreInstanceState(savedInstanceState, me);
	}
	
	public static void onResume(Activity me)
	{
		ApplicationLifecycle.onActivityResume(me);
	}
	
	public static void onRestart(Activity me)
	{
		ApplicationLifecycle.onActivityRestart(me);
	}
	
	public static void onPause(Activity me)
	{
		ApplicationLifecycle.onActivityPause(me);
	}
	
	public static void onStop(Activity me)
	{
		ApplicationLifecycle.onActivityStop(me);
	}
	
	public static void onDestroy(Activity me)
	{
		ApplicationLifecycle.onActivityDestroy(me);
		// The receiver is unregistered after the destroy event is forwarded, using the application
		// context from Nimble's ApplicationEnvironment.
		LocalBroadcastManager.getInstance(ApplicationEnvironment.getComponent().getApplicationContext()).unregisterReceiver(m_MTXReceiver);
	}
	
	public static void onSaveInstanceState(Bundle outState, Activity me) {
		ApplicationLifecycle.onActivitySaveInstanceState(outState, me);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity me) {
		ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, me);
	}
	
	public static void onWindowFocusChanged(boolean hasFocus, Activity me) {
		ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus, me);
	}

	public static void onBackPressed(Activity me) {
		if (ApplicationLifecycle.onBackPressed()) {
		}
	}
}
