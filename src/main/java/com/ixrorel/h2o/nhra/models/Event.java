/*
 * Models a race event with its timed items and keeps a static cache of all events from the events
 * content provider, ordered by start date. getCachedEvents fills the cache lazily and runs one
 * extra query per event to load that event's items. rebuildCachedEvents redoes the same load
 * unconditionally, while invalidateCache only clears the cache so that the next read reloads it.
 * getNextEvent, getMostRecentEvent, isEventHappeningNow and getEventWithCode all read through
 * getCachedEvents, so they trigger the first load themselves. The instance methods
 * reloadEventItems, hasQualifiers and hasLadders query related tables by the event's code.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Event implements Comparable<Event>, Serializable {
    private static final long serialVersionUID = 1538310621994636015L;

    /**
     * Null and empty both count as not loaded: getCachedEvents reloads in either case, so an empty
     * provider is queried again on every call.
     */
    private static ArrayList<Event> sCachedEvents;

    private String mEventName;
    private String mEventImage;
    private String mEventCode;
    private String mEventLocation;
    private String mEventZip;
    private String mTrackName;
    private String mTicketURL;

    private Date mEventStartDate;
    private Date mEventEndDate;
    /**
     * Replaced, never appended to, by setEventItems; getEventItems returns this list directly.
     */
    private ArrayList<EventItem> mEventItems;


    public Event()
    {

    }

    public Event(String eventName, String eventImage, String eventCode, String eventLocation, String eventZip, String trackName, Date eventStartDate, Date eventEndDate) {
        mEventName = eventName;
        mEventImage = eventImage;
        mEventCode = eventCode;
        mEventLocation = eventLocation;
        mEventZip = eventZip;
        mTrackName = trackName;
        mEventStartDate = eventStartDate;
        mEventEndDate = eventEndDate;
    }

    public String getEventLocation() {
        return mEventLocation;
    }

    public void setEventLocation(String eventLocation) {
        mEventLocation = eventLocation;
    }

    public String getEventZip() {
        return mEventZip;
    }

    public void setEventZip(String eventZip) {
        mEventZip = eventZip;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public void setTrackName(String trackName) {
        mTrackName = trackName;
    }

    public Date getEventStartDate() {
        return mEventStartDate;
    }

    public void setEventStartDate(Date eventStartDate) {
        mEventStartDate = eventStartDate;
    }

    public Date getEventEndDate() {
        return mEventEndDate;
    }

    public void setEventEndDate(Date eventEndDate) {
        mEventEndDate = eventEndDate;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventImage(String eventImage) {
        mEventImage = eventImage;
    }

    public String getEventImage() {
        return mEventImage;
    }

    public void setEventCode(String eventCode) {
        mEventCode = eventCode;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public ArrayList<EventItem> getEventItems() {
        return mEventItems;
    }

    /**
     * Stores a copy, so the caller can reuse or change its list afterwards without affecting the
     * event.
     */
    public void setEventItems(ArrayList<EventItem> newItems) {
        mEventItems = new ArrayList<EventItem>(newItems);
    }

    public String getTicketURL() {
        return mTicketURL;
    }

    public void setTicketURL(String ticketURL) {
        this.mTicketURL = ticketURL;
    }

    public static ArrayList<Event> getCachedEvents(final Context ctx) {
        if (sCachedEvents == null || sCachedEvents.size() == 0) {
            sCachedEvents = new ArrayList<Event>();

            Cursor c, items;
            Event e;
            EventItem i;
            // The loop reads columns by index: 0 code, 1 name, 3 and 4 start and end as epoch
            // milliseconds, 5 track, 6 zip, 7 location, 8 imageUrl, 9 ticketUrl.
            final String[] projection = new String[]{
                    "code",
                    "name",
                    "image",
                    "startDate",
                    "endDate",
                    "trackName",
                    "zip",
                    "location",
                    "imageUrl",
                    "ticketUrl"};


            // Sorted by ascending start date. getMostRecentEvent relies on this order when it
            // steps back one index from the next event.
            c = ctx.getContentResolver().query(NHRAContracts.Events.CONTENT_URI, projection, null, null, "startDate asc");
            while (c != null && c.moveToNext()) {
                e = new Event();

                e.setEventCode(c.getString(0));
                e.setEventName(c.getString(1));
                e.setEventImage(c.getString(8));
                e.setEventStartDate(new Date(c.getLong(3)));
                e.setEventEndDate(new Date(c.getLong(4)));
                e.setTrackName(c.getString(5));
                e.setEventZip(c.getString(6));
                e.setEventLocation(c.getString(7));
                e.setEventImage(c.getString(8));
                e.setTicketURL(c.getString(9));

                final String[] itemProjection = new String[]{
                        "name",
                        "startDate",
                        "endDate"};

                // One items query per event row, filtered on that event's code and sorted by start
                // date. Each items cursor is closed before the next event is read.
                items = ctx.getContentResolver().query(NHRAContracts.EventItems.CONTENT_URI, itemProjection, "eventCode = ?", new String[]{e.getEventCode()}, "startDate asc");

                ArrayList<EventItem> eventItems = new ArrayList<EventItem>(items.getCount());
                while (items.moveToNext()) {
                    i = new EventItem();

                    i.setItemTitle(items.getString(0));
                    i.setItemStart(new Date(items.getLong(1)));
                    i.setItemEnd(new Date(items.getLong(2)));

                    eventItems.add(i);
                }
                items.close();

                e.setEventItems(eventItems);
                sCachedEvents.add(e);
            }
            if (c != null)
                c.close();
        }

        return sCachedEvents;
    }

    /**
     * Reloads from the provider whatever state the cache is in. The events are built into a local
     * list, and the static field is assigned only after every row has been read.
     */
    public static void rebuildCachedEvents(final Context ctx)
    {
        final String[] projection = new String[]{
                "code",
                "name",
                "image",
                "startDate",
                "endDate",
                "trackName",
                "zip",
                "location",
                "imageUrl",
                "ticketUrl"};
        ArrayList<Event> events = new ArrayList<Event>();

        Cursor c, items;
        Event e;
        EventItem i;
        c = ctx.getContentResolver().query(NHRAContracts.Events.CONTENT_URI, projection, null, null, "startDate asc");
        while (c != null && c.moveToNext()) {
            e = new Event();

            e.setEventCode(c.getString(0));
            e.setEventName(c.getString(1));
            e.setEventImage(c.getString(8));
            e.setEventStartDate(new Date(c.getLong(3)));
            e.setEventEndDate(new Date(c.getLong(4)));
            e.setTrackName(c.getString(5));
            e.setEventZip(c.getString(6));
            e.setEventLocation(c.getString(7));
            e.setEventImage(c.getString(8));
            e.setTicketURL(c.getString(9));

            final String[] itemProjection = new String[]{
                    "name",
                    "startDate",
                    "endDate"};

            items = ctx.getContentResolver().query(NHRAContracts.EventItems.CONTENT_URI, itemProjection, "eventCode = ?", new String[]{e.getEventCode()}, "startDate asc");

            ArrayList<EventItem> eventItems = new ArrayList<EventItem>(items.getCount());
            while (items.moveToNext()) {
                i = new EventItem();

                i.setItemTitle(items.getString(0));
                i.setItemStart(new Date(items.getLong(1)));
                i.setItemEnd(new Date(items.getLong(2)));

                eventItems.add(i);
            }
            items.close();

            e.setEventItems(eventItems);

            events.add(e);
        }
        sCachedEvents = new ArrayList<Event>(events);

        if (c != null)
            c.close();
    }

    /**
     * Returns the event just before the next one in the sorted cache. For events ordered A, B, C
     * with B as the next event, indexOf gives 1, idx is 0 and A is returned. If the next event is
     * A (idx -1), or null because the cache is empty (indexOf -1, idx -2), the next event itself
     * is returned.
     */
    public static Event getMostRecentEvent(Context ctx)
    {
        int idx = getCachedEvents(ctx).indexOf(getNextEvent(ctx)) - 1;
        return (idx >= 0) ? getCachedEvents(ctx).get(idx) : getNextEvent(ctx);
    }

    public static Event getNextEvent(Context ctx) {
        // Iterates over a copy of the cached list rather than the shared list.
        ArrayList<Event> events = new ArrayList<Event>(Event.getCachedEvents(ctx));
        Event closestEvent = null;
        Date now = new Date();

        for (Event e : events) {
            Date eventStartDate = e.getEventStartDate();
            Date eventEndDate = e.getEventEndDate();

            // Always skip over events that are completely in the past
            if (now.getTime() > eventEndDate.getTime())
                continue;

            if (closestEvent == null) // first event to compare against
            {
                closestEvent = e;
            } else if (now.getTime() > eventStartDate.getTime() && now.getTime() < eventEndDate.getTime()) {
                // If we are in the middle of this event, keep it around, and use it, no matter what!
                closestEvent = e;
                break;
            } else {
                // A negative delta means that event has already started. For example, with now =
                // 100, a candidate starting at 90 and this event starting at 120, the deltas are
                // -10 and 20; -10 > 20 is false, so the candidate is kept.
                long closestEventDelta = closestEvent.getEventStartDate().getTime() - now.getTime();
                long currentEventDelta = eventStartDate.getTime() - now.getTime();

                // Get the difference between the current event and this event - then
                // choose whichever one is closest to zero. This best fits the definition
                // for the "closest event"
                if (closestEventDelta > currentEventDelta)
                    closestEvent = e;
            }
        }

        //if no next event was found i.e all events are in the past, then just use the last event as the next event
        if(closestEvent==null && !getCachedEvents(ctx).isEmpty())
            closestEvent = getCachedEvents(ctx).get(getCachedEvents(ctx).size()-1);

        return closestEvent;
    }

    /**
     * True when the current time falls strictly between midnight of some event's start day and
     * that event's exact end time. It is also true when the "forceLiveTiming" flag in the
     * "Configuration" preferences is set.
     */
    public static boolean isEventHappeningNow(Context ctx) {
        ArrayList<Event> events = Event.getCachedEvents(ctx);
        boolean isHappening = false;

        for (Event e : events) {
            Date eventStartDate = e.getEventStartDate();
            Date eventEndDate = e.getEventEndDate();

            Calendar startCal = GregorianCalendar.getInstance();
            startCal.setTime(eventStartDate);
            // The start is moved back to midnight so the whole first day counts. For a start at
            // 14:00 and now at 09:00 on the same day, startCal becomes 00:00:00, and the event
            // counts as happening if now is before its end.
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);

            Calendar endCal = GregorianCalendar.getInstance();
            endCal.setTime(eventEndDate);

            Calendar nowCal = GregorianCalendar.getInstance();

            if (nowCal.after(startCal) && nowCal.before(endCal)) {
                isHappening = true;
                break;
            }
        }

        // The preference can only turn a false result true; it never clears a match found above.
        isHappening = isHappening || ctx.getSharedPreferences("Configuration", Context.MODE_PRIVATE).getBoolean("forceLiveTiming", false);

        return isHappening;
    }

    /**
     * Linear search of the cache by exact, case-sensitive code, returning null when no event
     * matches.
     */
    public static Event getEventWithCode(Context ctx, String eventCode)
    {
        ArrayList<Event> events = Event.getCachedEvents(ctx);
        Event chosenEvent = null;

        for (Event e : events)
        {
            if(e.getEventCode().equals(eventCode))
            {
                chosenEvent = e;
                break;
            }
        }

        return chosenEvent;
    }

    /**
     * Re-queries only this event's items and replaces its list through the copying setter. Other
     * events are left untouched.
     */
    public void reloadEventItems(Context ctx)
    {
        Cursor items;
        EventItem i;
        final String[] itemProjection = new String[]{
                "name",
                "startDate",
                "endDate"};

        items = ctx.getContentResolver().query(NHRAContracts.EventItems.CONTENT_URI, itemProjection, "eventCode = ?", new String[]{this.getEventCode()}, "startDate asc");

        ArrayList<EventItem> eventItems = new ArrayList<EventItem>(items.getCount());
        while (items.moveToNext()) {
            i = new EventItem();

            i.setItemTitle(items.getString(0));
            i.setItemStart(new Date(items.getLong(1)));
            i.setItemEnd(new Date(items.getLong(2)));

            eventItems.add(i);
        }
        items.close();
        this.setEventItems(eventItems);
    }

    /**
     * True only when at least one qualifier row exists for this event's code and the event has
     * already started. An event starting in the future reports false even when rows exist.
     */
    public boolean hasQualifiers(Context ctx)
    {
        Cursor c = ctx.getContentResolver().query(NHRAContracts.EventQualifiers.CONTENT_URI, new String[]{"_id"}, "eventCode = ?", new String[]{this.getEventCode()}, null);
        boolean result = c.moveToFirst();
        c.close();

        return result && (this.getEventStartDate().before(new Date()));
    }

    /**
     * Same rule as hasQualifiers, applied to ladder rows: at least one row must exist and the
     * start date must be in the past.
     */
    public boolean hasLadders(Context ctx)
    {
        Cursor c = ctx.getContentResolver().query(NHRAContracts.EventLadders.CONTENT_URI, new String[]{"_id"}, "eventCode = ?", new String[]{this.getEventCode()}, null);
        boolean result = c.moveToFirst();
        c.close();

        return result && (this.getEventStartDate().before(new Date()));
    }

    /**
     * Only clears the reference. The next call to any method that reads the cache reloads it from
     * the provider.
     */
    public static void invalidateCache() {
        sCachedEvents = null;
    }

    /**
     * Orders events by start date, the same order as the provider query, so equal start dates
     * compare as 0.
     */
    @Override
    public int compareTo(Event another) {
        return mEventStartDate.compareTo(another.getEventStartDate());
    }
}
