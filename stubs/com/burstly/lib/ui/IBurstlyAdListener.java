/*
 * Stand-in for Burstly's ad SDK (an ad service, not served by any registry): the callbacks an ad
 * view gives its listener.
 */
package com.burstly.lib.ui;

public interface IBurstlyAdListener
{
	void adNetworkWasClicked(String adName);
	void attemptingToLoad(String adName);
	void didLoad(String adName, boolean isFullScreenAd);
	void didPrecacheAd(String adName);
	void failedToDisplayAds();
	void failedToLoad(String adName);
	void finishRequestToServer();
	void requestThrottled(int retryDelay);
	void startRequestToServer();
	void adNetworkDismissFullScreen(String adName);
	void adNetworkPresentFullScreen(String adName);
	void viewDidChangeSize(AdSize oldSize, AdSize newSize);
	void onHide();
	void onShow();
	void onExpand(boolean isExpanded);
	void onCollapse();
}
