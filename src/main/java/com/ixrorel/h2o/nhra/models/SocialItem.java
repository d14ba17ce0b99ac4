/*
 * Post from a social feed, with type constants for instagram and twitter, plus a static cache
 * filled from the social items provider in newest-first order. getCachedSocialItems loads the
 * cache only while it is null, and setCachedSocialItems replaces it with a copy of a given list.
 * getMostRecentInstagram scans whatever the cache holds, and compareTo orders items newest first.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SocialItem implements Comparable<SocialItem> {
	public static final String TYPE_INSTAGRAM = "instagram";
	public static final String TYPE_TWITTER = "twitter";

	private static ArrayList<SocialItem> sCachedSocialItems;
	private String mType;
	private String mUserPictureURL;
	private String mUserDisplayName;
	private String mUserHandle;
	private String mPictureURL;
	private String mId;
	private String mText;
	private String mLink;
	private Date mPostedDate;
	private int mLikes;
	private int mComments;
	private String mLikedBy;
	
	public String getType() {
		return mType;
	}
	public void setType(String mType) {
		this.mType = mType;
	}
	public String getUserPictureURL() {
		return mUserPictureURL;
	}
	public void setUserPictureURL(String mUserPictureURL) {
		this.mUserPictureURL = mUserPictureURL;
	}
	
	public String getUserDisplayName() {
		return mUserDisplayName;
	}
	public void setUserDisplayName(String mUserDisplayName) {
		this.mUserDisplayName = mUserDisplayName;
	}
	public String getUserHandle() {
		return mUserHandle;
	}
	public void setUserHandle(String mUserHandle) {
		this.mUserHandle = mUserHandle;
	}
	
	public String getPictureURL() {
		return mPictureURL;
	}
	public void setPictureURL(String mPictureURL) {
		this.mPictureURL = mPictureURL;
	}
	
	public Date getPostedDate() {
		return mPostedDate;
	}
	public void setPostedDate(Date mPostedDate) {
		this.mPostedDate = mPostedDate;
	}
	
	public String getText() {
		return mText;
	}
	public void setText(String mText) {
		this.mText = mText;
	}
	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	public String getLink() {
		return mLink;
	}
	public void setLink(String mLink) {
		this.mLink = mLink;
	}
	public int getLikes() {
		return mLikes;
	}
	public void setLikes(int mLikes) {
		this.mLikes = mLikes;
	}
	public int getComments() {
		return mComments;
	}
	public void setComments(int mComments) {
		this.mComments = mComments;
	}
	public String getLikedBy() {
		return mLikedBy;
	}
	public void setLikedBy(String mLikedBy) {
		this.mLikedBy = mLikedBy;
	}
	
	@Override
	public int compareTo(SocialItem s2) {
		// Compares in reverse: if this item was posted after s2, the result is negative, so
		// sorting puts newer items first. Both dates must be non-null.
		return s2.getPostedDate().compareTo(this.mPostedDate);
	}
	
	public static ArrayList<SocialItem> getCachedSocialItems(Context c) {
		String[] projection = new String[] {"type", "userPicture", "userDisplayName"
				, "userHandle", "pictureUrl", "text", "id"
				, "link", "postedDate", "likes", "comments"
				, "likedBy"};
		
		if (sCachedSocialItems == null) {
			// Columns are read by position below, so the projection order and the indices must
			// change together; postedDate is read as milliseconds since the epoch.
			Cursor cur = c.getContentResolver().query(NHRAContracts.SocialItems.CONTENT_URI, projection, null, null, "postedDate desc");	    	
		    // With zero rows the cache stays null and null is returned, so callers must check for
		    // null, and the next call queries again.
		    sCachedSocialItems = cur.getCount() > 0 ? new ArrayList<SocialItem>(cur.getCount()) : null;
		    
		    while (cur.moveToNext()) {
		    	SocialItem s = new SocialItem();
		    	s.setType(cur.getString(0));
		    	s.setUserPictureURL(cur.getString(1));
		    	s.setUserDisplayName(cur.getString(2));
		    	s.setUserHandle(cur.getString(3));
		    	s.setPictureURL(cur.getString(4));
		    	s.setText(cur.getString(5));
		    	s.setId(cur.getString(6));
		    	s.setLink(cur.getString(7));
		    	s.setPostedDate(new Date(cur.getLong(8)));
		    	s.setLikes(cur.getInt(9));
		    	s.setComments(cur.getInt(10));
		    	s.setLikedBy(cur.getString(11));
		    	
		    	sCachedSocialItems.add(s);
		    }

		    cur.close();
		}
		return sCachedSocialItems;	    	
	}
	
	public static void setCachedSocialItems(ArrayList<SocialItem> socialItems) {
		// The list is copied, so later changes to the caller's list do not reach the cache; the
		// SocialItem objects themselves are shared.
		sCachedSocialItems = new ArrayList<SocialItem>(socialItems);
	}
	
	public static SocialItem getMostRecentInstagram(Context c) {
		List<SocialItem> socialItems = getCachedSocialItems(c);
		if (socialItems != null) {
			// Returns the first instagram item in cache order, which is the newest when the list
			// came from the postedDate desc query; a list given to setCachedSocialItems is scanned
			// in its own order. Each item's type must be non-null.
			for (SocialItem s : socialItems) {
				if (s.getType().equals(TYPE_INSTAGRAM)) {
					return s;
				}
			}
		}
		return null;
	}
}
