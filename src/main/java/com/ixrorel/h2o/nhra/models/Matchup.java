/*
 * Holds one race pairing: its category and round, a RaceStat for each lane and a timestamp, with
 * equality based on both drivers and the timestamp.
 */
package com.ixrorel.h2o.nhra.models;

import java.util.Date;

public class Matchup {

	private String mCategory;
	private String mRound;
	private RaceStat mLeftDriver;
	private RaceStat mRightDriver;
	private Date mTimestamp;

	public RaceStat getLeftDriver() {
		return mLeftDriver;
	}

	public void setLeftDriver(RaceStat mLeftDriver) {
		this.mLeftDriver = mLeftDriver;
	}

	public RaceStat getRightDriver() {
		return mRightDriver;
	}

	public void setRightDriver(RaceStat mRightDriver) {
		this.mRightDriver = mRightDriver;
	}

	public Date getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(Date mTimeStamp) {
		this.mTimestamp = mTimeStamp;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public String getRound() {
		return mRound;
	}

	public void setRound(String mRound) {
		this.mRound = mRound;
	}

	public boolean isRacePending() {
		return false;
	}
	
	public boolean isRaceComplete() {
		// Both drivers must be non-null; the race counts as complete once either side is marked as
		// the winner.
		return mLeftDriver.getWin() || mRightDriver.getWin();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean returnMe = false;
		if (o instanceof Matchup) {
			Matchup m = (Matchup)o;
			
			// False whenever the other matchup lacks a driver or a timestamp, even if this one
			// lacks them too; otherwise drivers go through RaceStat.equals and timestamps through
			// Date.equals.
			if (m.getLeftDriver() != null && m.getRightDriver() != null) {
				if (m.getLeftDriver().equals(mLeftDriver) && m.getRightDriver().equals(mRightDriver)) {
					if (m.getTimestamp() != null) {
						if (m.getTimestamp().equals(mTimestamp)) {
							returnMe = true;
						}
					}
				}
			}
		}
		return returnMe;
	}
}
