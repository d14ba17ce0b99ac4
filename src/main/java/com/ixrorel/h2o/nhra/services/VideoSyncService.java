/*
 * Downloads an RSS feed of videos and replaces the stored video rows with its items.
 * onHandleIntent fetches the text and, if any came back, passes it to processVideos. processVideos
 * parses it with XmlDom and turns each usable item into an insert. It puts a delete of the whole
 * videos URI in front of those inserts in one batch. Download and XML parse failures are
 * swallowed.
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
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.SAXException;

public class VideoSyncService extends IntentService {


	/**
	 * Returns the body with line endings removed, or null on FileNotFoundException such as a 404.
	 * Other IOExceptions reach onHandleIntent, which ignores them.
	 */
	private static String getStringFromUrl(String url, boolean forceSync) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
   
        if (forceSync) {
        	connection.addRequestProperty("Cache-Control", "max-age=0");
        }
       
        InputStream in = null;
        
        try {
			in = connection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return null;
    }
	
	public VideoSyncService() {
		super(null);
	}
	
	public VideoSyncService(String name) {
		super(name);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		
		try {
			String result = getStringFromUrl("https://feeds.example/videos/mobile.rss", false);
			// A null result skips processVideos, so a failed download leaves the stored rows
			// untouched.
			if (result != null) {
				processVideos(result);
			}
			
		} catch(IOException e) {
			
		} catch(SAXException e) {
			
		}
		
	}
	
	private void processVideos(String videos) throws SAXException {
		// A SAXException from parsing propagates to onHandleIntent before any operation is built.
		XmlDom xml = new XmlDom(videos);
		List<XmlDom> tags = xml.tags("item");

		SimpleDateFormat pubDateFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		Log.v(getClass().getSimpleName(), "-------- Downloading videos");
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		for (XmlDom tag : tags) {
			
			// A ParseException anywhere in this block skips just that item, because the insert is
			// added only after every value is read.
			try {
				// skip items without a playable link
				if (tag.tag("link").text().equals("NA") || tag.text("link").equals("N/A")) {
					continue;
				}
				String description = tag.tag("description").text();
				// Unescaping turns literal backslash sequences into characters: a description
				// ending in the text \r\n gets a real CR LF, which the next line strips, and only
				// at the very end.
				description = StringEscapeUtils.unescapeJava(description);
				description = description.replaceAll("\r\n$", ""); 
				ContentValues cv = new ContentValues();
				cv.put("title", tag.tag("title").text());
				cv.put("link", tag.tag("link").text());
				cv.put("description", description);
				// Example: pubDate "Tue, 3 Jun 2014 10:00:00 GMT" parses to epoch milliseconds,
				// with Locale.US so the English names parse on any device locale.
				cv.put("pubDate", pubDateFormatter.parse(tag.tag("pubDate").text()).getTime());
				// The thumbnail is taken from the url attribute of the media:thumbnail element.
				cv.put("thumbnail", tag.tag("media:thumbnail").attr("url"));
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.Videos.CONTENT_URI)
				  .withValues(cv).build());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		
		// When the feed has no usable items, the batch holds only the delete, which empties the
		// videos table.
		try {
			// The delete runs first in the batch, so if the batch throws, the old rows stay.
			operations.add(0, ContentProviderOperation.newDelete(NHRAContracts.Videos.CONTENT_URI).build());
			
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
