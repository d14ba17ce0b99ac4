/*
 * Checks that a news article shows its headline, byline, formatted date, body and image, and that
 * its share item sends the text and the article link. It also checks that a driver profile's share
 * text ends with the driver's link. The static helpers are used by other tests: page finds pager
 * page k, tapFirst clicks a list's first item, menu returns the toolbar menu and shareIntent reads
 * the intent held by a ShareActionProvider.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

	@Test
	public void articlePageAndDriverProfileShareTheirLinks() throws Exception {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();

		Fragment detail = tapFirst(host, page(host.open("News"), 0).findViewById(R.id.gv_news));
		// The tapped NewsItem reaches the detail fragment as the serializable argument "item". The
		// date is formatted from its pubDate with the same pattern, so the check follows the
		// default locale and time zone.
		NewsItem item = (NewsItem) detail.getArguments().getSerializable("item");
		List<String> texts = AndroidHost.texts(detail.getView());
		assertEquals("Stone previews the Bayou Spring Nationals", texts.get(0));
		assertTrue(texts.toString(), texts.contains("BY STAFF WRITER"));
		assertTrue(texts.contains(new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(item.getPubDate())));
		assertTrue(texts.contains("Kai Stone expects a fast track at Royal Raceway next week."));
		assertTrue(item.getThumbnail().endsWith("/UserFiles/news/106.png"));
		// The story image must display the thumbnail URL that the item carries.
		assertTrue("the story image shows", Nhra101Test.shows(host, detail.getView(), R.id.iv_news_thumbnail, item.getThumbnail()));
		// getItem(0) is the first menu item, and it must be the share item here.
		assertEquals("This is an amazing article. Stone previews the Bayou Spring Nationals - http://www.racingleague.example/news/106",
				shareIntent(menu(main).getItem(0)).getStringExtra(Intent.EXTRA_TEXT));

		tapFirst(host, page(host.open("Drivers"), 0).findViewById(R.id.lv_videos));
		String text = shareIntent(menu(main).findItem(R.id.action_share)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Ava Brooks") && text.endsWith(" http://www.racingleague.example/drivers/top-fuel/ava-brooks/"));
	}

	/** The view of page k of the screen's pager. */
	static android.view.View page(Fragment screen, int k) {
		// Any screen given to this helper must host its pager under vp_points; the tag follows the
		// fragment pager's "android:switcher:<pager id>:<position>" form.
		int pager = R.id.vp_points;
		return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + k).getView();
	}

	/** Taps the first item of the list or grid and returns the screen then shown. */
	static Fragment tapFirst(AndroidHost host, android.view.View list) {
		AdapterView<?> av = (AdapterView<?>) list;
		// Clicks position 0 with the adapter's id for it, passing the first laid-out child as the
		// clicked view.
		av.performItemClick(av.getChildAt(0), 0, av.getItemIdAtPosition(0));
		host.settle();
		// The top activity is cast to MainActivity, so the helper fits only screens hosted there.
		return ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The menu of the activity's action bar. */
	public static Menu menu(Activity a) {
		// The appcompat action bar is a Toolbar under the id action_bar, and its menu holds the
		// screen's items.
		return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	/** The intent that the item's ShareActionProvider offers to the share targets. */
	public static Intent shareIntent(MenuItem item) throws Exception {
		ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		// The provider's private context and history file name are read by reflection, because
		// together they key the chooser model that holds the intent.
		Field context = ShareActionProvider.class.getDeclaredField("mContext");
		Field file = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
		context.setAccessible(true);
		file.setAccessible(true);
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method intent = model.getMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		// get is static, so it is invoked with a null receiver; the model it returns for this
		// context and file holds the intent the share targets would receive.
		return (Intent) intent.invoke(get.invoke(null, context.get(provider), file.get(provider)));
	}
}
