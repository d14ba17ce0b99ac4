/*
 * Opens Sportsman News, turns its pager to one division's page and checks that page's news grid.
 * It then taps the first item and checks that a NewsDetailFragment showing that item's title
 * replaces the screen.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportsmanNewsTest {

	@Test
	public void divisionPagesListTheirNewsAndOpenAnArticle() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		Fragment screen = host.open("Sportsman News");

		ViewPager vp = (ViewPager) screen.getView().findViewById(R.id.vp_points);
		// Eight pages, with the series first and the divisions after it.
		assertEquals(8, vp.getAdapter().getCount());
		assertEquals("Lucas Oil Drag Racing Series", vp.getAdapter().getPageTitle(0));
		assertEquals("North Central Division", vp.getAdapter().getPageTitle(3));

		vp.setCurrentItem(3);
		host.settle();
		// FragmentPagerAdapter tags each page's fragment as "android:switcher:" followed by the
		// pager's id and the position, which is how page 3's fragment is found in the child
		// manager.
		Fragment page = screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":3");
		GridView grid = (GridView) page.getView().findViewById(R.id.gv_news);
		// Division 3's feed has four items, one without a description, which the sync skips.
		List<String> titles = AndroidHost.texts(grid);
		assertEquals(titles.toString(), 3, grid.getAdapter().getCount());
		// Every title must carry the division 3 prefix, so no other division's items appear on
		// this page.
		assertTrue(titles.toString(), titles.stream().allMatch(t -> t.startsWith("Division 3: ")));

		// The item is read before the tap so its title can be looked for on the article screen.
		NewsItem item = (NewsItem) grid.getAdapter().getItem(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.settle();
		Fragment article = ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(article instanceof NewsDetailFragment);
		assertTrue(AndroidHost.texts(article.getView()).contains(item.getTitle()));
	}
}
