/*
 * Shows one bottom-centred banner and one interstitial over a GL-rendered activity, using the
 * Google Mobile Ads SDK. Public methods post their view work to the UI thread with runOnUiThread,
 * and the two listener classes turn SDK callbacks into flag changes and native calls. Those native
 * calls run on the GL thread through mTaskLauncher. Unit IDs containing "ca-app-pub" use AdView
 * and InterstitialAd; any other ID uses the publisher classes, whose interstitials also report
 * store app events. Pause and Resume control banner work, and a ShowBanner call made during pause
 * is stored and replayed on resume.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class TetrisAdMobBanners {

	private static final boolean POPUP_ENABLED = false;
	private static final boolean LOG_INFO_ENABLED = false;
	private static final String LOG_TAG = "TetrisAdMobBanners::";
	private static final String TAG = "TetrisAdMobBanners";

	/**
	 * Value passed to addTestDevice. It is set only when mAdmobTestAds is true in the constructor,
	 * so it stays null otherwise.
	 */
	private String mTestDeviceId = null;
	private String mPhoneUnitId;
	private String mTabletUnitId;
	private AdView mMenuBannerAdView = null;
	private InterstitialAd mInterstitialAd = null;
	private PublisherAdView mMenuBannerPublisherAdView = null;
	private PublisherInterstitialAd mPublisherInterstitialAd = null;
	private FacebookAgentJNI mFacebookAgent;
	/**
	 * Makes ShowBanner ignore repeat calls. It is cleared at the end of StopMenuBanner's UI-thread
	 * runnable, even when that runnable skips hiding because of pause.
	 */
	private boolean mSomeBannerStarted = false;
	/**
	 * Set by ShowInterstitial and cleared by Resume or a failed interstitial load. While it is
	 * set, Pause leaves the banner views unpaused.
	 */
	private boolean mSomeInterstitialStarted = false;

	// DoubleClick
	private InterstitialAppEventListener appEventListener = new InterstitialAppEventListener();
	private String selectedCategory = "";

	/**
	 * Built once in the constructor as 320x50 dp converted to pixels, anchored bottom centre. Both
	 * banner view kinds are added with it.
	 */
	private FrameLayout.LayoutParams mBannerLayout = null;

	private Activity mActivity = null;
	private ViewGroup mView = null;
	/**
	 * Posts work to the GL thread. Every native callback in this class is delivered through it.
	 */
	public TaskLauncher mTaskLauncher = null;

	/**
	 * The constructor forces this to false, so CreateAdRequest and CreatePublisherAdRequest add no
	 * test devices.
	 */
	private boolean mAdmobTestAds = false;
	private String mLanguage = "en";
	private boolean mIsPhone = true;
	private boolean mGameLaunch = false;
	/**
	 * True between Pause and Resume. ShowBanner defers while it is set, and StopMenuBanner's
	 * runnable skips hiding the views.
	 */
	private boolean mInPause = false;
	/**
	 * Deferred ShowBanner request. Only the last unit ID given during a pause is kept, and Resume
	 * replays it once.
	 */
	private boolean mNeedStartBanner = false;
	private String mNeedStartBannerUnitId;
	/**
	 * Set when a banner loads that ShowBanner did not already attach. A later ShowBanner for the
	 * same unit then attaches the existing view instead of requesting again.
	 */
	private boolean mCanShowBanner = false;
	/**
	 * Set by ShowBanner when it attaches a view before its ad arrives, so onAdLoaded only needs to
	 * request a relayout.
	 */
	private boolean mCanShowBannerImmidietly = false;
	/**
	 * Set in onAdLoaded only while canShowInterstitial is true. ShowInterstitial reads it, and a
	 * close or failed load clears it.
	 */
	private boolean mInterstialIsReadyForDisplay = false;
	private boolean mInterstialIsReadyForDisplayImmidietly = false;

	/**
	 * Last unit ShowBanner used. StopMenuBanner(true) reloads it, and the initial "" makes that
	 * reload a no-op in RequestNextBanner.
	 */
	private String mBannerUnitId = "";
	private String mInterstitialUnitId = "";
	/**
	 * ShowInterstitial sets this and DisableInterstitial clears it. A load that finishes while it
	 * is false does not mark the interstitial ready.
	 */
	private boolean canShowInterstitial = false;

	/**
	 * Listener attached to each new AdView or PublisherAdView. It reads the view fields at
	 * callback time, not the view that raised the event.
	 */
	private class MenuBannerAdListener extends AdListener {

		@Override
		public void onAdClosed() {
			// Clears both show flags first, so a ShowBanner racing this callback requests a fresh
			// ad rather than reattaching. StopMenuBanner(true) then detaches the view and reloads
			// mBannerUnitId, and native code receives OnBannerLoadSuccessful.
			mCanShowBannerImmidietly = false;
			mCanShowBanner = false;
			super.onAdClosed();
			LogInfo("MenuBannerAdListener onAdClosed");
			StopMenuBanner(true);
			mTaskLauncher.runInGLThread(new Runnable() {

				@Override
				public void run() {
					OnBannerLoadSuccessful();
				}
			});
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			mCanShowBannerImmidietly = false;
			mCanShowBanner = false;
			ShowPopupMessage("Banner - error ", "error = " + errorCode);
			super.onAdFailedToLoad(errorCode);
			LogInfo("MenuBannerAdListener onAdFailedToLoad errorCode="
					+ errorCode);
			// StopMenuBanner(false) detaches without reloading. The error code is copied into a
			// final local so the anonymous Runnable can capture it.
			StopMenuBanner(false);
			final int err = errorCode;
			mTaskLauncher.runInGLThread(new Runnable() {

				@Override
				public void run() {
					OnBannerLoadUnsuccessful(err);
				}
			});
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			LogInfo("MenuBannerAdListener onAdLeftApplication");
		}

		@Override
		public void onAdLoaded() {
			LogInfo("MenuBannerAdListener onAdLoaded");
			if (mMenuBannerAdView != null) {
				ShowPopupMessage("Banner Received Success ",
						"By network name: "
								+ mMenuBannerAdView
										.getMediationAdapterClassName());
			} else if (mMenuBannerPublisherAdView != null) {
				ShowPopupMessage("Banner Received Success", "By network name: "
						+ mMenuBannerPublisherAdView
								.getMediationAdapterClassName());
			}
			if (mMenuBannerPublisherAdView != null) {
				ShowPopupMessage("Banner Width: "
						+ mMenuBannerPublisherAdView.getWidth(), "Banner Height: "
						+ mMenuBannerPublisherAdView.getHeight());
			}
			// When ShowBanner already attached the view, only a relayout is needed. Otherwise the
			// loaded view is kept detached and marked ready for the next ShowBanner.
			if (mCanShowBannerImmidietly) {
				super.onAdLoaded();
				LogInfo("MenuBannerAdListener onAdLoaded mCanShowBannerImmidietly");
				mView.requestLayout();
			} else {
				super.onAdLoaded();
				LogInfo("MenuBannerAdListener onAdLoaded mCanShowBanner");
				mCanShowBanner = true;
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			LogInfo("MenuBannerAdListener onAdOpened:");
			// Both banner views are handed to ResumeWebView when an ad opens, whichever one raised
			// the event.
			if (mMenuBannerAdView != null) {
				ResumeWebView(mMenuBannerAdView);
			}
			if (mMenuBannerPublisherAdView != null) {
				ResumeWebView(mMenuBannerPublisherAdView);
			}

		}
	}

	/**
	 * Listener shared by AdMob and publisher interstitials. It reports close and failure to native
	 * code on the GL thread.
	 */
	private class InterstitialAdListener extends AdListener {
		@Override
		public void onAdClosed() {
			mInterstialIsReadyForDisplay = false;
			mInterstialIsReadyForDisplayImmidietly = false;
			super.onAdClosed();
			LogInfo("InterstitialAd onAdClosed");
			mTaskLauncher.runInGLThread(new Runnable() {

				@Override
				public void run() {
					OnInterstitialDismissed();
					// selectedCategory is read here, on the GL thread, after the ad closes. It
					// holds the last store event received during the ad, or "" if none, and is
					// cleared once used.
					if (!"".equals(selectedCategory)) {
						final String cat = selectedCategory;
						selectedCategory = "";
						OnDeepLinkCall(cat);
					}
				}
			});
			// Units whose ID contains "Video" are not preloaded again here. Only the next
			// RequestNextInterstitial or ShowInterstitial loads them.
			if (!mInterstitialUnitId.contains("Video")) {
				RequestNextInterstitial(mInterstitialUnitId);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			ShowPopupMessage("Interstitial - error ", "error = " + errorCode);
			mInterstialIsReadyForDisplay = false;
			mInterstialIsReadyForDisplayImmidietly = false;
			super.onAdFailedToLoad(errorCode);
			LogInfo("InterstitialAd onAdFailedToLoad error=" + errorCode);
			final int err = errorCode;
			// Clearing this lets the next Pause pause the banner views again.
			mSomeInterstitialStarted = false;
			mTaskLauncher.runInGLThread(new Runnable() {

				@Override
				public void run() {
					OnInterstitialFailed(err);
				}
			});
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			LogInfo("InterstitialAd onAdLeftApplication");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// Example: RequestNextInterstitial is called before any ShowInterstitial.
			// canShowInterstitial is still false, so the loaded ad is not marked ready, and the
			// first ShowInterstitial requests again.
			if (canShowInterstitial) {
				if (mInterstitialAd != null) {
					ShowPopupMessage("Interstitial Received Success",
							"By network name: "
									+ mInterstitialAd
											.getMediationAdapterClassName());
				} else if (mPublisherInterstitialAd != null) {
					ShowPopupMessage("Interstitial Received Success",
							"By network name: "
									+ mPublisherInterstitialAd
											.getMediationAdapterClassName());
				}
				LogInfo("InterstitialAd onAdLoaded");
				mInterstialIsReadyForDisplay = true;
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			LogInfo("InterstitialAd onAdOpened");
		}
	}

	private class InterstitialAppEventListener implements AppEventListener {
		@Override
		public void onAppEvent(String name, String data) {
			LogInfo("onAppEvent name:" + name + " data:" + data);
			if ("TetrisBlitzApp://store".equals(name)) {
				selectedCategory = data;
			}
		}
	}

	public TetrisAdMobBanners(Activity activity, ViewGroup view,
			GLSurfaceView glView, FacebookAgentJNI facebookAgent) {
		mActivity = activity;
		mView = view;
		mFacebookAgent = facebookAgent;
		// new Handler() binds to the looper of the thread running this constructor.
		mTaskLauncher = new TaskLauncher(new Handler(), glView);
		mAdmobTestAds = false;

		if (mAdmobTestAds) {
			mTestDeviceId = GetDeviceId(mActivity);
			LogInfo("Admob is in testing mode; test device id '" + mTestDeviceId
					+ "'");

		}

		// For DIP units applyDimension multiplies by display density and the cast truncates. At
		// density 2.0 this gives 640 by 100 pixels, and at 1.5 it gives 480 by 75.
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 320, mActivity.getResources()
						.getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, mActivity.getResources()
						.getDisplayMetrics());

		mBannerLayout = new FrameLayout.LayoutParams(width, height);
		mBannerLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		if (Utilities.IsTablet(mActivity)) {
			LogInfo("It is a TABLET");
			mIsPhone = false;
		} else {
			LogInfo("It is a PHONE");
			mIsPhone = true;
		}

	}

	public void DisableInterstitial() {
		// Only affects loads that finish later. An interstitial already marked ready can still be
		// shown.
		canShowInterstitial = false;
	}

	public void SetLanguage(String lang) {
		mLanguage = lang;
	}

	// here start loading new ad!
	public void RequestNextBanner(String unitId) {
		LogInfo("RequestNextBanner(\"" + unitId + "\")");
		// An empty ID does nothing, and a null ID throws NullPointerException here.
		if (!unitId.equals("")) {
			final String unitId_ = unitId;

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Each call destroys the current view of the chosen kind and builds a new one
					// with a fresh listener. The new view is not added to mView here; ShowBanner
					// attaches it.
					if (unitId_.contains("ca-app-pub")) {
						LogInfo("RequestNextBanner AdMob");
						if (mMenuBannerAdView != null) {
							// Clear old ad
							ResumeWebView(mMenuBannerAdView);
							mMenuBannerAdView.destroy();
						}
						mMenuBannerAdView = new AdView(mActivity);
						mMenuBannerAdView.setAdSize(AdSize.BANNER);
						mMenuBannerAdView
								.setAdListener(new MenuBannerAdListener());
						mMenuBannerAdView.setAdUnitId(unitId_);
						mMenuBannerAdView.loadAd(CreateAdRequest());
					} else {
						LogInfo("RequestNextBanner DoubleClick");

						if (mMenuBannerPublisherAdView != null) {
							// Clear old ad
							ResumeWebView(mMenuBannerPublisherAdView);
							mMenuBannerPublisherAdView.destroy();
						}
						mMenuBannerPublisherAdView = new PublisherAdView(
								mActivity);
						mMenuBannerPublisherAdView
								.setAdSizes(AdSize.BANNER);
						mMenuBannerPublisherAdView
								.setAdListener(new MenuBannerAdListener());
						mMenuBannerPublisherAdView.setAdUnitId(unitId_);
						mMenuBannerPublisherAdView.loadAd(CreatePublisherAdRequest());
					}
				}
			});
		}
	}

	public void ShowBanner(String unitId) {
		if (mSomeBannerStarted) {
			LogInfo("Skip ShowBanner twice call");
		} else {
			// While paused, nothing is posted and mSomeBannerStarted stays false. Resume later
			// calls ShowBanner again with the stored unit.
			if (mInPause) {
				mNeedStartBanner = true;
				mNeedStartBannerUnitId = unitId;
				LogInfo("ShowBanner is waiting end of pause");
			} else {
				LogInfo("ShowBanner(\"" + unitId + "\")");
				mSomeBannerStarted = true;
				final String unitId_ = unitId;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// A different unit ID drops the existing AdView. The check below then
						// falls through to a new request for the new unit.
						if (unitId_.contains("ca-app-pub")) {
							LogInfo("ShowBanner AdMob");
							// Switching units destroys the old view and drops it, so RequestNextBanner
							// below makes a view for the new unit.
							if (!unitId_.equals(mBannerUnitId) && mMenuBannerAdView != null) {
								LogInfo("ShowBanner AdMob unit ID different or view is null");
								ResumeWebView(mMenuBannerAdView);
								mMenuBannerAdView.destroy();
								mMenuBannerAdView = null;
								
							}
							// The existing view is reused only when it loaded and the unit
							// matches. Otherwise the else branch requests a new view.
							if (mMenuBannerAdView != null && mCanShowBanner) {
								if (mCanShowBanner) {
									LogInfo("ShowBanner AdMob view is not null show banner");
									mBannerUnitId = unitId_;
									
									LogInfo("MenuBannerAdListener onAdLoaded mCanShowBannerImmidietly");
									
									if (mMenuBannerAdView != null) {
										// StopMenuBanner left the view GONE.
										mMenuBannerAdView.setVisibility(View.VISIBLE);
										mView.addView(mMenuBannerAdView, mBannerLayout);
										mView.requestLayout();
									}
									
								}
							} else {
								LogInfo("ShowBanner AdMob view is null");
								mBannerUnitId = unitId_;
								// The flag is set before the request, so onAdLoaded on the new
								// view relayouts instead of deferring. runOnUiThread runs at once
								// on the UI thread, so the view exists when it is attached below.
								mCanShowBannerImmidietly = true;
								RequestNextBanner(unitId_);
								if (mMenuBannerAdView != null) {
									mView.addView(mMenuBannerAdView,
											mBannerLayout);
								}
							}
						} else {
							LogInfo("ShowBanner AdMob");
							if(!unitId_.equals(mBannerUnitId) && mMenuBannerPublisherAdView != null) {
								LogInfo("ShowBanner Publisher unit ID different or view is null");
								ResumeWebView(mMenuBannerPublisherAdView);
								mMenuBannerPublisherAdView.destroy();
								mMenuBannerPublisherAdView = null;
							}
							// Same reuse rule as the AdView branch. StopMenuBanner destroys the
							// publisher view, though, so after a stop this branch always requests
							// anew.
							if (mMenuBannerPublisherAdView != null && mCanShowBanner) {
								if (mCanShowBanner) {
									LogInfo("ShowBanner Publisher view is not null show banner");
									mBannerUnitId = unitId_;
									LogInfo("MenuBannerAdListener onAdLoaded mCanShowBanner");
									if (mMenuBannerPublisherAdView != null) {
										mView.addView(mMenuBannerPublisherAdView, mBannerLayout);
										mView.requestLayout();
									}
								}
							} else {
								// Exceptions from the request or addView, such as
								// IllegalStateException when the view already has a parent, are
								// only logged. mSomeBannerStarted stays true until StopMenuBanner
								// runs.
								try {
									LogInfo("ShowBanner Publisher view is null");
									mBannerUnitId = unitId_;
									mCanShowBannerImmidietly = true;
									RequestNextBanner(unitId_);
									if (mMenuBannerPublisherAdView != null) {
										mView.addView(mMenuBannerPublisherAdView,
												mBannerLayout);
									}
								}
								catch(Exception e){
									LogInfo("StopMenuBanner exception: " + e.getMessage());
								}
							}
												
						}
					}
				});

			}
		}
	}

	public void StopMenuBanner(boolean loadNextBanner) {
		LogInfo("StopMenuBanner()");
		// Cleared at once on the calling thread, before the posted UI work. A banner loading in
		// between is therefore not treated as ready.
		mCanShowBannerImmidietly = false;
		mCanShowBanner = false;

		final boolean mLoadNextBanner = loadNextBanner;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// During pause the views stay attached, but mSomeBannerStarted is still cleared
				// and the reload below still runs.
				if (mInPause) {
					LogInfo("STOPMENUBANNER IN PAUSE - ignored");
				} else {
					try {
						// The AdView is only hidden and detached, and kept for reuse by
						// ShowBanner. The publisher view is destroyed and nulled.
						if (mMenuBannerAdView != null) {
							mMenuBannerAdView.setVisibility(View.GONE);
							mView.removeView(mMenuBannerAdView);
							LogInfo("StopMenuBanner HIDE mMenuBannerAdView");
						}
					} catch (Exception e) {
						LogInfo("StopMenuBanner exception: " + e.getMessage());
					}
					try {
						if (mMenuBannerPublisherAdView != null) {
							mMenuBannerPublisherAdView.setVisibility(View.GONE);
							ResumeWebView(mMenuBannerPublisherAdView);
							mView.removeView(mMenuBannerPublisherAdView);
							mMenuBannerPublisherAdView.destroy();
							mMenuBannerPublisherAdView = null;
							LogInfo("StopMenuBanner HIDE mMenuBannerPublisherAdView");
						}
					} catch (Exception e) {
						LogInfo("StopMenuBanner exception: " + e.getMessage());
					}
				}
				mSomeBannerStarted = false;
				// The reload replaces the view for mBannerUnitId without attaching it. It can then
				// be shown later by ShowBanner once loaded.
				if (mLoadNextBanner) {
					RequestNextBanner(mBannerUnitId);
				}
			}
		});
	}

	//interstitial
	public void RequestNextInterstitial(String interstitialId) {
		LogInfo("RequestNextInterstitial AdMob " + interstitialId);
		// Empty IDs are ignored. Each accepted call replaces the interstitial object of the
		// matching kind and records the ID on the UI thread.
		if (!interstitialId.equals("")) { 
			LogInfo("RequestNextInterstitial AdMob " + interstitialId);
			final String interstitialId_ = interstitialId;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (interstitialId_.contains("ca-app-pub")) {
						mInterstitialUnitId = interstitialId_;
						LogInfo("RequestNextInterstitial AdMob Id="
								+ interstitialId_);
						mInterstitialAd = new InterstitialAd(mActivity);
						mInterstitialAd.setAdUnitId(interstitialId_);
						mInterstitialAd.loadAd(CreateAdRequest());
						mInterstitialAd.setAdListener(new InterstitialAdListener());
					} else {
						mInterstitialUnitId = interstitialId_;
						LogInfo("RequestNextInterstitial DoubleClick Id="
								+ interstitialId_);
						mPublisherInterstitialAd = new PublisherInterstitialAd(mActivity);
						mPublisherInterstitialAd.setAdUnitId(interstitialId_);
						mPublisherInterstitialAd.loadAd(CreatePublisherAdRequest());
						mPublisherInterstitialAd.setAdListener(new InterstitialAdListener());
						// Only publisher interstitials get the app event listener, so only they
						// can feed selectedCategory.
						mPublisherInterstitialAd.setAppEventListener(appEventListener);
					}
				}
			});
		}
	}

	public void ShowInterstitial(String interstitialId) {
		LogInfo("ShowInterstitial AdMob " + interstitialId);
		mSomeInterstitialStarted=true;
		canShowInterstitial = true;
		
		// R snapshots the unit ID, ready flag and ad objects at call time. The UI-thread run
		// therefore sees the state from when ShowInterstitial was called, not from when it runs.
		class R implements Runnable {
			boolean mInterstialIsReadyForDisplayRun;
			String interstitialIdRun, mInterstitialUnitIdRun;
			InterstitialAd mInterstitialAdRun;
			PublisherInterstitialAd mPublisherInterstitialAdRun;
					
			R(	String receivedID,
					String unitID,
					boolean ready,
					InterstitialAd interstitialAdView,
					PublisherInterstitialAd publisherView) {
				interstitialIdRun = receivedID;
				mInterstitialUnitIdRun = unitID;
				mInterstialIsReadyForDisplayRun = ready;
				mInterstitialAdRun = interstitialAdView;
				mPublisherInterstitialAdRun = publisherView;
			}

			public void run() {
				if (interstitialIdRun.contains("ca-app-pub")) {
					LogInfo("ShowInterstitial AdMob");
					// A different unit starts a load for the requested ID. The ready check below
					// still uses the snapshotted ad and flag.
					if (!mInterstitialUnitIdRun.equals(interstitialIdRun)) {
						LogInfo("ShowInterstitial AdMob unit ID different or view is null");
						RequestNextInterstitial(interstitialIdRun);	
					}			
					if (mInterstitialAdRun != null  && mInterstialIsReadyForDisplayRun) {	
						if (mInterstialIsReadyForDisplayRun) {
							mInterstitialAdRun.show();
						}
					}
					else {
						// Not ready or no ad: a load is started. The ad is shown only by a later
						// ShowInterstitial call after onAdLoaded marks it ready.
						LogInfo("ShowInterstitial AdMob view is null");
						mInterstitialUnitIdRun = interstitialIdRun;
						RequestNextInterstitial(interstitialIdRun);
					}	
				} 
				else {
					LogInfo("ShowInterstitial DoubleClick");
					// Shows only when the unit matches, the ad is ready and isLoaded is true.
					// Clearing selectedCategory means only store events from this showing reach
					// OnDeepLinkCall.
					if (mInterstitialUnitIdRun.equals(interstitialIdRun) &&  mPublisherInterstitialAd != null  && mInterstialIsReadyForDisplayRun) {
						if (mPublisherInterstitialAdRun.isLoaded()) {
							LogInfo("ShowInterstitial DoubleClick Id=" + interstitialIdRun);
							mInterstitialUnitId = interstitialId;
							mPublisherInterstitialAdRun.show();
							selectedCategory = "";
						}
					} 
					else {
						LogInfo("ShowInterstitial DoubleClick unit ID different or view is null");
						RequestNextInterstitial(interstitialIdRun);	
						mInterstitialUnitId = interstitialIdRun;
					}
				}
			}
		};
		
		mActivity.runOnUiThread(new R(interstitialId, mInterstitialUnitId, mInterstialIsReadyForDisplay,
				mInterstitialAd, mPublisherInterstitialAd));
		
		
	}

	/**
	 * The "lang" extra comes from mLanguage ("en" until SetLanguage). SetLanguage must run before
	 * a request for the value to apply to it.
	 */
	private AdRequest CreateAdRequest() {
		com.google.android.gms.ads.AdRequest.Builder builder = new AdRequest.Builder();
		if (mAdmobTestAds) {
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			builder.addTestDevice(mTestDeviceId);
		}
		Bundle bundle = new Bundle();
		bundle.putString("lang", mLanguage);
		builder.addNetworkExtras(new AdMobExtras(bundle));
		AdRequest adRequest = builder.build();
		return adRequest;
	}
	
	private PublisherAdRequest CreatePublisherAdRequest () {
		com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		if (mAdmobTestAds) {
			builder.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
			builder.addTestDevice(mTestDeviceId);
		}

		Bundle bundle = new Bundle();
		bundle.putString("lang", mLanguage);
		builder.addNetworkExtras(new AdMobExtras(bundle));
		
		PublisherAdRequest adRequest = builder.build();
		return adRequest;
	}

	public void Pause() {
		LogInfo("AdMob pause");

		mInPause = true;
		// Banner views are left running while an interstitial was started or
		// mFacebookAgent.isStartActivity() is true. mInPause is set either way.
		if(!mSomeInterstitialStarted && !mFacebookAgent.isStartActivity()) {
			try {
				if (mMenuBannerAdView != null) {
					mMenuBannerAdView.pause();
				}
				if (mMenuBannerPublisherAdView != null) {
					mMenuBannerPublisherAdView.pause();
				} 
			} catch (Exception e) {
				LogInfo("MenuBannerAd pause exception: " + e.getMessage());
			}
		}
	}

	public void Resume() {

		LogInfo("AdMob resume");

		// mInPause is cleared before the replay below, so the replayed ShowBanner is not deferred
		// again.
		mInPause = false;
		mSomeInterstitialStarted = false;
		ResumeWebView(mView);
		try {
			if (mMenuBannerAdView != null) {
				mMenuBannerAdView.resume();
				ResumeWebView(mMenuBannerAdView);
			}
			if (mMenuBannerPublisherAdView != null) {
				mMenuBannerPublisherAdView.resume();
				ResumeWebView(mMenuBannerPublisherAdView);
			} 			
		} catch (Exception e) {
			LogInfo("MenuBannerAd resume exception: " + e.getMessage());
		}

		if (mNeedStartBanner) {
			mNeedStartBanner = false;
			LogInfo("Resume: restore banner");
			ShowBanner(mNeedStartBannerUnitId);
		}
	}

	void PauseWebView(ViewGroup v) {
	}

	/**
	 * Delegates to the activity's static instance, so TetrisBlitzAppActivity.staticMe must be set
	 * before any banner or resume work runs.
	 */
	void ResumeWebView(ViewGroup v) {
		TetrisBlitzAppActivity.staticMe.ResumeWebView(v);
	}

	/**
	 * Reads Settings.Secure.ANDROID_ID, passes it through Utilities.md5 and upper-cases the
	 * result.
	 */
	public static String GetDeviceId(Context context) {

		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String deviceId = Utilities.md5(androidId).toUpperCase();

		return deviceId;
	}

	private void ShowPopupMessage(String title, String msg) {
	}

	/**
	 * Empty, so every LogInfo and ShowPopupMessage call only builds its string.
	 */
	private static void LogInfo(String msg) {
	}

	// -------------------------------------------------------------------------
	// Native
	// -------------------------------------------------------------------------
	private static native void OnBannerLoadSuccessful();

	private static native void OnBannerLoadUnsuccessful(int code);

	private static native void OnDeepLinkCall(String category);

	private static native void OnInterstitialDismissed();

	private static native void OnInterstitialFailed(int code);
}
