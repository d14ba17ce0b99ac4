/*
 * Downloads the season schedule XML, turns each event and its items into content provider inserts,
 * and applies them as one batch. For each event whose start has passed, it then fetches the
 * qualifier and ladder feeds and applies their inserts as a second batch before rebuilding the
 * event cache. getStringFromUrl does every HTTP read, and processSchedule returns the started
 * codes that drive the per-event loop. processQualifiers, processLadders and processSide only
 * append to the shared operations list, and processLadders also writes one JSON file per event. A
 * checked exception from fetching, parsing or applying ends the run, keeping any batch already
 * applied.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Downloads the season schedule into events and eventItems and, for each event that has started,
 * its qualifiers into eventQualifiers and its ladder into eventLadders and ladders-<code>.json.
 */
public class EventSyncService extends IntentService {

	public EventSyncService() {
		// The name passed here only labels the worker thread the IntentService creates.
		super(null);
	}

	public EventSyncService(String name) {
		super(name);
	}

	/**
	 * Returns null when the feed is missing (404).
	 */
	private static String getStringFromUrl(String strUrl) throws IOException {
		InputStream in = null;
		String str = null;
		// Opening the connection sends nothing; the request happens in getInputStream, which
		// throws FileNotFoundException for a 404.
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();

		try {
			StringBuilder sb = new StringBuilder();
			in = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// readLine drops the line terminators, so the body comes back as one string with its
			// line breaks removed.
			for (String line = br.readLine(); line != null; line = br.readLine())
				sb.append(line);
			br.close();

			str = sb.toString();
		} catch (FileNotFoundException e) {
		} finally {
			// in is still null when getInputStream threw, which is how a 404 reaches here.
			if (in != null) {
				in.close();
			}
		}
		return str;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences prefs = getSharedPreferences("Configuration", MODE_PRIVATE);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		try {
			ArrayList<String> startedEvents = processSchedule(getStringFromUrl("http://feeds.example/feeds/schedule.xml"), operations);
			// The schedule is stored before the results are fetched, so a failed results fetch keeps it.
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			// Cleared so the second batch holds only result inserts and does not insert the
			// schedule rows again.
			operations.clear();
			for (String code : startedEvents) {
				// The base URL can be overridden in prefs; the event code is appended as the query
				// value.
				String qualifiers = getStringFromUrl(prefs.getString("results", "http://feeds.example/feeds/qualifiers.aspx?EventCode=") + code);
				if (qualifiers != null) {
					processQualifiers(code, qualifiers, operations);
				}
				String ladders = getStringFromUrl(prefs.getString("ladders", "http://feeds.example/feeds/ladders.aspx?EventCode=") + code);
				if (ladders != null) {
					processLadders(code, ladders, operations);
				}
			}
			// Qualifier and ladder rows for all started events go in together; the ladder JSON
			// files were already written during the loop.
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			// Reached only when both batches were applied.
			Event.rebuildCachedEvents(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		}
	}

	/**
	 * Dates are local times written "yyyy-MM-dd HH:mm". Returns the codes of the events that have
	 * started.
	 */
	ArrayList<String> processSchedule(String schedule, ArrayList<ContentProviderOperation> operations) throws SAXException, ParseException {
		XmlDom dom = new XmlDom(schedule);
		// Parses with the device's default time zone, so a "2014-02-06 10:00" start becomes that
		// local instant in epoch milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Taken once so every event is compared against the same instant.
		long now = new Date().getTime();
		ArrayList<String> startedEvents = new ArrayList<String>();

		Log.v(getClass().getSimpleName(), "-------- Downloading season schedule");
		for (XmlDom event : dom.tags("Event")) {
			String code = event.text("Code");
			// A malformed date throws ParseException, which aborts the whole sync before the first
			// batch is applied.
			long startDate = formatter.parse(event.text("StartDate")).getTime();
			ContentValues cv = new ContentValues();
			cv.put("code", code);
			cv.put("name", event.text("Name"));
			cv.put("image", event.text("Image"));
			cv.put("imageUrl", event.text("ImageUrl"));
			cv.put("startDate", startDate);
			cv.put("endDate", formatter.parse(event.text("EndDate")).getTime());
			cv.put("trackName", event.text("TrackName"));
			cv.put("zip", event.text("Zip"));
			cv.put("location", event.text("Location"));
			cv.put("ticketUrl", event.text("TicketUrl"));
			// The event row is queued ahead of its item rows, and the batch applies them in list
			// order.
			operations.add(ContentProviderOperation.newInsert(NHRAContracts.Events.CONTENT_URI).withValues(cv).build());

			for (XmlDom item : event.tags("Item")) {
				ContentValues icv = new ContentValues();
				icv.put("eventCode", code);
				icv.put("name", item.text("Name"));
				icv.put("startDate", formatter.parse(item.text("StartDate")).getTime());
				icv.put("endDate", formatter.parse(item.text("EndDate")).getTime());
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.EventItems.CONTENT_URI).withValues(icv).build());
			}

			// At or before now, so an event starting this very millisecond counts, and so does
			// every finished event of the season.
			if (startDate <= now) {
				startedEvents.add(code);
			}
		}
		return startedEvents;
	}

	void processQualifiers(String code, String qualifiers, ArrayList<ContentProviderOperation> operations) throws SAXException {
		XmlDom dom = new XmlDom(qualifiers);
		for (XmlDom category : dom.tags("Category")) {
			for (XmlDom qualifier : category.tags("Qualifier")) {
				ContentValues cv = new ContentValues();
				cv.put("eventCode", code);
				// QualifiersPagerAdapter asks for the category in upper case.
				cv.put("category", category.attr("Name").toUpperCase());
				cv.put("driverName", qualifier.text("Driver"));
				// ET is stored as a number here, e.g. "4.012" becomes 4.012, while processSide
				// keeps ladder times as text.
				cv.put("et", Double.parseDouble(qualifier.text("ET")));
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.EventQualifiers.CONTENT_URI).withValues(cv).build());
			}
		}
	}

	/**
	 * Writes {category: {round: [{"left": side, "right": side}, ...]}}, the shape Ladder reads.
	 */
	void processLadders(String code, String ladders, ArrayList<ContentProviderOperation> operations) throws SAXException, JSONException, IOException {
		XmlDom dom = new XmlDom(ladders);
		JSONObject json = new JSONObject();
		for (XmlDom category : dom.tags("Category")) {
			JSONObject rounds = new JSONObject();
			// A second Category with the same Name replaces the first one's rounds in the JSON,
			// though its rows are still queued.
			json.put(category.attr("Name"), rounds);
			for (XmlDom race : category.tags("Race")) {
				String round = race.attr("Round");
				// Races sharing a Round append to one array in feed order, e.g. two races with
				// Round "1" give {"1": [race1, race2]}.
				if (!rounds.has(round)) {
					rounds.put(round, new JSONArray());
				}
				JSONObject oneRace = new JSONObject();
				oneRace.put("left", processSide(code, category.attr("Name"), round, "left", race.tag("Left"), operations));
				oneRace.put("right", processSide(code, category.attr("Name"), round, "right", race.tag("Right"), operations));
				rounds.getJSONArray(round).put(oneRace);
			}
		}

		// MODE_PRIVATE replaces any earlier file for this event code on each sync; the write
		// happens before the results batch is applied.
		FileOutputStream out = openFileOutput(String.format("ladders-%s.json", code), MODE_PRIVATE);
		out.write(json.toString().getBytes());
		out.close();
	}

	/**
	 * Builds the side's JSON and queues an eventLadders row from the same fields, returning the
	 * JSON for the race object.
	 */
	JSONObject processSide(String code, String category, String round, String side, XmlDom dom, ArrayList<ContentProviderOperation> operations) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("driver", dom.text("Driver"));
		json.put("et", dom.text("ET"));
		json.put("rt", dom.text("RT"));
		json.put("mph", dom.text("MPH"));
		// parseBoolean gives true only for "true" in any case; anything else, including a missing
		// Win, gives false.
		json.put("win", Boolean.parseBoolean(dom.text("Win")));
		json.put("position", dom.text("Position"));

		ContentValues cv = new ContentValues();
		cv.put("eventCode", code);
		cv.put("category", category.toUpperCase());
		cv.put("round", round);
		cv.put("side", side);
		cv.put("driverName", dom.text("Driver"));
		cv.put("et", dom.text("ET"));
		cv.put("rt", dom.text("RT"));
		cv.put("mph", dom.text("MPH"));
		cv.put("position", dom.text("Position"));
		// The row stores win as 1 or 0, read back from the JSON so both agree.
		cv.put("win", json.getBoolean("win") ? 1 : 0);
		operations.add(ContentProviderOperation.newInsert(NHRAContracts.EventLadders.CONTENT_URI).withValues(cv).build());
		return json;
	}
}
