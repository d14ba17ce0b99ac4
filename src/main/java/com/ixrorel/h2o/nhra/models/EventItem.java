/*
 * Plain holder for one titled item within an event, with its start and end times. Event fills one
 * instance for each row of the event items query.
 */
package com.ixrorel.h2o.nhra.models;

import java.util.Date;

public class EventItem
{
    private String mItemTitle;
    private Date mItemStart, mItemEnd;

    public String getItemTitle() {
        return mItemTitle;
    }

    public void setItemTitle(String mItemTitle) {
        this.mItemTitle = mItemTitle;
    }

    public Date getItemStart() {
        return mItemStart;
    }

    public void setItemStart(Date mItemStart) {
        this.mItemStart = mItemStart;
    }

    public Date getItemEnd() {
        return mItemEnd;
    }

    public void setItemEnd(Date mItemEnd) {
        this.mItemEnd = mItemEnd;
    }


}
