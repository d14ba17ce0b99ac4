/*
 * Stores the app's cached data in one SQLite database whose schema is built in a static block:
 * each table() call records a CREATE statement under its table name, in call order, and the table
 * list and URI codes are derived from that map. Queries, updates and deletes share the same
 * URI-to-table and _id narrowing helpers. Each write notifies observers of its URI, while
 * applyBatch runs the whole batch in one transaction and notifies each touched URI once after it
 * ends. A database version change drops and recreates every table, discarding the cached rows.
 */
package com.ixrorel.h2o.nhra.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixrorel.h2o.nhra.providers.NHRAContracts.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * One table per class of NHRAContracts, reached at content://<authority>/<table>[/<_id>]. The
 * services insert the same items on every run, so each table's natural key replaces the old row.
 */
public class NHRAProvider extends ContentProvider {

	/**
	 * Table name to CREATE statement; the linked map keeps insertion order, which fixes the order
	 * of TABLES and so every URI code.
	 */
	private static final LinkedHashMap<String, String> sCreates = new LinkedHashMap<String, String>();
	private static final String[] TABLES;
	/**
	 * Per calling thread and non-null only while that thread is inside applyBatch, so single
	 * writes on other threads still notify at once.
	 */
	private final ThreadLocal<LinkedHashSet<Uri>> mBatchChanges = new ThreadLocal<LinkedHashSet<Uri>>();
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Arguments are table name, UNIQUE key, then columns; keyed by driver id, a second insert
		// of the same driver replaces the row instead of adding one.
		table(Drivers.TABLE_NAME, Drivers.COLUMN_NAME_DRIVER_ID, Drivers.COLUMN_NAME_DRIVER_ID,
				Drivers.COLUMN_NAME_DRIVER_FIRSTNAME, Drivers.COLUMN_NAME_DRIVER_LASTNAME, Drivers.COLUMN_NAME_DRIVER_ALIAS, Drivers.COLUMN_NAME_DOB,
				Drivers.COLUMN_NAME_HOMETOWN, Drivers.COLUMN_NAME_CREWCHIEF, Drivers.COLUMN_NAME_SPONSOR,
				Drivers.COLUMN_NAME_PICTURE_URL, Drivers.COLUMN_NAME_CAREERWINS, Drivers.COLUMN_NAME_CAREERFINALS,
				Drivers.COLUMN_NAME_CAREERBESTET, Drivers.COLUMN_NAME_BEST_SPEED, Drivers.COLUMN_NAME_CATEGORY);
		// Keyed by category plus first and last name, so one driver can hold a row in each
		// category.
		table(Points.TABLE_NAME, Points.COLUMN_NAME_DRIVER_CATEGORY + ", " + Points.COLUMN_NAME_DRIVER_FIRSTNAME + ", "
				+ Points.COLUMN_NAME_DRIVER_LASTNAME, Points.COLUMN_NAME_DRIVER_FIRSTNAME, Points.COLUMN_NAME_DRIVER_LASTNAME,
				Points.COLUMN_NAME_RANK, Points.COLUMN_NAME_POINTS, Points.COLUMN_NAME_CHANGE, Points.COLUMN_NAME_DRIVER_CATEGORY);
		table(Events.TABLE_NAME, Events.COLUMN_NAME_CODE, Events.COLUMN_NAME_CODE, Events.COLUMN_NAME_EVENT_NAME,
				Events.COLUMN_NAME_IMAGE_URL, Events.COLUMN_NAME_TRACKNAME, Events.COLUMN_NAME_LOCATION,
				Events.COLUMN_NAME_TICKET_URL, Events.COLUMN_NAME_IMAGE, Events.COLUMN_NAME_START_DATE,
				Events.COLUMN_NAME_END_DATE, Events.COLUMN_NAME_ZIP);
		// Keyed by event code, item name and start date; the item id column is stored but is not
		// part of the key.
		table(EventItems.TABLE_NAME, EventItems.COLUMN_NAME_EVENT_CODE + ", " + EventItems.COLUMN_NAME_EVENT_ITEM_NAME + ", "
				+ EventItems.COLUMN_NAME_START_DATE, EventItems.COLUMN_NAME_EVENT_ITEM_ID, EventItems.COLUMN_NAME_EVENT_ITEM_NAME,
				EventItems.COLUMN_NAME_START_DATE, EventItems.COLUMN_NAME_END_DATE, EventItems.COLUMN_NAME_EVENT_CODE,
				EventItems.COLUMN_NAME_EVENT_IMAGE);
		// Videos are keyed by link alone, so the same link from a later sync overwrites the
		// earlier row.
		table(Videos.TABLE_NAME, Videos.COLUMN_NAME_LINK, Videos.COLUMN_NAME_AUTHOR, Videos.COLUMN_NAME_TITLE,
				Videos.COLUMN_NAME_LINK, Videos.COLUMN_NAME_DESCRIPTION, Videos.COLUMN_NAME_PUB_DATE,
				Videos.COLUMN_NAME_THUMBNAIL, Videos.COLUMN_NAME_DURATION);
		// Keyed by type and id, so a tweet and an Instagram post sharing an id stay separate rows.
		table(SocialItems.TABLE_NAME, SocialItems.COLUMN_NAME_TYPE + ", " + SocialItems.COLUMN_NAME_ID, SocialItems.COLUMN_NAME_ID,
				SocialItems.COLUMN_NAME_TEXT, SocialItems.COLUMN_NAME_USER_HANDLE, SocialItems.COLUMN_NAME_USER_DISPLAY_NAME,
				SocialItems.COLUMN_NAME_USER_PICTURE, SocialItems.COLUMN_NAME_PICTURE_URL, SocialItems.COLUMN_NAME_LINK,
				SocialItems.COLUMN_NAME_COMMENTS, SocialItems.COLUMN_NAME_LIKES, SocialItems.COLUMN_NAME_LIKED_BY,
				SocialItems.COLUMN_NAME_POSTED_DATE, SocialItems.COLUMN_NAME_TYPE);
		// Keyed by feed and link, so one article listed in two feeds is stored once per feed.
		table(News.TABLE_NAME, News.COLUMN_NAME_FEED + ", " + News.COLUMN_NAME_LINK, News.COLUMN_NAME_CREATOR,
				News.COLUMN_NAME_THUMBNAIL, News.COLUMN_NAME_FEED, News.COLUMN_NAME_TITLE, News.COLUMN_NAME_DESCRIPTION,
				News.COLUMN_NAME_LINK, News.COLUMN_NAME_PUBDATE, News.COLUMN_NAME_TYPE, News.COLUMN_NAME_DRIVER_ID);
		// CMSSyncService writes and the 101 screens select a "type" column that the contract does not name.
		table(Articles.TABLE_NAME, "type, " + Articles.COLUMN_NAME_NAME, Articles.COLUMN_NAME_TITLE, Articles.COLUMN_NAME_BODY,
				Articles.COLUMN_NAME_NAME, Articles.COLUMN_NAME_BANNER_IMAGE, "type");
		table(Glossary.TABLE_NAME, Glossary.COLUMN_NAME_TERM, Glossary.COLUMN_NAME_TERM, Glossary.COLUMN_NAME_DEFINITION);
		table(EventQualifiers.TABLE_NAME, EventQualifiers.COLUMN_NAME_EVENT_CODE + ", " + EventQualifiers.COLUMN_NAME_CATEGORY + ", "
				+ EventQualifiers.COLUMN_NAME_DRIVER, EventQualifiers.COLUMN_NAME_EVENT_CODE, EventQualifiers.COLUMN_NAME_CATEGORY,
				EventQualifiers.COLUMN_NAME_DRIVER, EventQualifiers.COLUMN_NAME_ET);
		// One row per driver on one side of one round, within an event and category.
		table(EventLadders.TABLE_NAME, EventLadders.COLUMN_NAME_EVENT_CODE + ", " + EventLadders.COLUMN_NAME_CATEGORY + ", "
				+ EventLadders.COLUMN_NAME_ROUND + ", " + EventLadders.COLUMN_NAME_SIDE + ", " + EventLadders.COLUMN_NAME_DRIVER,
				EventLadders.COLUMN_NAME_EVENT_CODE, EventLadders.COLUMN_NAME_CATEGORY, EventLadders.COLUMN_NAME_DRIVER,
				EventLadders.COLUMN_NAME_ET, EventLadders.COLUMN_NAME_MPH, EventLadders.COLUMN_NAME_RT,
				EventLadders.COLUMN_NAME_POSITION, EventLadders.COLUMN_NAME_ROUND, EventLadders.COLUMN_NAME_TIMESTAMP,
				EventLadders.COLUMN_NAME_SIDE, EventLadders.COLUMN_NAME_WIN);
		// Keyed by SKU; re-inserting a package replaces its title, season and flags.
		table(InAppPurchases.TABLE_NAME, InAppPurchases.COLUMN_NAME_SKU, InAppPurchases.COLUMN_NAME_TITLE,
				InAppPurchases.COLUMN_NAME_SEASON, InAppPurchases.COLUMN_NAME_PURCHASE_TYPE, InAppPurchases.COLUMN_NAME_SEASONPASS,
				InAppPurchases.COLUMN_NAME_SKU, InAppPurchases.COLUMN_NAME_EVENT_CODE);
		table(LiveTimingCategories.TABLE_NAME, LiveTimingCategories.COLUMN_NAME_NAME, LiveTimingCategories.COLUMN_NAME_PRO,
				LiveTimingCategories.COLUMN_NAME_ACTIVE, LiveTimingCategories.COLUMN_NAME_NAME);

