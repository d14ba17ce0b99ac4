/*
 * Holds one video's author, title, link, description, publication date, duration and thumbnail,
 * and keeps a single static list of videos shared by every caller. getCachedVideos fills that list
 * from the videos content provider on first use, or whenever it is empty, sorted newest first.
 * setCachedVideos replaces the list with a copy of a supplied one. getLatestVideo reads element 0
 * of the same list.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.util.ArrayList;
import java.util.Date;

public class Video {
    private String mAuthor, mThumbnail, mTitle, mLink, mDescription, mDuration;
    private Date mPubDate;

    /**
     * Null until the first load or set; whatever is stored here is returned as-is by
     * getCachedVideos until it is replaced or found empty.
     */
    private static ArrayList<Video> sCachedVideos;

    public Video() {

    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public Date getPubDate() {
        return mPubDate;
    }

    public void setPubDate(Date pubDate) {
        this.mPubDate = pubDate;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public static ArrayList<Video> getCachedVideos(Context ctx) {
        // An empty list counts as not loaded, so if the table has no rows, each call queries the
        // provider again.
        if(sCachedVideos == null || sCachedVideos.size() == 0) {
            String[] projection = new String[]
                    {NHRAContracts.Videos.COLUMN_NAME_AUTHOR, NHRAContracts.Videos.COLUMN_NAME_TITLE, NHRAContracts.Videos.COLUMN_NAME_LINK, NHRAContracts.Videos.COLUMN_NAME_DESCRIPTION,
                            NHRAContracts.Videos.COLUMN_NAME_PUB_DATE, NHRAContracts.Videos.COLUMN_NAME_DURATION, NHRAContracts.Videos.COLUMN_NAME_THUMBNAIL};
            // Sorting by pubDate descending puts the newest video at index 0, which getLatestVideo
            // depends on.
            Cursor c = ctx.getContentResolver().query(NHRAContracts.Videos.CONTENT_URI, projection, null, null, NHRAContracts.Videos.COLUMN_NAME_PUB_DATE + " desc");
            sCachedVideos = new ArrayList(c.getCount());
            while(c.moveToNext()) {
                Video v = new Video();
                // The indexes 0 to 6 follow the order of the projection array: author, title,
                // link, description, pubDate, duration, thumbnail. Reordering the projection means
                // changing these indexes too.
                v.setAuthor(c.getString(0));
                v.setTitle(c.getString(1));
                v.setLink(c.getString(2));
                v.setDescription(c.getString(3));
                // pubDate is stored as epoch milliseconds, so a stored 0 becomes 1 January 1970
                // UTC.
                v.setPubDate(new Date(c.getLong(4)));
                v.setDuration(c.getString(5));
                v.setThumbnail(c.getString(6));
                sCachedVideos.add(v);
            }
            c.close();
        }

        return sCachedVideos;
    }

    public static void setCachedVideos(ArrayList<Video> videos) {
        // Copying means later changes to the caller's list do not change the cache, though the
        // Video objects inside are shared.
        sCachedVideos = new ArrayList(videos);
    }

    public static Video getLatestVideo(Context ctx) {
        // The second call does not query again, because the first call has just left a non-empty
        // list.
        return getCachedVideos(ctx).size() > 0 ? getCachedVideos(ctx).get(0) : null;
    }
}
