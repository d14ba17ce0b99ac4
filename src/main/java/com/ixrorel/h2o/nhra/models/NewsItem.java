/*
 * Serializable news article record plus static loaders that read rows from the news content
 * provider. getCachedNewsItems fills a static list on first use, refills it whenever it is null or
 * empty, and invalidateCache clears it. The type and feed lookups query fresh each time, newest
 * first, and never touch the cache. All three loaders read the same eight columns by position, so
 * the projection order and the getString and getLong indices must change together.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsItem implements Serializable {
	private static final long serialVersionUID = 1686294183787937911L;

	/**
	 * Static, so it is shared across the process and is not part of an item's serialized form.
	 */
	private static List<NewsItem> sCachedNewsItems;

    private String mTitle;
    private String mLink;
    private String mDescription;
    private String mThumbnail;
    private String mCreator;
    private String mType;
    private Date mPubDate;

    // stores the feed that each article came from
    private String mFeedName;

    // contains the id of the driver that this story is connected to, if it applies
    private String mDriverId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public String getCreator() {
        return mCreator;
    }

    public void setCreator(String mCreator) {
        this.mCreator = mCreator;
    }

    public Date getPubDate() {
        return mPubDate;
    }

    public void setPubDate(Date mDate) {
        this.mPubDate = mDate;
    }

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

    public String getFeedName() {
        return mFeedName;
    }

    public void setFeedName(String feedName) {
        this.mFeedName = feedName;
    }

    public String getDriverId() {
        return mDriverId;
    }

    public void setDriverId(String id) {
        this.mDriverId = id;
    }

	public static void invalidateCache() {
		sCachedNewsItems = null;
	}

	public static List<NewsItem> getCachedNewsItems(Context c) {
		// An empty list also triggers a reload, so a table with no rows is queried again on every
		// call.
		if (sCachedNewsItems == null || sCachedNewsItems.size() == 0) {
			String[] projection = new String[] {"title", "link",
            		"description", "thumbnail", "creator",
            		"pubDate", "type", "driverId"};

        	Cursor cur = c.getContentResolver().query(NHRAContracts.News.CONTENT_URI, projection, null, null, null);
		    sCachedNewsItems = new ArrayList<NewsItem>(cur.getCount());

		    while (cur.moveToNext()) {
		    	NewsItem n = new NewsItem();
		    	n.setTitle(cur.getString(0));
		    	n.setLink(cur.getString(1));
		    	n.setDescription(cur.getString(2));
		    	n.setThumbnail(cur.getString(3));
		    	n.setCreator(cur.getString(4));
		    	// The stored long is handed to Date as milliseconds since the epoch.
		    	n.setPubDate(new Date(cur.getLong(5)));
		    	n.setType(cur.getString(6));
		    	n.setDriverId(cur.getString(7));

		    	sCachedNewsItems.add(n);
		    }

		    cur.close();
		}
    	// Returns the shared list itself, so changes a caller makes are seen by later callers
    	// until invalidateCache runs.
    	return sCachedNewsItems;
	}

	/**
	 * Returns a List of NewsItems whose type field equals the given string, newest first.
	 */
	public static List<NewsItem> getNewsItemsForType(Context c, String type) {
		String[] projection = new String[] {"title", "link",
            		"description", "thumbnail", "creator",
            		"pubDate", "type", "driverId"};
		// The type is passed as a bound argument rather than spliced into the selection text.
		Cursor cur = c.getContentResolver().query(NHRAContracts.News.CONTENT_URI, projection, "type = ?", new String[] {type}, "pubDate desc");
		List<NewsItem> newsItems = new ArrayList<NewsItem>();
		while (cur.moveToNext()) {
	    	NewsItem n = new NewsItem();
	    	n.setTitle(cur.getString(0));
	    	n.setLink(cur.getString(1));
	    	n.setDescription(cur.getString(2));
	    	n.setThumbnail(cur.getString(3));
	    	n.setCreator(cur.getString(4));
	    	n.setPubDate(new Date(cur.getLong(5)));
	    	n.setType(cur.getString(6));
	    	n.setDriverId(cur.getString(7));

	    	newsItems.add(n);
	    }

		cur.close();
		return newsItems;
	}

	public static List<NewsItem> getNewsItemsForFeed(Context c, String feed) {
		String[] projection = new String[] {"title", "link",
            		"description", "thumbnail", "creator",
            		"pubDate", "type", "driverId"};
		// feedName is used only as a filter; it is not in the projection, so items built by these
		// loaders leave mFeedName null.
		Cursor cur = c.getContentResolver().query(NHRAContracts.News.CONTENT_URI, projection, "feedName = ?", new String[] {feed}, "pubDate desc");
		List<NewsItem> newsItems = new ArrayList<NewsItem>();
		while (cur.moveToNext()) {
			NewsItem n = new NewsItem();
			n.setTitle(cur.getString(0));
			n.setLink(cur.getString(1));
			n.setDescription(cur.getString(2));
			n.setThumbnail(cur.getString(3));
			n.setCreator(cur.getString(4));
			n.setPubDate(new Date(cur.getLong(5)));
			n.setType(cur.getString(6));
			n.setDriverId(cur.getString(7));

			newsItems.add(n);
		}

		cur.close();
		return newsItems;
	}
}
