/*
 * Checks the audiocast bar and the banner ads on Home against what the store owns. TestPurchases
 * marks products as owned, and clearPurchases empties it after every test. The restoring tests
 * launch twice: the first launch lets the CMS sync fill the in-app purchase table, and the second
 * restores ownership from it.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.inappbilling.TestPurchases;
import com.ixrorel.h2o.nhra.services.LiveTimingAudioService;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudiocastBarTest {

	@After
	public void clearPurchases() {
		// Runs after each test, failed ones too, so a product owned in one test is never seen by
		// the next.
		TestPurchases.clear();
	}

	@Test
	public void withNothingBoughtTheBarOffersPurchaseAndBannersShow() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		Button btn = (Button) main.findViewById(R.id.btn_play);
		assertEquals("Purchase", btn.getText().toString());
		// The Sportsman News banner stands for the banners in general; here it must be visible
		// because ad-free is not owned.
		assertTrue(host.open("Sportsman News").getView().findViewById(R.id.bannerAd).isShown());

		btn.performClick();
		host.settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PurchaseCreditFragment);
	}

	@Test
	public void theBoughtPackageIsRestoredAndPlays() {
		AndroidHost host = new AndroidHost();
		// The launch restores what the store owns through the in-app purchase table, which the
		// CMS sync fills: a device that has run the app before.
		host.launchToHome();
		// Marked owned only after the first launch has filled the table, so the second launch is
		// the one that restores it.
		TestPurchases.own("audiocast_hou1");
		MainActivity main = host.launchToHome();
		Button btn = (Button) main.findViewById(R.id.btn_play);
		TextView coverage = (TextView) main.findViewById(R.id.tv_audiocast_coverage);
		// The button's tag carries its state: Play while idle, Stop while the service plays.
		assertEquals("Play", btn.getTag());

		btn.performClick();
		// sAudioPlaying is a static flag of the service; it is polled for up to 5 s of host time,
		// then settle lets the bar update its text.
		assertTrue(host.runUntil(() -> LiveTimingAudioService.sAudioPlaying, 5000));
		host.settle();
		assertEquals("Now listening to Bayou Spring Nationals", coverage.getText().toString());
		assertEquals("Stop", btn.getTag());

		btn.performClick();
		host.settle();
		assertFalse(LiveTimingAudioService.sAudioPlaying);
		assertEquals("Listen to live audiocast coverage", coverage.getText().toString());
		assertEquals("Play", btn.getTag());
	}

	@Test
	public void theAdFreeEntitlementIsRestoredAndHidesBanners() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		TestPurchases.own("adFree");
		host.launchToHome();
		assertFalse(host.open("Sportsman News").getView().findViewById(R.id.bannerAd).isShown());
	}
}
