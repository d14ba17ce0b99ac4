/*
 * Downloads RSS feeds on the IntentService worker thread and queues an insert into the News
 * content URI for each usable item, tagging it with a type and feed name chosen from its source
 * URL. onHandleIntent runs two rounds: the news and notebook feeds first, then the blog and
 * sportsman feeds. Each round collects its inserts and applies them in one content resolver batch.
 * Blog feeds keep one item and other feeds up to twenty. Items with an empty description are
 * skipped in favour of later ones, and sportsman feed names come from a map rebuilt at the start
 * of each intent.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.Constants;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * An {@link IntentService} subclass that downloads the news, notebook, blog and
 * sportsman feeds on a separate handler thread.
 */
public class NewsSyncService extends IntentService {

    /**
     * Returns the whole body as one line-joined string, or null on 304 or on FileNotFoundException
     * (a 404 from getInputStream). Other I/O errors propagate to downloadNews, which skips that
     * URL.
     */
    private static String getStringFromUrl(String url, boolean forceSync) throws IOException {
        String response = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

        if (forceSync) {
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
        }

        try {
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

        } catch (FileNotFoundException e) {
            // a missing feed yields null, which the caller handles
        } finally {
            if (inputStream != null) {
                inputStream.close();
                // Only requests a collection after each download; the VM may ignore it.
                System.gc();
            }
        }
        return response;
    }
    /**
     * Fixed-size list views over the Constants arrays. Membership in blogUrls picks both the item
     * cap in downloadNews and the row type in newsResponse.
     */
    List<String> blogUrls;
    List<String> sportsmanUrls;
    /**
     * Keyed by exact URL string and filled by setupSportsmanMap.
     */
    HashMap<String, String> sportsmanDivNames = new HashMap<String, String>();

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public NewsSyncService() {
        super(null);
        blogUrls = Arrays.asList(Constants.BLOG_URLS);
        sportsmanUrls = Arrays.asList(Constants.SPORTSMAN_URLS);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public NewsSyncService(String name) {
        super(name);
        blogUrls = Arrays.asList(Constants.BLOG_URLS);
        sportsmanUrls = Arrays.asList(Constants.SPORTSMAN_URLS);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Rebuilt on every intent; put overwrites the same keys, so repeated runs do not grow the
        // map.
        setupSportsmanMap();

        ArrayList<String> urlsToDownload = new ArrayList<String>();
        urlsToDownload.add("http://www.feeds.example/feeds/story.aspx?standard=rss");
        urlsToDownload.add("http://www.feeds.example/feeds/blog_full.aspx?standard=rss&BlogId=27");

        // Two calls mean two separate batches: news and notebook rows are committed before the
        // blog and sportsman feeds are fetched.
        downloadNews(urlsToDownload);

        // Cleared only after the first batch has been applied, so the list can be reused for the
        // second round.
        urlsToDownload.clear();

        urlsToDownload.addAll(blogUrls);
        urlsToDownload.addAll(sportsmanUrls);

        downloadNews(urlsToDownload);
    }

    /**
     * A URL whose fetch or XML parse fails is logged and contributes no rows; the rest still go
     * into the batch, which is applied even when empty. Blog URLs get a cap of 1 and every other
     * URL a cap of 20.
     */
    void downloadNews(ArrayList<String> urlsToDownload) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (String url : urlsToDownload) {
            try {
                String response = null;

                response = getStringFromUrl(url, false);

                if (response != null) {
                    newsResponse(url, response, blogUrls.contains(url) ? 1 : 20, operations);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        // we apply all operations in one batch
        try {
            // The operations are applied under this provider authority; failures are logged and
            // the method returns normally.
            this.getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the service instance; it appends inserts to the caller's list and applies
     * nothing itself.
     */
    public synchronized void newsResponse(String url, String rootResponse, final int parseMax,
                                          ArrayList<ContentProviderOperation> operations) throws SAXException {
        if (rootResponse == null) {
            return;
        }

        XmlDom feedXml = new XmlDom(rootResponse);
        List<XmlDom> newsItems = feedXml.tag("channel").tags("item");

        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z", Locale.US);
        Log.v(getClass().getSimpleName(), "-------- Downloading news/notebook/blog from url: " + url);

        // max is min(item count, parseMax); for example, 30 items with parseMax 20 gives 20.
        int max = newsItems.size() < parseMax ? newsItems.size() : parseMax;

        for (int i = 0; i < max; i++) {
            XmlDom dom = newsItems.get(i);

            ContentValues cv = new ContentValues();
            cv.put("title", dom.tag("title").text());

            String desc = dom.text("description") == null ? null : dom.text("description").trim();

            String thumbUrl = dom.text("storyImage");
            // Paths starting with /UserFiles/ get the feed host prefixed; absolute URLs and any
            // other values pass through unchanged.
            if (thumbUrl != null && thumbUrl.matches("^/UserFiles/.*$")) {
                thumbUrl = "http://feeds.example" + thumbUrl;
            }

            // if the desciption is empty, we skip this post and parse one more instead
            if (desc == null || desc.length() == 0) {
                // Example: parseMax 1 and a first item with an empty description raise max from 1
                // to 2, so item 1 is parsed instead. max never exceeds the item count, so get(i)
                // stays in range.
                if (max < newsItems.size()) {
                    max++;
                }
                continue;
            }

            String creator = dom.text("dc:creator");
            // Items with no dc:creator are credited to "Newsroom".
            if (creator == null) {

                creator = "Newsroom";
            }

            cv.put("description", desc);
            cv.put("thumbnail", thumbUrl);
            cv.put("creator", creator);
            cv.put("link", dom.tag("link").text());
            // driverId is null when the item has no memberID.
            cv.put("driverId", dom.text("memberID"));

            // The type is picked by exact URL match. Any URL that is neither a fixed feed nor a
            // blog URL counts as sportsman, and its feed name is null if the map has no entry for
            // it.
            if (url.equals("http://www.feeds.example/feeds/story.aspx?standard=rss")) {
                cv.put("type", "news");
                cv.put("feedName", "News");
            }
            else if (url.equals("http://www.feeds.example/feeds/blog_full.aspx?standard=rss&BlogId=27")) {
                cv.put("type", "notebook");
                cv.put("feedName", "Notebook");
            }
            else if (blogUrls.contains(url)) {
                cv.put("type", "blogs");
                cv.put("feedName", "Blogs");
            }
            else {
                cv.put("type", "sportsman");
                cv.put("feedName", getSportsmanNameForUrl(url));
            }

            try {
                // Parses an RFC 822 style date in US locale, where kk is hour 1 to 24, and stores
                // epoch milliseconds. A parse failure or a missing element leaves the row without
                // a pubDate.
                cv.put("pubDate", format.parse(dom.tag("pubDate").text()).getTime());
            } catch (ParseException e) {
            } catch (NullPointerException e) {
                // dom.tag("pubDate") may return null
            }

            // The insert is only queued here; downloadNews applies it.
            operations.add(ContentProviderOperation.newInsert(NHRAContracts.News.CONTENT_URI).withValues(cv).build());
        }
    }

    /**
     * Labels URLs by array position, so Constants.SPORTSMAN_URLS must hold at least eight entries
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    void setupSportsmanMap() {
        String[] sportsmanUrls = Constants.SPORTSMAN_URLS;
        sportsmanDivNames.put(sportsmanUrls[0], "Lucas Oil Drag Racing Series");
        sportsmanDivNames.put(sportsmanUrls[1], "Northeast Division");
        sportsmanDivNames.put(sportsmanUrls[2], "Southeast Division");
        sportsmanDivNames.put(sportsmanUrls[3], "North Central Division");
        sportsmanDivNames.put(sportsmanUrls[4], "South Central Division");
        sportsmanDivNames.put(sportsmanUrls[5], "West Central Division");
        sportsmanDivNames.put(sportsmanUrls[6], "Northwest Division");
        sportsmanDivNames.put(sportsmanUrls[7], "Pacific Division");
    }

    /**
     * Returns null for any URL that setupSportsmanMap did not register.
     */
    public String getSportsmanNameForUrl(String url) {
        return sportsmanDivNames.get(url);
    }
}
