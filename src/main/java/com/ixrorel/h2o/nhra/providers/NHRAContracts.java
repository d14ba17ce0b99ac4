package com.ixrorel.h2o.nhra.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NHRAContracts {
    /**
     * Prefix for every CONTENT_URI below. Without it, Uri.parse would produce a relative URI that
     * ContentResolver cannot route.
     */
    private static final String SCHEME = "content://";

    /**
     * ContentResolver routes a URI to the provider registered under this exact authority. If this
     * string differs from the provider's declared authority, every CONTENT_URI here resolves to no
     * provider.
     */
    public static final String NHRA_AUTHORITY = "com.ixrorel.h2o.nhra_free.provider";
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "NHRA_DB";

    /**
     * Driver profiles, one row per driver: names, alias, birth date, hometown, crew chief,
     * sponsor, picture, career statistics and category.
     */
    public static final class Drivers implements BaseColumns {
        /**
         * For a URI like .../drivers/42, segment 1 holds the "42".
         */
        public static final int DRIVER_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "drivers";
        public static final String COLUMN_NAME_DRIVER_ID = "driverId";
        public static final String COLUMN_NAME_DRIVER_FIRSTNAME = "firstName";
        public static final String COLUMN_NAME_DRIVER_LASTNAME = "lastName";
        public static final String COLUMN_NAME_DRIVER_ALIAS = "alias";
        public static final String COLUMN_NAME_DOB = "dateOfBirth";
        public static final String COLUMN_NAME_HOMETOWN = "hometown";
        public static final String COLUMN_NAME_CREWCHIEF = "crewChief";
        public static final String COLUMN_NAME_SPONSOR = "sponsor";
        public static final String COLUMN_NAME_PICTURE_URL = "pictureUrl";
        public static final String COLUMN_NAME_CAREERWINS = "careerWins";
        public static final String COLUMN_NAME_CAREERFINALS = "careerFinals";
        public static final String COLUMN_NAME_CAREERBESTET = "careerBestET";
        public static final String COLUMN_NAME_BEST_SPEED = "careerBestSpeed";
        public static final String COLUMN_NAME_CATEGORY = "categoryName";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Standings rows. They carry the driver's first and last name and category, but no driverId
     * column, so a row can only be matched to a Drivers row by those values.
     */
    public static final class Points implements BaseColumns {
        public static final int POINT_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "driverPoints";
        public static final String COLUMN_NAME_DRIVER_FIRSTNAME = "driverFirstName";
        public static final String COLUMN_NAME_DRIVER_LASTNAME = "driverLastName";
        public static final String COLUMN_NAME_RANK = "rank";
        public static final String COLUMN_NAME_POINTS = "points";
        public static final String COLUMN_NAME_CHANGE = "change";
        public static final String COLUMN_NAME_DRIVER_CATEGORY = "driverCategory";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Event schedule entries, keyed by the code column. EventItems, EventQualifiers, EventLadders
     * and InAppPurchases each have an eventCode column that holds this kind of value.
     */
    public static final class Events implements BaseColumns {
        public static final int EVENT_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "events";
        public static final String COLUMN_NAME_CODE = "code";
        public static final String COLUMN_NAME_EVENT_NAME = "name";
        public static final String COLUMN_NAME_IMAGE_URL = "imageUrl";
        public static final String COLUMN_NAME_TRACKNAME = "trackName";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_TICKET_URL = "ticketUrl";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_START_DATE = "startDate";
        public static final String COLUMN_NAME_END_DATE = "endDate";
        public static final String COLUMN_NAME_ZIP = "zip";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Sub-items of an event, linked through eventCode. The column strings "name", "startDate" and
     * "endDate" are the same as those in Events, so a query that joins the two tables must qualify
     * them with the table name.
     */
    public static final class EventItems implements BaseColumns {
        public static final int EVENT_ITEM_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "eventItems";
        public static final String COLUMN_NAME_EVENT_ITEM_ID = "eventItemId";
        public static final String COLUMN_NAME_EVENT_ITEM_NAME = "name";
        public static final String COLUMN_NAME_START_DATE = "startDate";
        public static final String COLUMN_NAME_END_DATE = "endDate";
        public static final String COLUMN_NAME_EVENT_CODE = "eventCode";
        public static final String COLUMN_NAME_EVENT_IMAGE = "eventImage";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Video.getCachedVideos reads these seven columns in a fixed order and sorts by pubDate
     * descending. It reads pubDate as a long, so values must be stored as epoch milliseconds.
     */
    public static final class Videos implements BaseColumns {
        public static final int VIDEO_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "videos";
        public static final String COLUMN_NAME_AUTHOR = "author";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_PUB_DATE = "pubDate";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        public static final String COLUMN_NAME_DURATION = "duration";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Social feed posts. The "id" column is a separate column from the inherited _ID ("_id"), so
     * the two do not collide.
     */
    public static final class SocialItems implements BaseColumns {
        public static final int SOCIAL_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "socialItems";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_USER_HANDLE = "userHandle";
        public static final String COLUMN_NAME_USER_DISPLAY_NAME = "userDisplayName";
        public static final String COLUMN_NAME_USER_PICTURE = "userPicture";
        public static final String COLUMN_NAME_PICTURE_URL = "pictureUrl";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_COMMENTS = "comments";
        public static final String COLUMN_NAME_LIKES = "likes";
        public static final String COLUMN_NAME_LIKED_BY = "likedBy";
        public static final String COLUMN_NAME_POSTED_DATE = "postedDate";
        public static final String COLUMN_NAME_TYPE = "type";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * COLUMN_NAME_PUBDATE is spelled differently from Videos.COLUMN_NAME_PUB_DATE, but both hold
     * the string "pubDate".
     */
    public static final class News implements BaseColumns {
        public static final int NEWS_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "news";
        public static final String COLUMN_NAME_CREATOR = "creator";
        public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        public static final String COLUMN_NAME_FEED = "feedName";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_PUBDATE = "pubDate";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DRIVER_ID = "driverId";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Static article content: title, body, a name and a banner image reference.
     */
    public static final class Articles implements BaseColumns {
        public static final int ARTICLES_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "articles";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_BODY = "body";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_BANNER_IMAGE = "bannerImage";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Term and definition pairs.
     */
    public static final class Glossary implements BaseColumns {
        public static final int GLOSSARY_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "glossary";
        public static final String COLUMN_NAME_TERM = "term";
        public static final String COLUMN_NAME_DEFINITION = "definition";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Qualifying results per event and category, with a driver name and an elapsed-time ("et")
     * value, linked to Events through eventCode.
     */
    public static final class EventQualifiers implements BaseColumns {
        public static final int QUALIFIER_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "eventQualifiers";
        public static final String COLUMN_NAME_EVENT_CODE = "eventCode";
        public static final String COLUMN_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_DRIVER = "driverName";
        public static final String COLUMN_NAME_ET = "et";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Per-run ladder results for an event: round, position, side, win flag, and timing values et,
     * mph and rt. The path-position constant here shares its name with the one in EventQualifiers
     * and has the same value, 1.
     */
    public static final class EventLadders implements BaseColumns {
        public static final int QUALIFIER_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "eventLadders";
        public static final String COLUMN_NAME_EVENT_CODE = "eventCode";
        public static final String COLUMN_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_DRIVER = "driverName";
        public static final String COLUMN_NAME_ET = "et";
        public static final String COLUMN_NAME_MPH = "mph";
        public static final String COLUMN_NAME_RT = "rt";
        public static final String COLUMN_NAME_POSITION = "position";
        public static final String COLUMN_NAME_ROUND = "round";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_SIDE = "side";
        public static final String COLUMN_NAME_WIN = "win";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Purchasable items, identified by sku. Each has a season, a purchase type, a seasonpass field
     * and an optional link to an event through eventCode.
     */
    public static final class InAppPurchases implements BaseColumns {
        public static final int IN_APP_PURCHASE_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "inAppPurchases";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SEASON = "season";
        public static final String COLUMN_NAME_PURCHASE_TYPE = "purchaseType";
        public static final String COLUMN_NAME_SEASONPASS = "seasonpass";
        public static final String COLUMN_NAME_SKU = "sku";
        public static final String COLUMN_NAME_EVENT_CODE = "eventCode";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * Category rows with pro and active columns, plus a name.
     */
    public static final class LiveTimingCategories implements BaseColumns {
        public static final int LIVE_TIMING_CATEGORY_ID_PATH_POSITION = 1;

        public static final String TABLE_NAME = "liveTimingCategories";
        public static final String COLUMN_NAME_PRO = "pro";
        public static final String COLUMN_NAME_ACTIVE = "active";
        public static final String COLUMN_NAME_NAME = "name";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NHRA_AUTHORITY + "/" + TABLE_NAME);
    }
}
