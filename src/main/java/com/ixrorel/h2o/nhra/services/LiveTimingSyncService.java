/*
 * Fetches the live timing XML feed on the IntentService worker thread and turns each TimeSlip
 * element into a Matchup holding a RaceStat for each lane. It pads the list to at least five
 * entries, sorts it by timestamp and hands it to notifyListeners. notifyListeners caches the list
 * through Util, asks the pager adapter singleton to refresh and calls each registered listener.
 * The static previousDate is shared across requests, so a later fetch can get a 304 reply, and in
 * that case nothing is parsed or delivered.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.androidquery.util.XmlDom;
import com.ixrorel.h2o.nhra.adapters.LiveTimingPagerAdapter;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.models.RaceStat;
import com.ixrorel.h2o.nhra.util.Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

public class LiveTimingSyncService extends IntentService {
    /**
     * Static, so every service instance and the static notifyListeners share one list; addListener
     * keeps duplicates out of it.
     */
    private static ArrayList<LiveTimingUpdatedListener> sListeners = new ArrayList<LiveTimingUpdatedListener>();

    /**
     * Joins the body's lines with no separators, because readLine drops line terminators, so the
     * XML arrives as a single line. forceSync asks caches to revalidate; otherwise a stored
     * Last-Modified value is sent back as If-Modified-Since. It returns null on 304 or on
     * FileNotFoundException, which getInputStream throws for a 404, and lets other I/O errors
     * propagate.
     */
    private static String getStringFromUrl(String url, boolean forceSync) throws IOException {
        String response = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

        if (forceSync) {
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
        } else if (previousDate != null) {
            urlConnection.addRequestProperty("If-Modified-Since", previousDate);
        }

        try {
            // Returning before the read leaves previousDate unchanged, so the next request sends
            // the same date again.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return response;
            }

            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuilder builder = new StringBuilder();
            while ((inputLine = reader.readLine()) != null)
                builder.append(inputLine);
            reader.close();
            response = builder.toString();
            // Recorded only once the whole body is read.
            previousDate = urlConnection.getHeaderField("Last-Modified");

        } catch (FileNotFoundException e) {
            // a missing feed yields null, which the caller handles
        } finally {
            // On the normal path reader.close() has already closed the stream; this close covers
            // an exception thrown part-way through the read.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return response;
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public LiveTimingSyncService() {
        // Android creates services through this public no-argument constructor; the worker thread
        // name passed up is null.
        super(null);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public LiveTimingSyncService(String name) {
        super(name);
    }

    /**
     * Last-Modified value from the most recent full download. It is null until a body has been
     * read, or when the server sends no such header. Being static, it persists across service
     * instances in the process.
     */
    static String previousDate;
    /**
     * Reset to false whenever a listener is added.
     */
    static boolean stopped = false;

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            String response = null;
            // The URL comes from the "liveTiming" key of the private "Configuration" preferences,
            // with a built-in default when the key is absent; forceSync is false so the
            // conditional request applies.
            response = getStringFromUrl(getApplicationContext().getSharedPreferences("Configuration",
                    Context.MODE_PRIVATE).getString("liveTiming", "https://timing.example/live.xml"), false);

            // A null response means either 304 or a missing feed; both paths return without
            // notifying anyone.
            if (response != null) {
                processLiveTiming(response);
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException or SAXException; notifyListeners ignores null, so a
        // failure leaves the cache and the listeners untouched.
        notifyListeners(null);
    }

    /**
     * Example: two slips timed T1 < T2 give five matchups ordered as three epoch-0 stubs, then T1,
     * then T2. A feed with seven slips keeps all seven and adds no stubs.
     */
    void processLiveTiming(String rootResponse) throws SAXException {
        XmlDom liveTimingXml = new XmlDom(rootResponse);
        // A capacity of 5 only matches the padding target; more slips simply grow the list.
        ArrayList<Matchup> matchups = new ArrayList<Matchup>(5);

        List<XmlDom> matchupXml = liveTimingXml.tags("TimeSlip");
        for (XmlDom matchupDom : matchupXml) {
            XmlDom leftDriverDom = matchupDom.tag("Left");
            RaceStat leftDriver = getRaceStat(leftDriverDom);
            XmlDom rightDriverDom = matchupDom.tag("Right");
            RaceStat rightDriver = getRaceStat(rightDriverDom);

            Matchup matchup = new Matchup();
            matchup.setLeftDriver(leftDriver);
            matchup.setRightDriver(rightDriver);

            // Category and Rnd text is stored as given, and is null when the element is absent.
            matchup.setCategory(matchupDom.text("Category"));
            matchup.setRound(matchupDom.text("Rnd"));

            // TimeStamp is a 14-digit year-to-second value. If it is missing or fails to parse, the
            // matchup is dated at epoch 0, like the stubs below.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The preset means every matchup has a non-null timestamp, which the comparator below
            // dereferences.
            matchup.setTimestamp(new Date(0));
            try {
                if (matchupDom.text("TimeStamp") != null) {
                    matchup.setTimestamp(format.parse(matchupDom.text("TimeStamp")));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            matchups.add(matchup);
        }

        // we need to stub out extra matchup objects if there are less than 5 so the list of 5 doesn't have
        // to move things around, this keeps the top N races at the top n matchups
        if (matchups.size() < 5) {
            // Example: with 2 parsed matchups, missing starts at 3, so three stubs are added and
            // the list reaches 5.
            for (int missing = 5 - matchups.size(); missing > 0; missing--) {
                Matchup m = new Matchup();
                // Stubs get only a timestamp, which is all the comparator needs to order them.
                m.setTimestamp(new Date(0));
                matchups.add(m);
            }
        }

        // Ascending order puts stubs and undated slips first and the newest slip last;
        // Collections.sort is stable, so equal timestamps keep feed order.
        Collections.sort(matchups, new Comparator<Matchup>() {
            @Override
            public int compare(Matchup matchup, Matchup matchup2) {
                return matchup.getTimestamp().compareTo(matchup2.getTimestamp());
            }
        });

        // The list has at least five entries by now, so the size check in notifyListeners always
        // passes on this path.
        notifyListeners(matchups);
    }

    /**
     * Each numeric field is parsed on its own; a blank or unparseable value leaves only that field
     * unset, and so does a missing element.
     */
    RaceStat getRaceStat(XmlDom driverDom) {
        RaceStat driverStat = new RaceStat();
        // Name text is copied as-is and may be null.
        driverStat.setDriver(driverDom.text("Name"));

        try {
            // Each field is checked for null and empty text before parsing. For example, "4.012"
            // becomes 4.012, while "n/a" throws NumberFormatException and leaves the dial-in
            // unset.
            if (driverDom.text("DialIn") != null &&
                    !driverDom.text("DialIn").equals("")) {
                driverStat.setDialIn(Double.parseDouble(driverDom.text("DialIn")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (driverDom.text("RT") != null && !driverDom.text("RT").equals("")) {
                driverStat.setReactionTime(Double.parseDouble(driverDom.text("RT")));
            }
        } catch (NumberFormatException e) {

        }

        try {
            if (driverDom.text("ft60") != null && !driverDom.text("ft60").equals("")) {
                driverStat.setft60(Double.parseDouble(driverDom.text("ft60")));
            }
        } catch (NumberFormatException e) {

        }

        try {
            if (driverDom.text("ft330") != null && !driverDom.text("ft330").equals("")) {
                driverStat.setft330(Double.parseDouble(driverDom.text("ft330")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (driverDom.text("ft660") != null && !driverDom.text("ft660").equals("")) {
                driverStat.setft660(Double.parseDouble(driverDom.text("ft660")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (driverDom.text("mph660") != null && !driverDom.text("mph660").equals("")) {
                driverStat.setSpeed660(Double.parseDouble(driverDom.text("mph660")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (driverDom.text("ft1000") != null && !driverDom.text("ft1000").equals("")) {
                driverStat.setft1000(Double.parseDouble(driverDom.text("ft1000")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (driverDom.text("mph1000") != null && !driverDom.text("mph1000").equals("")) {
                driverStat.setSpeed1000(Double.parseDouble(driverDom.text("mph1000")));
            }
        } catch (NumberFormatException e) {

        }

        try {
            if (driverDom.text("ft1320") != null && !driverDom.text("ft1320").equals("")) {
                driverStat.setft1320(Double.parseDouble(driverDom.text("ft1320")));
            }
        } catch (NumberFormatException e) {

        }

        try {
            if (driverDom.text("mph1320") != null && !driverDom.text("mph1320").equals("")) {
                driverStat.setSpeed1320(Double.parseDouble(driverDom.text("mph1320")));
            }
        } catch (NumberFormatException e) {

        }

        try {
            if (driverDom.text("MOV") != null &&
                    !driverDom.text("MOV").equals("")) {
                driverStat.setMOV(Double.parseDouble(driverDom.text("MOV")));
            }
        } catch (NumberFormatException e) {

        }

        // Any non-empty Win text, whatever it says, marks the driver as the winner; otherwise the
        // flag keeps RaceStat's default.
        if (driverDom.text("Win") != null && !driverDom.text("Win").equals("")) {
            driverStat.setWin(true);
        }

        return driverStat;
    }

    /**
     * Null and empty lists are ignored, so a failed fetch caches and announces nothing. The cache
     * is written before the adapter refresh and the listener calls, so code reading Util's cache
     * during those callbacks sees the new list. Only multipleTimingUpdated is called here.
     */
    public static void notifyListeners(ArrayList<Matchup> matchups) {
        if (matchups != null && matchups.size() != 0) {
            Util.setCachedMatchups(matchups);
            if (LiveTimingPagerAdapter.getInstance() != null) {
                LiveTimingPagerAdapter.getInstance().notifyDataChanged();
            }
            for (LiveTimingUpdatedListener listener : sListeners) {
                listener.multipleTimingUpdated(matchups);
            }
        }
    }

    /**
     * contains compares with equals, so adding the same listener twice keeps a single entry.
     */
    public static void addListener(LiveTimingUpdatedListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
        stopped = false;
    }

    /**
     * Removes the first equal entry; removing a listener that was never added does nothing.
     */
    public static void removeListener(LiveTimingUpdatedListener listener) {
        sListeners.remove(listener);
    }

    /**
     * multipleTimingUpdated receives the full sorted list of five or more matchups built by
     * processLiveTiming.
     */
    public interface LiveTimingUpdatedListener {
        public void multipleTimingUpdated(ArrayList<Matchup> matchups);
        public void timingUpdated(Matchup matchup);
    }
}
