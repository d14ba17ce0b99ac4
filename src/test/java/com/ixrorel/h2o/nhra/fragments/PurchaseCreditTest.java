/*
 * Checks the Shop list of in-app packages against purchases marked as owned through TestPurchases.
 * ownNothing clears ownership after each test so that it does not leak into other tests. An owned
 * package shows no price, and owning the season pass leaves every row priceless and disabled.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.inappbilling.TestPurchases;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // tall enough to show every package
public class PurchaseCreditTest {

	@After
	public void ownNothing() {
		// Ownership is held in a static set, so it would otherwise carry over into later tests in
		// the same run.
		TestPurchases.clear();
	}

	@Test
	public void packagesByEventDateWithOwnedMarksAndAnUnpaidTap() {
		TestPurchases.own("audiocast_gai1");
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		host.open("Shop");
		ListView list = (ListView) main.findViewById(R.id.lv_packages);
		// The season pass title carries the current year, taken from the Calendar when the test
		// runs.
		String season = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		// The owned Gator Classic package shows the purchased mark in place of its price.
		assertEquals(Arrays.asList(season + " Season Pass", "$22.99", "Desert Nationals Audiocast", "$0.99",
				"Neon Nationals Audiocast", "$0.99", "Gator Classic Audiocast", "Bayou Spring Nationals Audiocast", "$0.99",
				"Carolina Four-Wide Audiocast", "$0.99", "Mile-High Nationals Audiocast", "$0.99"), AndroidHost.texts(list));

		// Position 4 is the Bayou Spring row, which is unpaid because only the Gator Classic row
		// at position 3 is owned.
		list.performItemClick(list.getChildAt(4), 4, 4);
		host.settle();
		// The PURCHASES preferences hold exactly the owned package's code set to true, so the tap
		// on an unpaid row added no entry.
		assertEquals(Collections.singletonMap("GAI1", true), main.getSharedPreferences("PURCHASES", 0).getAll());

		TestPurchases.own("season_pass");
		// The Shop is opened again so the list is rebuilt with the season pass owned.
		host.open("Shop");
		list = (ListView) main.findViewById(R.id.lv_packages);
		// No prices appear once the season pass is owned.
		assertEquals(Arrays.asList(season + " Season Pass", "Desert Nationals Audiocast", "Neon Nationals Audiocast",
				"Gator Classic Audiocast", "Bayou Spring Nationals Audiocast", "Carolina Four-Wide Audiocast",
				"Mile-High Nationals Audiocast"), AndroidHost.texts(list));
		// No row can be tapped once the season pass is owned.
		for (int pos = 0; pos < list.getCount(); pos++)
			assertFalse(list.getAdapter().isEnabled(pos));
	}
}
