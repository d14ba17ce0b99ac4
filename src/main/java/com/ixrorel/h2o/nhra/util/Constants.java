package com.ixrorel.h2o.nhra.util;

public final class Constants {

	/**
	 * Public key of the store listing, used by IabHelper to verify purchases. This build has none.
	 */
	public static final String PLAY_API_KEY = "";

	/**
	 * Blog feeds; NewsSyncService keeps one item of each.
	 */
	public static final String[] BLOG_URLS = {
		"http://www.feeds.example/feeds/blog_full.aspx?standard=rss&BlogId=31",
		"http://www.feeds.example/feeds/blog_full.aspx?standard=rss&BlogId=32"
	};

	/**
	 * Sportsman feeds by division, in the order NewsSyncService.setupSportsmanMap names them:
	 * Lucas Oil Drag Racing Series, Northeast, Southeast, North Central, South Central, West Central,
	 * Northwest and Pacific.
	 */
	public static final String[] SPORTSMAN_URLS = {
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=0",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=1",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=2",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=3",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=4",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=5",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=6",
		"http://www.feeds.example/feeds/sportsman.aspx?standard=rss&Division=7"
	};

	private Constants() {
	}
}
