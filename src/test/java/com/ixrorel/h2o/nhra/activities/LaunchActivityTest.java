/*
 * Drives the splash screen through AndroidHost and checks what follows it. Each test launches
 * LaunchActivity with a MAIN intent, then lets the host run until a condition holds or the app
 * settles. The cases are the hand-over to MainActivity, a driver link, an alert-launched start and
 * an unpaid purchase, plus the blocking dialogs for no network, a too-old version and an
 * unreachable CMS. Tests that change process-wide state, a system property or the StandInServer,
 * restore it in finally so the next test starts from the default.
 */
package com.ixrorel.h2o.nhra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.alerts.models.PwAlertExtras;
import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.core.NHRAUriLauncher;
import com.ixrorel.h2o.nhra.fragments.DriverDetailFragment;
import com.ixrorel.h2o.nhra.fragments.MainFragment;
import com.ixrorel.h2o.nhra.fragments.PurchaseCreditFragment;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host and no
	 * activity stack or external-intent list carries over.
	 */
	private final AndroidHost host = new AndroidHost();

	@Test
	public void launchSyncsTheCmsShowsTheSponsorAndHandsOverToHome() {
		LaunchActivity splash = host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("version 2.1.15", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

		// the CMS sync stores the sponsor logo URL; the splash shows it before the 5 s hand-off
		assertTrue(host.runUntil(() -> splash.getSharedPreferences("Configuration", 0).contains("splashSponsorLogoURL")
				&& splash.findViewById(R.id.iv_sponsor_logo).isShown(), 20000));
		// The splash must still be on top once the sponsor shows, which proves the logo appears
		// before the hand-off and not after MainActivity took over.
		assertTrue(host.top() == splash);
		assertTrue(splash.findViewById(R.id.tv_sponsored_by).isShown());

		MainActivity main = host.awaitHome();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		assertTrue(AndroidHost.texts(main.findViewById(R.id.content_frame)).contains("LATEST SOCIAL"));
	}

	@Test
	public void noNetworkAsksForAConnectionAndOkFinishes() {
		// Clearing the active network before launch makes the connectivity check fail, so the
		// splash asks for a connection instead of syncing.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LaunchActivity splash = host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		clickOk("Internet Connection Required");
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchFromAnAlertReportsItsPidAndGoesOnToMain() {
		// The log check scans message text for the pid, so any PwAlertsRegister message that
		// contains "pid-4711" satisfies it.
		host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("alertExtras", new PwAlertExtras("pid-4711")));
		host.awaitHome();
		assertTrue(ShadowLog.getLogsForTag("PwAlertsRegister").stream().anyMatch(l -> l.msg.contains("pid-4711")));
	}

	@Test
	public void driverLinkOpensTheDriversProfile() {
		host.launchToHome();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.racingleague.example/drivers/top-fuel/cole-mercer"));
		// Resolving through the package manager proves the manifest routes this URL to
		// NHRAUriLauncher before the test launches that activity directly.
		assertEquals(NHRAUriLauncher.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		host.launch(NHRAUriLauncher.class, link);
		host.settle();

		MainActivity main = (MainActivity) host.top();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DriverDetailFragment);
		assertEquals("Cole Mercer", ((TextView) main.findViewById(R.id.tv_driver_name)).getText().toString());
	}

	@Test
	public void configBelowMinimumVersionForcesAnUpdate() {
		// Set before launch so the config the splash syncs already carries the higher minimum;
		// finally clears it even when an assertion fails.
		System.setProperty("standin.minVersionCode", "99");
		try {
			LaunchActivity splash = host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
			clickOk("Update Available");
			assertTrue(splash.isFinishing());
			// host.external collects intents sent outside the app, and the OK button's store link
			// is the newest one.
			Intent store = host.external.get(host.external.size() - 1);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=com.ixrorel.h2o.nhra_free", store.getDataString());
		} finally {
			System.clearProperty("standin.minVersionCode");
		}
	}

	@Test
	public void unreachableCmsGivesTheErrorDialogAndOkFinishes() {
		// With the server stopped, the config download fails; finally restarts it so later tests
		// can sync.
		StandInServer.stop();
		try {
			LaunchActivity splash = host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
			clickOk("Error downloading configuration");
			assertTrue(splash.isFinishing());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void audiocastPurchaseEndsUnpaid() {
		MainActivity main = host.launchToHome();
		main.findViewById(R.id.btn_play).performClick();
		host.settle();
		Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(list instanceof PurchaseCreditFragment);

		ListView packages = (ListView) list.getView().findViewById(R.id.lv_packages);
		// Row 1, the second package, is built straight from the adapter and clicked with position
		// 1 and id 1.
		View row = packages.getAdapter().getView(1, null, packages);
		packages.performItemClick(row, 1, 1);
		host.settle();
		// The purchase ends without payment, so nothing is written to the PURCHASES preferences.
		assertTrue(main.getSharedPreferences("PURCHASES", 0).getAll().isEmpty());
	}

	private AlertDialog awaitDialog() {
		// Polls for up to 30 s of host time; getLatestAlertDialog returns the newest dialog, so
		// the title check in clickOk is what ties it to this step.
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The newest dialog must carry exactly this title before its positive button is pressed.
	 */
	private void clickOk(String title) {
		AlertDialog dialog = awaitDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle(); // also lets the syncs the launch started end within this test
	}
}
