/*
 * Opens a driver profile from the Drivers list and checks the name, the news grid filtered to that
 * driver and the article a news tap opens. It then opens a link to an unknown driver, which must
 * still give a profile, but one without a share item. tapDriver searches the screen's view tree
 * depth-first for the first ListView whose items include a Driver with the given alias.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.core.NHRAUriLauncher;
import com.ixrorel.h2o.nhra.models.Driver;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverDetailTest {

	/** Taps the driver with the given alias in the first list of the view that has them. */
	private static boolean tapDriver(View v, String alias) {
		// A ListView is searched through its adapter items, not its child views, and is not
		// searched further down even when the alias is missing.
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int pos = 0; pos < lv.getCount(); pos++) {
				Object item = lv.getItemAtPosition(pos);
				if (item instanceof Driver && alias.equals(((Driver) item).getDriverAlias())) {
					// Clicks with no view and with position and id both pos; the result is what
					// performItemClick reports, true only when an item listener handled it.
					return lv.performItemClick(null, pos, pos);
				}
			}
		} else if (v instanceof ViewGroup) {
			// Recurses into each child in order and stops at the first one that reports a tap.
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				if (tapDriver(((ViewGroup) v).getChildAt(k), alias)) return true;
			}
		}
		// False when no ListView in this subtree holds the alias, which makes the caller's
		// assertTrue fail.
		return false;
	}

	@Test
	public void driverProfileShowsTheDriversNews() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		// News is synced when a news screen opens, not at launch.
		host.open("News");
		// Relies on the News screen opened just before, because the driver's news comes from that
		// sync.
		assertTrue(tapDriver(host.open("Drivers").getView(), "ava-brooks"));
		host.settle();

		Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(profile instanceof DriverDetailFragment);
		List<String> texts = AndroidHost.texts(profile.getView());
		assertTrue(texts.toString(), texts.contains("Ava Brooks"));
		// Of the news, one item names her MemberID.
		GridView news = (GridView) profile.getView().findViewById(R.id.gv_driver_news);
		// Exactly one synced news item must match the driver.
		assertEquals(1, news.getAdapter().getCount());
		assertTrue(texts.toString(), AndroidHost.texts(news).contains("Brooks tops Gator Classic qualifying"));

		// Clicks position 0 with id 0; getChildAt(0) is the grid's first laid-out child view.
		news.performItemClick(news.getChildAt(0), 0, 0);
		host.settle();
		Fragment article = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(article instanceof NewsDetailFragment);
		assertTrue(AndroidHost.texts(article.getView()).contains("Brooks tops Gator Classic qualifying"));

		// A link to a driver the app does not know opens an empty profile with nothing to share.
		host.launch(NHRAUriLauncher.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.racingleague.example/drivers/top-fuel/no-one")));
		host.settle();
		MainActivity linked = (MainActivity) host.top();
		assertTrue(linked.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DriverDetailFragment);
		// findItem returns null when the menu has no share item, which is what an unknown driver
		// must give.
		assertNull(NewsDetailTest.menu(linked).findItem(R.id.action_share));
	}
}
