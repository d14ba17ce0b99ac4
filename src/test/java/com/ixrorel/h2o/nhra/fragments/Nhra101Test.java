/*
 * Drives the NHRA 101 screens through an AndroidHost under Robolectric. It covers the list of
 * articles, an article page, the racing-class pages, the glossary's expanding terms, and the App
 * Info rows along with the intents they send. The tests act on screens by the text a user sees.
 * find searches the view tree depth-first for a shown TextView whose text matches exactly. tap
 * clicks that view's list row, or the view itself, settles the host and returns the fragment in
 * the content frame. back presses back and settles. Each test builds its own host and main
 * activity, so no screen state carries from one test to the next.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvofen.attribution.AttributionFragment;
import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * find matches only views that are shown, so the tall screen set in the config lets every row be
 * laid out and found without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row on one screen
public class Nhra101Test {

	@Test
	public void articlesRacingClassesAndGlossary() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		Fragment list = host.open("NHRA 101");
		// Both sides are sets, so this checks which rows appear but not their order.
		assertEquals(new HashSet<>(Arrays.asList("How a Race Works", "Drag Racing Classes", "Qualifying and Eliminations",
				"The Starting Lights", "Glossary", "App Info")), new HashSet<>(AndroidHost.texts(list.getView())));

		// An article page shows its title first and its body second, which is why the checks below
		// use indexes 0 and 1.
		Fragment article = tap(host, list.getView(), "How a Race Works");
		List<String> texts = AndroidHost.texts(article.getView());
		assertEquals("How a Race Works", texts.get(0));
		assertTrue(texts.get(1).contains("Two cars line up and race a quarter mile from a standing start."));
		// shows waits for the thumbnail to be loaded from the given URL, so this holds only once
		// the image has been fetched.
		assertTrue(shows(host, article.getView(), R.id.iv_news_thumbnail, "http://www.racing-media.example/101/race.png"));
		back(host, main);

		// The list is opened again from the host, because after back the content frame no longer
		// holds the NHRA 101 list used above.
		Fragment classes = tap(host, host.open("NHRA 101").getView(), "Drag Racing Classes");
		texts = AndroidHost.texts(classes.getView());
		assertEquals("Drag Racing Classes", texts.get(0));
		assertTrue(texts.get(1).contains("The league races four professional classes"));
		// After the title (index 0) and the intro (index 1), every remaining text is a class row,
		// compared as a set.
		assertEquals(new HashSet<>(Arrays.asList("Top Fuel", "Funny Car", "Pro Stock", "Pro Stock Motorcycle", "Top Alcohol Dragster")),
				new HashSet<>(texts.subList(2, texts.size())));
		// Tapping a class row replaces the screen with that class's page, whose first text holds
		// its description; the texts are passed as the failure message.
		texts = AndroidHost.texts(tap(host, classes.getView(), "Pro Stock").getView());
		assertTrue(texts.toString(), texts.get(0).contains("Cars that look like street models"));
		back(host, main);
		// Two presses are needed, one to leave the class page and one to leave the classes page.
		back(host, main);

		// alphabetical, and a tap on a term closes the one open before
		Fragment glossary = tap(host, host.open("NHRA 101").getView(), "Glossary");
		ExpandableListView terms = (ExpandableListView) glossary.getView().findViewById(R.id.elv_glossary);
		List<String> alphabetical = Arrays.asList("Burnout", "Christmas Tree", "Elapsed Time", "Holeshot", "Ladder", "Reaction Time",
				"Red Light", "Staging", "Top Speed", "Wheelie Bar");
		// With no term expanded, the list's texts are just the terms, and this checks their
		// alphabetical order.
		assertEquals(alphabetical, AndroidHost.texts(terms));
		tap(host, terms, "Ladder");
		tap(host, terms, "Burnout");
		List<String> shown = new ArrayList<>(alphabetical);
		// After tapping Ladder and then Burnout, only Burnout's definition is visible, at index 1
		// directly under its term; Ladder's definition is gone, so opening a term closed the one
		// before it.
		shown.add(1, "Spinning the rear tyres in water before a run to heat and clean them.");
		assertEquals(shown, AndroidHost.texts(terms));
	}

	@Test
	public void appInfo() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		View info = tap(host, host.open("NHRA 101").getView(), "App Info").getView();
		// The first row is the version name, the same value the feedback mail carries below.
		assertEquals(Arrays.asList("2.1.15", "About Appmaker", "Rate this App", "Share this App", "Feedback", "Privacy Policy",
				"Terms & Conditions", "Attributions"), AndroidHost.texts(info));

		View about = tap(host, info, "About Appmaker").getView();
		assertTrue(AndroidHost.texts(about).contains("App Maker builds sports apps for leagues and their fans."));
		assertTrue(shows(host, about, R.id.iv_dorvofen_logo, "http://www.racing-media.example/developer-logo.png"));
		// Each social link records an outgoing intent on host.external and leaves the About screen
		// in place, so all three can be tapped on the same view.
		for (String link : new String[] { "Facebook", "Twitter", "Website" }) tap(host, about, link);
		back(host, main);
		// info reads the content frame again for each row, so each tap acts on the view that is
		// current at that moment.
		for (String row : new String[] { "Rate this App", "Share this App", "Feedback" }) tap(host, info(main), row);
		List<Intent> sent = host.external;
		// Six intents are expected: the three About links, then Rate, Share and Feedback, in the
		// order they were tapped. Index 3 is the store page opened by Rate, index 4 is the share,
		// and index 5 is the mail.
		assertEquals(6, sent.size());
		String store = "https://play.google.com/store/apps/details?id=com.ixrorel.h2o.nhra_free";
		String[] views = { "http://www.facebook.com/appmaker", "http://www.twitter.com/appmaker", "http://appmaker.example", store };
		for (int k = 0; k < 4; k++) assertEquals(views[k], sent.get(k).getDataString());
		assertEquals(Intent.ACTION_SEND, sent.get(4).getAction());
		// The shared text must end with the same store link that Rate opens.
		assertTrue(sent.get(4).getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
		Intent mail = sent.get(5);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@racingleague.example", mail.getData().getSchemeSpecificPart());
		// The mail body must contain "v" and the version, then a line with the device maker and
		// model from Build, each line followed by a newline.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("v2.1.15\n" + Build.MANUFACTURER + " " + Build.MODEL + "\n"));

		// the CMS legal HTML, rendered
		for (String doc : new String[] { "Privacy Policy", "Terms & Conditions" }) {
			String text = AndroidHost.texts(tap(host, info(main), doc).getView()).get(0);
			// Each legal page's first text starts with the document's name on its own line and
			// contains no '<', which shows the HTML was rendered and not displayed as raw markup.
			assertTrue(text, text.startsWith(doc + "\n") && text.contains("\nThe app ") && !text.contains("<"));
			back(host, main);
		}
		// with no such document from the CMS, an empty page and no dialog left up
		host.app.getContentResolver().delete(NHRAContracts.Articles.CONTENT_URI, "type = ?", new String[] { "legal" });
		assertTrue(AndroidHost.texts(tap(host, info(main), "Privacy Policy").getView()).isEmpty());
		// The most recent dialog must no longer be showing, so the loading dialog is closed even
		// when no document is found.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back(host, main);
		tap(host, info(main), "Attributions");
		// Attributions opens as a dialog fragment, which is the last one in the manager's list,
		// and its dialog must be showing.
		List<Fragment> shown = main.getSupportFragmentManager().getFragments();
		Fragment last = shown.get(shown.size() - 1);
		assertTrue(last instanceof AttributionFragment && ((AttributionFragment) last).getDialog().isShowing());
	}

	/** Whether the image view comes to show the picture at the URL. */
	static boolean shows(AndroidHost host, View root, int id, String url) {
		// The drawable's bitmap is compared by identity with AQuery's cached image for the URL, so
		// the check passes only after that image has been loaded into the cache and set on the
		// view.
		final ImageView image = (ImageView) root.findViewById(id);
		final AQuery aq = new AQuery(host.top());
		// runUntil polls the condition with 10000 as its limit, and shows returns whatever
		// runUntil reports.
		return host.runUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() == aq.getCachedImage(url), 10000);
	}

	private static View info(MainActivity main) {
		// The view of the fragment currently in the content frame, read at call time because taps
		// can replace that fragment.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** Taps the shown text (a list row or a plain view) and returns the screen then shown. */
	static Fragment tap(AndroidHost host, View root, String label) {
		// The failure message lists the texts that were found, so a mistyped label or a missing
		// row is easy to spot.
		View v = find(root, label);
		if (v == null) throw new AssertionError("No " + label + " in " + AndroidHost.texts(root));
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		// A list row is clicked with its position and item id so the list's item listener runs as
		// it would for a real tap; any other view gets a plain click.
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		host.settle();
		// This assumes the top activity is a MainActivity after the click settles, and it returns
		// whatever fragment now fills the content frame.
		return ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static View find(View v, String text) {
		// Requiring isShown skips hidden views, such as collapsed text with the same label, and
		// the first match in depth-first order wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View found = find(((ViewGroup) v).getChildAt(k), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void back(AndroidHost host, MainActivity main) {
		main.onBackPressed();
		host.settle();
	}
}
