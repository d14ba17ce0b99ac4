/*
 * Fetches the tweet JSON array and inserts one social item row per tweet through the content
 * provider, tagged with the twitter type. onHandleIntent downloads the text and passes it to
 * processTweets. processTweets builds the inserts in the operations field, applies them as one
 * batch and clears the field again. A null download returns before any of this work is done.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.Html;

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
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterSyncService extends IntentService {

	/**
	 * Instance field kept across intents handled by the same service instance. processTweets clears
	 * it before adding the tweets of its run and after applying them.
	 */
	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

	/**
	 * Returns the response body with line endings removed, or null on FileNotFoundException such
	 * as a 404. Other IOExceptions reach the caller.
	 */
	private static String getStringFromUrl(String url, boolean forceSync) throws IOException {
		String content = null;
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
			content = sb.toString();
			
			
		} catch (FileNotFoundException e) {
			
		} catch (NoSuchElementException e) {
			
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return content;
    }
	
	public TwitterSyncService() {
		super(null);
	}
	
	public TwitterSyncService(String name) {
		super(name);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		
		try {
			// forceSync is false, so caches may answer this request.
			String result = getStringFromUrl("https://cdn.example/social/twitter.json", false);
			processTweets(result);
			// processTweets has cleared the list by the time it returns normally, so this batch is
			// empty.
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
		} catch(IOException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			
		} catch (RemoteException e) {
			
		} catch (IndexOutOfBoundsException e) {
			
		}	
	}

	public void processTweets(String result) {
		JSONArray statuses = null;

		try {
			statuses = new JSONArray(result);
		} catch (JSONException e) {
			// A malformed body leaves statuses null, which skips the loop and the batch below but
			// still clears the list.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A null download makes the JSONArray parse throw NullPointerException; returning here
			// skips both the clear and the batch.
			return;
		}
		
		// Locale.US lets English names parse on any device locale, for example "Wed Aug 27
		// 13:08:45 +0000 2008".
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		operations.clear();
		if (statuses != null) {
			for (int i = 0; i < statuses.length(); i++) {
				JSONObject status = statuses.optJSONObject(i);
				JSONObject user = status.optJSONObject("user");

				ContentValues cv = new ContentValues();

				cv.put("id", Long.toString(status.optLong("id")));
				cv.put("userDisplayName", user.optString("name"));
				cv.put("userHandle", user.optString("screen_name"));
				cv.put("text", Html.fromHtml(status.optString("text")).toString());
				cv.put("userPicture", user.optString("profile_image_url"));
				cv.put("link", String.format("http://twitter.com/%s/status/%s", user.optString("screen_name"), status.optString("id_str")));
				cv.put("type", "twitter");
				try {
					// A created_at that fails to parse drops only postedDate; the row is still
					// inserted.
					cv.put("postedDate", formatter.parse(status.optString("created_at")).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.SocialItems.CONTENT_URI)
				  .withValues(cv).build());
				
			}
			try {
				// The inserts of this run are applied in one batch against the provider authority.
				getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// Clearing after the batch keeps this service instance from applying these inserts
			// again, either in onHandleIntent or on its next intent.
			operations.clear();

		}
			
		
	}
	
}