		// Built only after every table() call, so it lists all tables in declaration order.
		TABLES = sCreates.keySet().toArray(new String[0]);
		// Code 2*i is table i, 2*i+1 one of its rows.
		for (int i = 0; i < TABLES.length; i++) {
			// Example: with Drivers first and Points second, a URI ending in the Points table
			// gives 2 and one ending in that table plus /5 gives 3; 3 / 2 is table 1, and the odd
			// code marks a single row.
			sUriMatcher.addURI(NHRAContracts.NHRA_AUTHORITY, TABLES[i], 2 * i);
			sUriMatcher.addURI(NHRAContracts.NHRA_AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	/**
	 * Every table gets an autoincrement _id first; a key of "a, b" ends the statement with UNIQUE
	 * (a, b) ON CONFLICT REPLACE, so a clash deletes the old row and inserts the new one under a
	 * fresh _id.
	 */
	private static void table(String name, String key, String... columns) {
		sCreates.put(name, "CREATE TABLE " + name + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TextUtils.join(", ", columns) + ", UNIQUE (" + key + ") ON CONFLICT REPLACE)");
	}

	static class NHRADatabaseHelper extends SQLiteOpenHelper {

		NHRADatabaseHelper(Context context) {
			super(context, NHRAContracts.DATABASE_NAME, null, NHRAContracts.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when a fresh database is first opened.
			for (String create : sCreates.values()) {
				db.execSQL(create);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every known table and rebuilds it empty, so all cached rows are lost.
			for (String table : TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}

	private NHRADatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the file is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		mHelper = new NHRADatabaseHelper(getContext());
		return true;
	}

	private int match(Uri uri) {
		int code = sUriMatcher.match(uri);
		// An unknown table, or a row segment that is not a number, throws here before any table is
		// touched.
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/**
	 * A row URI narrows the selection to its _id, given as the first argument.
	 */
	private String where(Uri uri, String selection) {
		if (match(uri) % 2 == 0) {
			return selection;
		}
		// Example: row URI news/7 with selection "feed = ?" becomes "_id = ? AND (feed = ?)", and
		// args() puts "7" first to match the placeholder order.
		return BaseColumns._ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private String[] args(Uri uri, String[] selectionArgs) {
		if (match(uri) % 2 == 0) {
			return selectionArgs;
		}
		ArrayList<String> args = new ArrayList<String>();
		// The last segment is the row id; the matcher's # already required it to be numeric.
		args.add(uri.getLastPathSegment());
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				args.add(arg);
			}
		}
		return args.toArray(new String[0]);
	}

	@Override
	public String getType(Uri uri) {
		int code = match(uri);
		// Code 3, for example, gives the item type of TABLES[1].
		return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[code / 2];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The sort order goes after ORDER BY as it is, so it may end in "limit n".
		Cursor c = mHelper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		// Observers registered on this URI, or on a parent URI with descendants, are told of later
		// changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row is not written, so the returned URI then
		// ends in -1.
		long id = mHelper.getWritableDatabase().insert(TABLES[match(uri) / 2], null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, selection),
				args(uri, selectionArgs));
		// Observers are told even when count is 0.
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLES[match(uri) / 2], where(uri, selection),
				args(uri, selectionArgs));
		changed(uri);
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		LinkedHashSet<Uri> changed = new LinkedHashSet<Uri>();
		// Set before super.applyBatch, so the insert, update and delete calls it makes on this
		// thread collect URIs instead of notifying.
		mBatchChanges.set(changed);
		// Calls to getWritableDatabase inside the operations return this same connection, so every
		// operation commits or rolls back together.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			// Reached only if every operation succeeded; an exception leaves it unset, and
			// endTransaction then rolls back.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
			// Cleared in finally, so a failed batch does not leave this thread collecting URIs.
			mBatchChanges.remove();
			// Runs after a rollback too, for each URI reached before the failure; the set sends
			// each URI once, in order of first write.
			for (Uri uri : changed) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
	}

	/**
	 * Observers hear of a write at once, or, inside applyBatch, once per URI after the batch ends.
	 */
	private void changed(Uri uri) {
		if (mBatchChanges.get() != null) {
			mBatchChanges.get().add(uri);
		} else {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}
}
