/*
 * Downloads two social feeds as JSON, a tweet array and an Instagram post array, and turns each
 * element into an insert of one social item row through the content provider. onHandleIntent
 * fetches each feed with getStringFromUrl and passes the text to processTweets and then to
 * processInstagram. Each of those fills the shared operations list and applies it as its own
 * batch. A null download makes the parse throw into its NullPointerException catch, so that feed
 * adds no rows. Rows of both feeds go to the same content URI and are told apart by the type
 * column.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;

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

public class SocialSyncService extends IntentService {

	/**
	 * Shared by both feeds. Each process method clears it before adding its own inserts and
	 * processInstagram clears it after applying them, so no insert is sent twice.
	 */
	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

	/**
	 * Reads the whole response body line by line into one string. readLine drops line endings, so
	 * lines are joined with nothing between them. Returns null on FileNotFoundException, which
	 * HttpURLConnection throws for responses such as 404; other IOExceptions reach the caller.
	 */
	private static String getStringFromUrl(String url, boolean forceSync) throws IOException {
		String content = null;
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
   
        // With forceSync the request asks caches for a fresh copy; every call in this class passes
        // false.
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
			// Closing the raw stream in finally also covers the catch paths, where br.close was
			// never reached.
			if (in != null) {
				in.close();
			}
		}

		return content;
    }
	
	public SocialSyncService() {
		super(null);
	}
	
	public SocialSyncService(String name) {
		super(name);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Runs on the IntentService worker thread and ignores the intent contents. Both downloads
		// sit in one try, so an IOException on the tweet download skips the Instagram download as
		// well.
		try {
			String result = getStringFromUrl("https://cdn.example/social/twitter.json", false);
			processTweets(result);
			String instResult = getStringFromUrl("https://cdn.example/social/instagram.json", false);
			processInstagram(instResult);
			// In the normal flow processInstagram has already cleared the list, so this batch
			// carries no operations.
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
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no content was downloaded
			e.printStackTrace();
		}
		
		// Locale.US lets English day and month names parse on any device locale; for example, "Wed
		// Aug 27 13:08:45 +0000 2008" gives the epoch milliseconds of that UTC instant.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		operations.clear();
		if (statuses != null) {
			for (int i = 0; i < statuses.length(); i++) {
				JSONObject status = statuses.optJSONObject(i);
				JSONObject user = status.optJSONObject("user");

				ContentValues cv = new ContentValues();

				// The numeric id is stored as text, while the link below is built from id_str.
				cv.put("id", Long.toString(status.optLong("id")));
				cv.put("userDisplayName", user.optString("name"));
				cv.put("userHandle", user.optString("screen_name"));
				// Html.fromHtml decodes entities in the tweet text, so "&amp;" is stored as "&".
				cv.put("text", Html.fromHtml(status.optString("text")).toString());
				cv.put("userPicture", user.optString("profile_image_url"));
				cv.put("link", String.format("http://twitter.com/%s/status/%s", user.optString("screen_name"), status.optString("id_str")));
				cv.put("type", "twitter");
				try {
					// If created_at fails to parse, the row is still inserted, just without
					// postedDate.
					cv.put("postedDate", formatter.parse(status.optString("created_at")).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.SocialItems.CONTENT_URI)
				  .withValues(cv).build());
				
			}
			// Tweets are applied here in their own batch, before processInstagram clears the list.
			try {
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
	
	public void processInstagram(String result){
		JSONArray data = null;

		try {
			data = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no content was downloaded
			e.printStackTrace();
		}
		
		Log.v(getClass().getSimpleName(), "-------- Downloading instagram");
		// Clearing here drops the tweet inserts that processTweets already applied, so they are
		// not applied again. Because it runs before the null check, the list is also left empty
		// when no Instagram data arrived.
		operations.clear();

		if (data == null) {
			return;
		}
		
		for (int i = 0; i < data.length(); i++) {
			JSONObject post = data.optJSONObject(i);
			JSONObject user = post.optJSONObject("user");
			JSONObject caption = post.optJSONObject("caption");
			JSONObject likes = post.optJSONObject("likes");
			JSONObject comments = post.optJSONObject("comments");
			JSONObject images = post.optJSONObject("images").optJSONObject("standard_resolution");
			ContentValues cv = new ContentValues();

			cv.put("id", post.optString("id"));
			cv.put("userDisplayName", user.optString("full_name"));
			cv.put("userHandle",  user.optString("username"));
			cv.put("userPicture", user.optString("profile_picture"));
			// A post without a caption object is stored with empty text.
			cv.put("text", caption == null ? "" : caption.optString("text"));
			cv.put("likes", likes.optInt("count"));
			cv.put("comments", comments.optInt("count"));
			// created_time is in seconds
			cv.put("postedDate", Long.parseLong(post.optString("created_time")) * 1000L);
			cv.put("pictureUrl", images.optString("url"));
			cv.put("link", post.optString("link"));
			cv.put("type", "instagram");
			StringBuilder sb = new StringBuilder();

			JSONArray likedBy = likes.optJSONArray("data");
			
			// Joins the likers' usernames with ", " and no trailing separator: ["a","b","c"] gives
			// "a, b, c", and an empty array gives "".
			for (int j = 0; j < likedBy.length(); j ++) {
				JSONObject likedUser = likedBy.optJSONObject(j);
				sb.append(likedUser.optString("username"));
				if (j != likedBy.length() - 1) {
					sb.append(", ");
				}
			}

			cv.put("likedBy", sb.toString());

			operations.add(ContentProviderOperation.newInsert(NHRAContracts.SocialItems.CONTENT_URI)
			.withValues(cv).build());
			
		}

		try {
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		operations.clear();
	}
}
