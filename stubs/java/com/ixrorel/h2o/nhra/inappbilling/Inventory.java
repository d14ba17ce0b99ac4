// Stand-in for the Play in-app billing helper's inventory: the store answers unpaid, so it owns nothing unless test
// code (same package, src/test/java) adds a Purchase to sOwned.
package com.ixrorel.h2o.nhra.inappbilling;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	static final List<Purchase> sOwned = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(sOwned);
	}
}
