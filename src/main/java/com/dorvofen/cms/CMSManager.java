/*
 * Builds the request URLs and JSON request bodies for the CMS web service as static string
 * helpers. Every get*Url method and deleteContentUrl pass their arguments to getUrl. getUrl joins
 * Config.BASE_URL, a resource path segment and an optional ID, then appends an encoded body as the
 * query string. The build*, addContentBody and updateContentBody methods produce that body string
 * with org.json. Optional values that are empty strings, or ints equal to NO_VALUE, are dropped
 * from bodies. A missing required field or a JSONException yields null rather than an exception,
 * so callers must expect a null body.
 */
package com.dorvofen.cms;

import com.dorvofen.core.PwLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CMSManager {

    private static final String TAG = "CMSManager";

    // Schema version is hardcoded.
    public static final String SCHEMA_VERSION = "1.0";
    /**
     * Marks "not set" for the optional int arguments of buildContentBody. Only -1 is treated this
     * way, so 0 is a real value and is sent, for example offset 0.
     */
    public static final int NO_VALUE = -1;
    


    /**
     * Resource path segments that getUrl places right after BASE_URL.
     */
    private static final String URL_CONTAINERS = "containers";
    private static final String URL_SCHEMAS = "schemas";
    private static final String URL_STRUCTURE = "structure";
    private static final String URL_CONTENT = "content";

    /**
     * JSON keys used in request bodies. Tags are nested as {"tags":{"any":[...],"all":[...]}}.
     */
    private static final String PARAM_WITH_SCHEMA = "withSchema";
    private static final String PARAM_CONTAINER_ID = "containerId";
    private static final String PARAM_DEPTH = "depth";
    private static final String PARAM_PARENT_ID = "parentId";
    private static final String PARAM_STRUCTURE_ID = "structureId";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_OFFSET = "offset";
    private static final String PARAM_TAGS = "tags";
    private static final String PARAM_TAG_ANY = "any";
    private static final String PARAM_TAG_ALL = "all";
    private static final String PARAM_SCHEMA_ID = "schemaId";


    public static String getContainersUrl(String body){
        return getUrl(URL_CONTAINERS, null, body);
    }

    public static String getContainerUrl(String containerId, String body){
        return getUrl(URL_CONTAINERS, containerId, body);
    }

    public static String getSchemasUrl(String body) {
        return getUrl(URL_SCHEMAS, null, body);
    }

    public static String getSchemasUrl(String schemaId, String body) {
        return getUrl(URL_SCHEMAS, schemaId, body);
    }

    public static String getStructureUrl(String body) {
        return getUrl(URL_STRUCTURE, null, body);
    }

    public static String getStructureUrl(int structureId, String body) {
        // The numeric ID becomes the path segment, so 7 gives BASE_URL + "/structure/7".
        return getUrl(URL_STRUCTURE, Integer.toString(structureId), body);
    }

    public static String getContentUrl(String body) {
        return getUrl(URL_CONTENT, null, body);
    }

    public static String getContentUrl(String contentId, String body) {
        return getUrl(URL_CONTENT, contentId, body);
    }



    public static String buildContainersWithTagsBody(String[] any, String[] all) {
        String jsonBody = null;
        PwLog.d(TAG, "All:" + (all != null ? all.length : 0));
        // Returns null when both tag arrays are null or empty. For example, any={"news"} with
        // all=null gives {"tags":{"any":["news"]}}.
        JSONObject json = addTagsToJSON(any, all);
        if(json != null){
            jsonBody = json.toString();
        }

        return jsonBody;
    }

    public static String buildSchemasWithTags(String[] any, String[] all) {
        String jsonBody = null;
        // Builds the same tag body as buildContainersWithTagsBody, without the count logging.
        JSONObject json = addTagsToJSON(any, all);
        if(json != null){
            jsonBody = json.toString();
        }

        return jsonBody;
    }


    /**
     * Creates JSON body for struct request. If containerId is empty or null, null is returned.
     */
    public static String buildStructureBody(String containerId, int depth, boolean withSchema) {
        String body = null;

        if(containerId == null || containerId.length() == 0){
            return body;
        }

        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CONTAINER_ID, containerId);
            // withSchema is sent as 1 or 0. For example, ("c1", 2, true) gives containerId "c1",
            // withSchema 1 and depth 2.
            json.put(PARAM_WITH_SCHEMA, withSchema ? 1 : 0);
            json.put(PARAM_DEPTH, depth);
            body = json.toString();
        } catch (JSONException e) {
            // Nothing to do.
        }

        // A JSONException leaves body null, so the caller gets null as it would for a missing
        // containerId.
        return body;
    }



    /**
     * Creates JSON body for content request. Optional values equal to NO_VALUE are left out.
     */
    public static String buildContentBody(String containerId, String parentId, int structureId, int limit, int offset) {

        String body = null;

        if(containerId == null || containerId.length() == 0){
            return body;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_CONTAINER_ID, containerId);
        } catch (JSONException e1) {
            // If even the required key cannot be put, null is returned before any optional field
            // is looked at.
            return body;

        }

        try {
            if(parentId != null && parentId.length() > 0){
                json.put(PARAM_PARENT_ID, parentId);

            }
            // For example, ("c1", null, NO_VALUE, 10, 0) yields containerId "c1", limit 10 and
            // offset 0, with parentId and structureId omitted.
            if(structureId != NO_VALUE){
                json.put(PARAM_STRUCTURE_ID, structureId);
            }
            if(limit != NO_VALUE){
                json.put(PARAM_LIMIT, limit);
            }
            if(offset != NO_VALUE){
                json.put(PARAM_OFFSET, offset);
            }

            body = json.toString();

        } catch (JSONException e) {
            // A failure on any optional field discards the whole body, so null is returned rather
            // than a partial object.
            PwLog.e(TAG, "Failed to build Content body.");

        }

        return body;
    }


    /**
     * Build get content body object.
     */
    public static String buildContentBody(boolean traverse) {
        String body = null;
        JSONObject json = new JSONObject();
        try {
            // Only a true flag is written, as traverse 1. False produces the empty object "{}",
            // not null.
            if(traverse){
                json.put("traverse", traverse ? 1 : 0);
            }
            body = json.toString();
        } catch (JSONException e) {
        }

        return body;
    }

    public static String deleteContentUrl(String contentId, String body, boolean deleteAllChildren) {
        // With deleteAllChildren the path gains a children segment, so contentId "a1" gives
        // BASE_URL + "/content/a1/children".
        return getUrl(URL_CONTENT, deleteAllChildren ? contentId+"/children" : contentId, body);
    }


    public static String addContentBody(String containerId, int structureId, String parentId, JSONObject data){

        String body = null;

        // data and containerId are required. parentId is the only optional field here.
        if(data == null || containerId == null || containerId.length() == 0){
            PwLog.d(TAG, "Return null, cannot addContentBody because required fields are null or empty.");
            return body;
        }

        JSONObject json = new JSONObject();

        try {
            json.put(PARAM_CONTAINER_ID, containerId);
            // structureId is always written, even when it equals NO_VALUE, unlike in
            // buildContentBody.
            json.put(PARAM_STRUCTURE_ID, structureId);

            if(parentId != null && parentId.length() > 0){
                json.put(PARAM_PARENT_ID, parentId);
            }
            // data is nested as an object under the "data" key, not merged into the top level.
            json.put(PARAM_DATA, data);

            body = json.toString();
        } catch (JSONException e) {
            // Nothing to do
        }

        return body;
    }

    public static String updateContentBody(String parentId, JSONObject data, int structureId) {

        JSONObject json = new JSONObject();
        String body = null;
        try {
            // No field is required here. With null parentId and null data the body holds only
            // structureId.
            if(parentId != null && parentId.length() > 0){
                json.put(PARAM_PARENT_ID, parentId);

            }
            json.put(PARAM_STRUCTURE_ID, structureId);
            if(data != null){
                json.put(PARAM_DATA, data);
            }

            body = json.toString();
        } catch (JSONException e) {
            // Nothing to do.
        }

        return body;
    }

    /**
     * Returns null only for an empty type. subPath is appended without encoding.
     */
    private static String getUrl(String type, String subPath, String params) {


        if(type == null || type.length() == 0){
            return null;
        }

        String url = Config.BASE_URL + "/" + type;
        if(subPath != null && subPath.length() > 0){
            url += "/" + subPath;
        }

        // The whole body string is URL-encoded after '?', so {"a":1} becomes %7B%22a%22%3A1%7D. A
        // null or empty body leaves the URL without a query part.
        if(params != null && params.length() > 0){
            try {
                url += "?" + URLEncoder.encode(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                PwLog.d(TAG, "Cannot encode URL with keys/values");
                // An encoding failure returns null, so callers of the get*Url methods must handle
                // a null URL.
                return null;
            }
        }

        return url;
    }

    private static void addTags(JSONObject json, String key, String[] tags) throws JSONException {
        // A null target only logs and adds nothing, so no exception reaches the caller.
        if(json == null){
            PwLog.d(TAG, "Failed constructing json tags in addTags method. json object cannot be null");
            return;
        }
        // Null or empty tags leave the key absent rather than writing an empty array. Elements
        // keep their input order.
        if(tags != null && tags.length > 0){
            JSONArray jArray = new JSONArray();
            for(String s : tags){
                jArray.put(s);
            }
            json.put(key, jArray);
        }
    }

    private static JSONObject addTagsToJSON(String[] any, String[] all) {
        JSONObject json = null;

        // The wrapper object is created only when at least one of the two arrays has elements.
        if((any != null && any.length > 0) || (all != null && all.length > 0)){
            json = new JSONObject();
            JSONObject jTags;
            try {
                jTags = new JSONObject();
                addTags(jTags, PARAM_TAG_ANY, any);
                addTags(jTags, PARAM_TAG_ALL, all);
                json.put(PARAM_TAGS, jTags);
            } catch (JSONException e) {
                // A failure drops the partly built object, so the body builders return null.
                json = null;
                PwLog.i(TAG, "Cannot add tags to json body");
            }
        }

        return json;
    }


}
