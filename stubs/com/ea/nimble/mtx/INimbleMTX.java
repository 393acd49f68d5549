/*
 * Stand-in for EA's Nimble SDK (not served by any registry): the in-app purchase (MTX) component.
 */
package com.ea.nimble.mtx;

import java.util.List;

public interface INimbleMTX
{
	void refreshAvailableCatalogItems();

	void restorePurchasedTransactions();

	List<String> getPurchasedTransactions();

	List<String> getRecoveredTransactions();
}
