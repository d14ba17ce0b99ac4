/*
 * Plain holder for one purchasable audiocast package, filled field by field through setters; it
 * parses and checks nothing, so each field stays null or false until it is set.
 */
package com.ixrorel.h2o.nhra.models;

/**
 * One audiocast package the user can buy: a row of the inAppPurchases table.
 */
public class EventAudioPackage {
	private String mTitle;
	private String mSeason;
	private boolean mSeasonPass;
	private String mEventCode;
	private String mSku;

	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getSeason() {
		return mSeason;
	}
	public void setSeason(String season) {
		this.mSeason = season;
	}
	public boolean isSeasonPass() {
		return mSeasonPass;
	}
	public void setSeasonPass(boolean seasonPass) {
		this.mSeasonPass = seasonPass;
	}
	public String getEventCode() {
		return mEventCode;
	}
	public void setEventCode(String eventCode) {
		this.mEventCode = eventCode;
	}
	public String getSku() {
		return mSku;
	}
	public void setSku(String sku) {
		this.mSku = sku;
	}
}
