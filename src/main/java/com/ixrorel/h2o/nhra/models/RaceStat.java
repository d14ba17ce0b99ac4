/*
 * Per-driver result of one run: reaction and elapsed times, split times and speeds, win flag and
 * qualifying position. Checks cover a run with no data yet, split times that rise in order, and a
 * driver name made only of punctuation. Unset numeric fields stay 0, and those checks rely on
 * that.
 */
package com.ixrorel.h2o.nhra.models;

public class RaceStat {

	private boolean mWin;
	private String mCategory;
	private String mDriver;
	private double mReactionTime;
	private double mElapsedTime;
	private int mQP;
	private double mDialIn;
	
	private double mft60;
	private double mft330;
	private double mft660;
	private double mSpeed660;
	private double mft1000;
	private double mSpeed1000;
	private double mft1320;
	private double mSpeed1320;

	private double mMOV;

	private String mMemberID;
		
	public String getDriver() {
		return mDriver;
	}

	public void setDriver(String mDriver) {
		this.mDriver = mDriver;
	}

	public double getReactionTime() {
		return mReactionTime;
	}

	public void setReactionTime(double mReactionTime) {
		this.mReactionTime = mReactionTime;
	}

	public double getElapsedTime() {
		return mElapsedTime;
	}

	public void setElapsedTime(double mElapsedTime) {
		this.mElapsedTime = mElapsedTime;
	}
	
	public int getQP() {
		return mQP;
	}

	public void setQP(int mQP) {
		this.mQP = mQP;
	}
	
	public double getDialIn() {
		return mDialIn;
	}

	public void setDialIn(double mDialIn) {
		this.mDialIn = mDialIn;
	}

	public double getft60() {
		return mft60;
	}

	public void setft60(double _ft60) {
		this.mft60 = _ft60;
	}

	public double getft330() {
		return mft330;
	}

	public void setft330(double _ft330) {
		this.mft330 = _ft330;
	}

	public double getft660() {
		return mft660;
	}

	public void setft660(double _ft660) {
		this.mft660 = _ft660;
	}

	public double getSpeed660() {
		return mSpeed660;
	}

	public void setSpeed660(double _Speed660) {
		this.mSpeed660 = _Speed660;
	}

	public double getft1000() {
		return mft1000;
	}

	public void setft1000(double _ft1000) {
		this.mft1000 = _ft1000;
	}

	public double getSpeed1000() {
		return mSpeed1000;
	}

	public void setSpeed1000(double _Speed1000) {
		this.mSpeed1000 = _Speed1000;
	}

	public double getft1320() {
		return mft1320;
	}

	public void setft1320(double _ft1320) {
		this.mft1320 = _ft1320;
	}

	public double getSpeed1320() {
		return mSpeed1320;
	}

	public void setSpeed1320(double _Speed1320) {
		this.mSpeed1320 = _Speed1320;
	}

	public boolean getWin() {
		return mWin;
	}

	public void setWin(boolean mWin) {
		this.mWin = mWin;
	}
		
	public double getMOV() {
		return mMOV;
	}

	public void setMOV(double mMOV) {
		this.mMOV = mMOV;
	}
	
	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public boolean isPending() {
		// True only when all seven listed fields are exactly 0, as a fresh object or one with
		// skipped parses in Ladder leaves them; mft1000, mSpeed1000, elapsed time and dial-in are
		// not checked.
		return this.mft60 == 0 && this.mft330 == 0 && this.mft660 == 0 && this.mSpeed660 == 0 && this.mft1320 == 0 && this.mSpeed1320 == 0 && this.mReactionTime == 0;
	}
	
	public boolean makesSense() {
		// Requires strictly rising splits, so 1.0, 4.1, 6.5, 10.2 passes, while all zeros fail
		// because 0 < 0 is false.
		return this.mft60 < this.mft330 && this.mft330 < this.mft660 && this.mft660 < this.mft1320;
	}
	
	public boolean isValid() {
		// matches needs the whole name to fit, so this is false only for a name made entirely of
		// one or more of the listed symbols, such as "??". An empty name, or one with letters,
		// digits, periods or hyphens, counts as valid. mDriver must be non-null.
		return !this.mDriver.matches("[\\\\!\"#$%&()*+,/:;<=>?@\\[\\]^_{|}~]+");
	}
	
	public String getMemberID() {
		return mMemberID;
	}

	private void setMemberID(String mMemberID) {
		this.mMemberID = mMemberID;
	}

	@Override
	public boolean equals(Object o) {
		boolean returnMe = false;
		if (o instanceof RaceStat) {
			RaceStat r = (RaceStat)o;
			
			// compares every stat field except category, MOV and member id
			if (r.getDriver().equals(mDriver) && r.getWin() == mWin && r.getDialIn() == mDialIn
				&& r.getElapsedTime() == mElapsedTime && r.getft60() == mft60 && r.getft1000() == mft1000 && r.getft1320() == mft1320 &&
				r.getft330() == mft330 && r.getft660() == mft660 && r.getQP() == mQP && r.getReactionTime() == mReactionTime
				&& r.getSpeed660() == mSpeed660 && r.getSpeed1000() == mSpeed1000 && r.getSpeed1320() == mSpeed1320) {
				returnMe = true;
			}
		}
		return returnMe;
	}
}
