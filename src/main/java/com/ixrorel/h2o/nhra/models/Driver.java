/*
 * Holds a racing driver's profile and career figures, and keeps a process-wide static list of all
 * drivers read from the drivers content provider. getCachedDrivers loads that list on first use by
 * mapping each cursor row onto a new Driver through its setters; later calls return the same list
 * without querying again. setCachedDrivers replaces the list with a copy of a caller-supplied one.
 * Both finder methods go through getCachedDrivers, so calling either one is enough to trigger the
 * first load. Rank, change and points are set only through their setters, not by the provider
 * load.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Driver
{
    /**
     * Shared by all callers. Null means not yet loaded, while an empty list counts as loaded and
     * is not queried again.
     */
    private static ArrayList<Driver> sCachedDrivers;

    private String mFirstName, mLastName;
    private String mDriverAlias;
    private String mCategoryName;
    private Date mDateOfBirth;
    private String mHometown;
    private String mSponsor;
    private String mCrewChief;

    private int mRank;
    private int mCareerWins, mCareerFinals;
    private double mCareerBestET, mCareerBestSpeed;
    private int mChange;
    /**
     * Points keyed by string. The code here never fills this map itself; it only stores what
     * setPoints receives and returns it as is.
     */
    private HashMap<String, Integer> mPoints;
    private String mPictureURL, mDriverId;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getDriverAlias() {
        return mDriverAlias;
    }

    public void setDriverAlias(String mDriverAlias) {
        this.mDriverAlias = mDriverAlias;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public Date getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(Date mDateOfBirth) {
        this.mDateOfBirth = mDateOfBirth;
    }

    public String getHometown() {
        return mHometown;
    }

    public void setHometown(String mHometown) {
        this.mHometown = mHometown;
    }

    public String getSponsor() {
        return mSponsor;
    }

    public void setSponsor(String mSponsor) {
        this.mSponsor = mSponsor;
    }

    public String getCrewChief() {
        return mCrewChief;
    }

    public void setCrewChief(String mCrewChief) {
        this.mCrewChief = mCrewChief;
    }

    public int getCareerWins() {
        return mCareerWins;
    }

    public void setCareerWins(int mCareerWins) {
        this.mCareerWins = mCareerWins;
    }

    public int getCareerFinals() {
        return mCareerFinals;
    }

    public void setCareerFinals(int mCareerFinals) {
        this.mCareerFinals = mCareerFinals;
    }

    public double getCareerBestET() {
        return mCareerBestET;
    }

    public void setCareerBestET(double mCareerBestET) {
        this.mCareerBestET = mCareerBestET;
    }

    public double getCareerBestSpeed() {
        return mCareerBestSpeed;
    }

    public void setCareerBestSpeed(double mCareerBestSpeed) {
        this.mCareerBestSpeed = mCareerBestSpeed;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int mRank) {
        this.mRank = mRank;
    }

    public int getChange() {
        return mChange;
    }

    public void setChange(int mChange) {
        this.mChange = mChange;
    }

    public HashMap<String, Integer> getPoints() {
        return mPoints;
    }

    public void setPoints(HashMap<String, Integer> mPoints) {
        this.mPoints = mPoints;
    }

    public String getPictureURL()
    {
        return mPictureURL;
    }

    public void setPictureURL(String url)
    {
        mPictureURL = url;
    }

    public String getDriverId()
    {
        return mDriverId;
    }

    public void setDriverId(String id)
    {
        mDriverId = id;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not alter the cache, though
     * both lists share the same Driver objects.
     */
    public static void setCachedDrivers(ArrayList<Driver> cachedDrivers)
    {
        sCachedDrivers = new ArrayList<Driver>(cachedDrivers);
    }

    public static ArrayList<Driver> getCachedDrivers(Context ctx) {
        // The loop below reads values by position, so index 7 must stay dateOfBirth, 12
        // pictureUrl, 13 driverId and so on. Adding or reordering names needs matching changes to
        // the index reads.
        final String[] projection = new String[]{
                "firstName",
                "lastName",
                "alias",
                "categoryName",
                "hometown",
                "sponsor",
                "crewChief",
                "dateOfBirth",
                "careerWins",
                "careerFinals",
                "careerBestET",
                "careerBestSpeed",
                "pictureUrl",
                "driverId"};

        if (sCachedDrivers == null) {
            Cursor c = ctx.getContentResolver().query(NHRAContracts.Drivers.CONTENT_URI, projection, null, null, null);
            Driver d;

            // Sized to the row count up front, so the list does not need to grow while rows are
            // added.
            sCachedDrivers = new ArrayList<Driver>(c.getCount());

            while (c.moveToNext()) {
                d = new Driver();

                d.setFirstName(c.getString(0));
                d.setLastName(c.getString(1));
                d.setDriverAlias(c.getString(2));
                d.setCategoryName(c.getString(3));
                d.setHometown(c.getString(4));
                d.setSponsor(c.getString(5));
                d.setCrewChief(c.getString(6));
                // The birth date column holds epoch milliseconds, wrapped here in a Date.
                d.setDateOfBirth(new Date(c.getLong(7)));
                d.setCareerWins(c.getInt(8));
                d.setCareerFinals(c.getInt(9));
                d.setCareerBestET(c.getDouble(10));
                d.setCareerBestSpeed(c.getDouble(11));
                d.setPictureURL(c.getString(12));
                d.setDriverId(c.getString(13));

                sCachedDrivers.add(d);
            }

            c.close();
        }

        // Returns the shared list itself, not a copy, so a caller that changes it changes what
        // every later lookup sees.
        return sCachedDrivers;
    }

    /**
     * Returns the first cached driver whose first and last names both match, ignoring case. It
     * returns null when no driver matches or when either argument is null.
     */
    public static Driver findDriverWithName(Context ctx, String firstName, String lastName) {
        List<Driver> cachedDrivers = getCachedDrivers(ctx);
        Driver matchingDriver = null;

        for (Driver curDriver : cachedDrivers)
        {
            if (firstName != null && firstName.equalsIgnoreCase(curDriver.getFirstName()))
                if (lastName != null && lastName.equalsIgnoreCase(curDriver.getLastName()))
                {
                    matchingDriver = curDriver;
                    break;
                }
        }

        return matchingDriver;
    }

    /**
     * Linear scan that returns the first driver whose id equals the given string, or null when
     * none matches. The comparison is case-sensitive.
     */
    public static Driver findDriverForId(Context ctx, String id)
    {
        List<Driver> cachedDrivers = getCachedDrivers(ctx);
        Driver matchingDriver = null;

        for (Driver curDriver : cachedDrivers)
        {
            if (curDriver.getDriverId().equals(id))
            {
                matchingDriver = curDriver;
                break;
            }
        }

        return matchingDriver;
    }
}
