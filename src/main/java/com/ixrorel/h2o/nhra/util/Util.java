package com.ixrorel.h2o.nhra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra_free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Shared helpers: fonts, purchase state, ad zones, the cached live timing matchups and event
 * checks.
 */
public final class Util {

	private static final HashMap<NHRAFonts, Typeface> sFonts = new HashMap<NHRAFonts, Typeface>();

	/**
	 * Written by LiveTimingSyncService on its worker thread and read on the UI thread. Null until
	 * the first live timing sync.
	 */
	private static volatile ArrayList<Matchup> sCachedMatchups;

	private Util() {
	}

	/**
	 * Loads each style from assets once and keeps it, since it is called on every row bind.
	 */
	public static synchronized Typeface getFont(NHRAFonts font, Context ctx) {
		Typeface tf = sFonts.get(font);
		if (tf == null) {
			tf = Typeface.createFromAsset(ctx.getAssets(), font.getAsset());
			sFonts.put(font, tf);
		}
		return tf;
	}

	public static boolean hasUserBoughtNoAds(Context ctx) {
		return ctx.getSharedPreferences("PURCHASES", 0).getBoolean("adFree", false);
	}

	/**
	 * True with a season pass, or when the event's own package was bought. A null event counts as
	 * not bought unless there is a season pass.
	 */
	public static boolean hasEventAudioBeenPurchased(Context ctx, Event e) {
		SharedPreferences prefs = ctx.getSharedPreferences("PURCHASES", 0);
		return prefs.getBoolean("seasonPass", false) || (e != null && prefs.getBoolean(e.getEventCode(), false));
	}

	public static int getBannerZoneId(Context ctx) {
		return ctx.getSharedPreferences("AdConfiguration", 0).getInt("BannerAdZoneId", 0);
	}

	public static int getInterstitialZoneId(Context ctx) {
		return ctx.getSharedPreferences("AdConfiguration", 0).getInt("InterstitialAdZoneId", 0);
	}

	public static int getVideoPrerollZoneId(Context ctx) {
		return ctx.getSharedPreferences("AdConfiguration", 0).getInt("VideoPrerollAdZoneId", 0);
	}

	public static ArrayList<Matchup> getCachedMatchups() {
		return sCachedMatchups;
	}

	public static void setCachedMatchups(ArrayList<Matchup> matchups) {
		sCachedMatchups = matchups;
	}

	/**
	 * The car image of a live timing category, or its winner's image. Unknown categories get the
	 * top fuel images.
	 */
	public static int getDrawableForCategory(String category, boolean winner) {
		if ("FUNNY CAR".equalsIgnoreCase(category)) {
			return winner ? R.drawable.nhra002_livetiming_headtohead_position_funnycar_winner : R.drawable.nhra002_livetiming_headtohead_position_funnycar;
		} else if ("PRO STOCK".equalsIgnoreCase(category)) {
			return winner ? R.drawable.nhra002_livetiming_headtohead_position_prostock_winner : R.drawable.nhra002_livetiming_headtohead_position_prostock;
		} else if ("PRO STOCK MOTORCYCLE".equalsIgnoreCase(category)) {
			return winner ? R.drawable.nhra002_livetiming_headtohead_position_prostockmotorcycle_winner : R.drawable.nhra002_livetiming_headtohead_position_prostockmotorcycle;
		}
		// TOP FUEL and anything else
		return winner ? R.drawable.nhra002_livetiming_headtohead_position_topfuel_winner : R.drawable.nhra002_livetiming_headtohead_position_topfuel;
	}

	/**
	 * Calendar days from today to the start day of the next event; negative when all events are
	 * past, since getNextEvent then returns the last one.
	 */
	public static int numberOfDaysUntilNextEvent(Context ctx) {
		Calendar start = Calendar.getInstance();
		start.setTime(Event.getNextEvent(ctx).getEventStartDate());
		Calendar today = Calendar.getInstance();
		for (Calendar c : new Calendar[] { start, today }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Rounded, so a daylight saving change in between does not lose a day.
		return Math.round((start.getTimeInMillis() - today.getTimeInMillis()) / 86400000f);
	}

	/**
	 * True when the most recent event has qualifiers or ladders.
	 */
	public static boolean doResultsExist(Context ctx) {
		Event e = Event.getMostRecentEvent(ctx);
		return e != null && (e.hasQualifiers(ctx) || e.hasLadders(ctx));
	}
}
