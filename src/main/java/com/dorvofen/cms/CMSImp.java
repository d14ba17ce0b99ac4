package com.dorvofen.cms;

import android.content.Context;

import com.dorvofen.cms.internal.ServerUtilities;
import com.dorvofen.cms.models.PwContainer;
import com.dorvofen.cms.models.PwContainers;
import com.dorvofen.cms.models.PwContents;
import com.dorvofen.cms.models.PwPagination;
import com.dorvofen.cms.models.PwSchema;
import com.dorvofen.cms.models.PwSchemas;
import com.dorvofen.cms.models.PwStructure;
import com.dorvofen.cms.models.PwStructures;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal class. Interacts with all Dorvofen's Content Management
 * System (CMS) API.
 */
class CMSImp implements CMS {
    /**
     * These are the top-level keys read from every JSON response. "pagination" is present only on
     * paged content lists.
     */
    private static final String KEY_PAGINATION = "pagination";
    private static final String KEY_DATA = "data";
	public static final String TAG = "CMSImp";

	/**
	 * Get Containers API.
	 * 
	 * @param context Current context.
	 */
	@Override
	public PwContainers getContainers(Context context) throws PwException {
		// A null context is wrapped in PwException so that callers of this method need to catch
		// only one exception type.
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		return this.getContainersHelper(context, null, null);
	}
	
	/**
	 * Get Containers using tags API.
	 * 
	 * @param context Current context.
	 * @param anyTags Any tags to filter.
	 * @param allTags All tags to filter.
	 */
	@Override
	public PwContainers getContainers(Context context, String[] anyTags, String[] allTags) throws PwException {
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		return this.getContainersHelper(context, anyTags, allTags);
	}
	
	/**
	 * Get Containers using tags or without tags API.
	 * @param context Current context.
	 * @param anyTags Any tags to filter.
	 * @param allTags All tags to filter.
	 * @return Return a {@link PwContainers} model.
	 * @throws PwException if there are any errors.
	 */
	private PwContainers getContainersHelper(Context context, String[] anyTags, String[] allTags) throws PwException {
		// The body starts as an empty string, not null, because errorCheckAPI rejects a null body.
		// An empty string means the request carries no body.
		String body = "";
		String serverUrl;
		
		// The untagged URL is used only when both arrays are null. If just one is null, the
		// builder still receives the null array.
		if (anyTags == null && allTags == null) {
			// Get all containers
			serverUrl = CMSManager.getContainersUrl(null);
		} else {
			// Build the JSON body
			body = CMSManager.buildContainersWithTagsBody(anyTags, allTags);
			// Get Container with tags
			serverUrl = CMSManager.getContainersUrl(body);
		}
		
		this.errorCheckAPI(serverUrl, body);

        List<PwContainer> containerList = null;
        try {
            String jsonString = ServerUtilities.get(context, serverUrl, body);
            PwLog.p(TAG, "Server Request Response: " + jsonString);

            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // getJSONArray throws JSONException when "data" is missing or is not an array. The
                // catch below turns that into PwException.
                JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);

                int length = jsonArray.length();
                for (int i = 0; i < length; ++i) {
                    // parse json object
                    JSONObject jsonContainer = jsonArray.getJSONObject(i);

                    // create object
                    PwContainer container = new PwContainer(jsonContainer);
                    if (container != null) {
                        // The list is created only when the first container is parsed. An empty
                        // "data" array leaves it null, which ends in "Request response failed."
                        // rather than an empty PwContainers.
                        if (containerList == null) {
                            // no need to create ArrayList if we're not adding any items
                            containerList = new ArrayList<>();
                        }

                        // add container object
                        containerList.add(container);
                    }
                }
                if (containerList != null) {
                    PwContainers containers = new PwContainers();
                    containers.setContainers(containerList);
                    containers.setServerResponse(jsonString);

                    return containers;
                }
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            throw new PwException(e);
        }
    }
	
	/**
	 * Get Container API.
	 * 
	 * @param context Current context.
	 * @param containerId Container ID to retrieve.
	 */
	@Override
	public PwContainer getContainer(Context context, String containerId) throws PwException {
		// The container ID is checked before the URL is built, since an empty ID would address the
		// container list instead of one container.
		if (context == null || containerId == null || containerId.length() == 0) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context and containerId cannot be null or empty string.");
			throw new PwException(e);
		}

		String serverUrl = CMSManager.getContainerUrl(containerId, null);
        this.errorCheckAPI(serverUrl, "");

        PwContainer container = null;
        try {
            String jsonString = ServerUtilities.get(context, serverUrl, "");
            PwLog.p(TAG, "Server Request Response: " + jsonString);

            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // getJSONObject throws when "data" is missing or not an object, so a list-shaped
                // response fails here instead of returning a container.
                JSONObject jsonContainer = jsonObject.getJSONObject(KEY_DATA);

                if (jsonContainer != null) {
                    container = new PwContainer(jsonContainer);
                }
				if (container != null) {
					return container;
				}
			}
			throw new PwException("Request response failed.");
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}
	
	/**
	 * Get Schemas API.
	 * 
	 * @param context Current context.
	 */
	@Override
	public PwSchemas getSchemas(Context context) throws PwException {
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		return this.getSchemasHelper(context, null, null);
	}
	
	/**
	 * Get Schemas using tags API.
	 * 
	 * @param context Current context.
	 * @param anyTags Any tags to filter.
	 * @param allTags All tags to filter.
	 */
	@Override
	public PwSchemas getSchemas(Context context, String[] anyTags, String[] allTags) throws PwException {
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		return this.getSchemasHelper(context, anyTags, allTags);
	}
	
	/**
	 * Get Schemas using tags or without tags API.
	 * @param context Current context.
	 * @param anyTags Any tags to filter.
	 * @param allTags All tags to filter.
	 * @return Return a {@link PwSchemas} model.
	 * @throws PwException if there are any errors.
	 */
	private PwSchemas getSchemasHelper(Context context, String[] anyTags, String[] allTags) throws PwException {
		String body = "";
		String serverUrl;
		
		if (anyTags == null && allTags == null) {
			// Get all Schemas
			serverUrl = CMSManager.getSchemasUrl(null);
		} else {
			// Build the JSON Body
			body = CMSManager.buildSchemasWithTags(anyTags, allTags);
			// Update the URL
			serverUrl = CMSManager.getSchemasUrl(body);
		}
		
		this.errorCheckAPI(serverUrl, body);

        List<PwSchema> schemaList = null;
        try {
            String jsonString = ServerUtilities.get(context, serverUrl, body);
            PwLog.p(TAG, "Server Request Response: " + jsonString);

            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);
                int length = jsonArray.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject jsonSchema = jsonArray.getJSONObject(i);
                    PwSchema schema = new PwSchema(jsonSchema);
                    if (schema != null) {
                        if (schemaList == null) {
                            schemaList = new ArrayList<>();
                        }
                        schemaList.add(schema);
                    }
                }

                // As with containers, an empty "data" array leaves schemaList null and is reported
                // as a failure, not as an empty result.
                if (schemaList != null) {
                    PwSchemas schemas = new PwSchemas();
                    schemas.setSchemas(schemaList);
                    schemas.setServerResponse(jsonString);
                    return schemas;
                }
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            throw new PwException(e);
        }
    }
	
	/**
	 * Get a Schema API.
	 * @param context Current context.
	 * @param schemaId Schema ID to retrieve.
	 * @return Return a {@link PwSchema} model.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public PwSchema getSchema(Context context, String schemaId) throws PwException {
		// The schema ID is checked before the URL is built. A null or empty ID is rejected with
		// the same wrapped exception as a null context.
		if (context == null || schemaId == null || schemaId.length() == 0) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context and schemaId cannot be null or empty string.");
			throw new PwException(e);
		}
		
		String serverUrl = CMSManager.getSchemasUrl(schemaId, null);
        this.errorCheckAPI(serverUrl, "");

        PwSchema schema = null;
		try {
			String jsonString = ServerUtilities.get(context, serverUrl, "");
			PwLog.p(TAG, "Server Request Response: " + jsonString);
			
			if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject jsonSchema = jsonObject.getJSONObject(KEY_DATA);

                if (jsonSchema != null) {
                    schema = new PwSchema(jsonSchema);
                }
                if (schema != null) {
                    return schema;
                }
            }
            throw new PwException("Request response failed.");
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}
	
	/**
	 * Get a Structure API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param depth Depth results.
	 * @param resolve Resolve Child Structures and Schemas.
	 * @return Return a {@link PwStructures} model.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public PwStructures getStructures(Context context, String containerId, int depth, boolean resolve) throws PwException {
        // Unlike the other entry points, this throws IllegalArgumentException directly, not
        // wrapped in PwException. Callers that catch only PwException will not catch it.
        if (context == null || containerId == null || containerId.length() == 0) {
			throw new IllegalArgumentException("Invalid argument(s). The context and containerId cannot be null or empty string.");
        }

		String body = CMSManager.buildStructureBody(containerId, depth, resolve);
		String serverUrl = CMSManager.getStructureUrl(body);
        this.errorCheckAPI(serverUrl, body);

        try {
			List<PwStructure> structureList = new ArrayList<>();
			String jsonString = ServerUtilities.get(context, serverUrl, body);
			PwLog.p(TAG, "Server Request Response: " + jsonString);
			
			if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Unlike getContainers and getSchemas, which require "data" to be an array, this
                // accepts either a single structure object or an array of them.
                JSONArray jsonArray = convertResponseDataToJSONArray(jsonObject);
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; ++i) {
                        JSONObject jsonStructure = jsonArray.getJSONObject(i);
                        PwStructure structure = new PwStructure(jsonStructure);

                        if (structure != null) {
                            structureList.add(structure);

                            // Add child structures of child structure
                            this.addChildStructures(structure, structureList);
                        }
                    }
                    // An empty structure list counts as a failure, so a container with no
                    // structures raises PwException instead of returning an empty PwStructures.
                    if (!structureList.isEmpty()) {
                        PwStructures structures = new PwStructures();
                        structures.setServerResponse(jsonString);
                        structures.setStructures(structureList);
                        return structures;
                    }
                }
            }
            throw new PwException("Request response failed.");
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}

	/**
	 * Add child structures (iterates through the list and pulls child structures).
	 * @param parentStructure Parent structure.
	 * @param structureList List of all child structures.
	 */
	private void addChildStructures(PwStructure parentStructure, List<PwStructure> structureList) {
		// This walks depth-first and appends each child before its own descendants. For a parent P
		// with children A (child A1) and B, the list grows P, A, A1, B. Each child stays inside
		// its parent's children list as well, so it is reachable both ways.
		List<PwStructure> childStructures = parentStructure.getChildrenStructures();
		if (childStructures != null) {
			for (PwStructure childStructure : childStructures) {
				structureList.add(childStructure);
				this.addChildStructures(childStructure, structureList);
			}
		}
	}
	
	/**
	 * Get a single Structure API.
	 * @param context Current context.
	 * @param structureId Structure ID. 
	 * @return Return a {@link PwStructure} model.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public PwStructure getStructure(Context context, int structureId, String containerId, int depth, boolean resolve) throws PwException {
		// Only context is checked. containerId is optional here and is passed to the body builder
		// even when null.
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}

		String body = CMSManager.buildStructureBody(containerId, depth, resolve);
		String serverUrl = CMSManager.getStructureUrl(structureId, body);
        this.errorCheckAPI(serverUrl, body);

        try {
			String jsonString = ServerUtilities.get(context, serverUrl, body);
			PwLog.p(TAG, "Server Request Response: " + jsonString);
			
			if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // optJSONObject yields null when "data" is absent or is not an object. Both cases
                // end in "Request response failed."
                JSONObject jsonData = jsonObject.optJSONObject(KEY_DATA);
                if (jsonData != null) {
                    PwStructure structure = new PwStructure(jsonData);
                    if (structure != null) {
                        return structure;
                    }
                }
            }
            throw new PwException("Request response failed.");
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}

	
	/**
	 * Request content from the CMS API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param structureId Structure ID.
	 * @param parentId Parent content ID.
	 * @param contentId Content ID, or null to request a content list.
	 * @param limit Paging limit.
	 * @param offset Data offset from index 0.
	 * @return Return the server response as a JSONObject.
	 * @throws PwException if there are any errors.
	 */
	private JSONObject getContentHelper(Context context, String containerId, int structureId, String parentId, String contentId, int limit, int offset) throws PwException {
		// length() can never be negative, so "<= 0" rejects exactly the empty string.
		if (context == null || containerId == null || containerId.length() <= 0) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context and containerId cannot be null or empty.");
			throw new PwException(e);
		}
		
		String body = CMSManager.buildContentBody(containerId, parentId, structureId, limit, offset);
		String serverUrl;
		// A null contentId selects the list endpoint. Otherwise the URL targets that single
		// content.
		if(contentId == null){
			serverUrl = CMSManager.getContentUrl(body);
		}
		else{
			serverUrl = CMSManager.getContentUrl(contentId, body);
		}

        this.errorCheckAPI(serverUrl, body);

        try {
			String jsonString = ServerUtilities.get(context, serverUrl, body);
			PwLog.p(TAG, "Server Request Response: " + jsonString);

			if (jsonString != null) {
                return new JSONObject(jsonString);
            }
            throw new PwException("Request response failed.");
        } catch (Exception e) {
            // These values were already logged by errorCheckAPI at the lower level. Logging them
            // again at error level keeps the failing request visible next to the exception.
            PwLog.e(TAG, "Server Request Endpoint: " + serverUrl);
            PwLog.e(TAG, "Server Request Body: " + body);
            throw new PwException(e);
        }
    }

    /**
     * Get content details by Parent Content API.
     * @param context Current context.
     * @param containerId Container ID.
     * @param structureId Structure ID.
     * @param parentId Parent content ID.
     * @param limit represents paging limit
     * @param offset represents data offset amount from index 0
     * @return Return a {@link com.dorvofen.cms.models.PwContents} model.
     * @throws PwException if there are any errors.
     */
    @Override
    public PwContents getContents(Context context, String containerId, int structureId, String parentId, int limit, int offset) throws PwException {
        JSONObject responseJson = this.getContentHelper(context, containerId, structureId, parentId, null, limit, offset);
        if (responseJson == null) {
            PwLog.p(TAG, "getContents json response should not be null.");
            throw new PwException("getContents json response should not be null.");
        }
        // The "data" value may be a single object or an array. A single object is wrapped in a
        // one-element array, so PwContents always holds a JSONArray.
        JSONObject dataSingleJson = responseJson.optJSONObject(KEY_DATA);
        JSONArray dataList = new JSONArray();
        if (dataSingleJson != null){
            dataList.put(dataSingleJson);
        } else {
            // optJSONArray returns null when "data" is missing or is neither an object nor an
            // array. That case is rejected just below.
            dataList = responseJson.optJSONArray(KEY_DATA);
        }
        if (dataList == null) {
            throw new PwException("Cannot parse content request.");
        }

        JSONObject paginationJson = responseJson.optJSONObject(KEY_PAGINATION);
        PwContents pwContents = new PwContents();
        pwContents.setContents(dataList);
        // This stores the re-serialized parsed response, not the raw server string the other
        // getters keep. Key order and spacing may differ from what the server sent.
        pwContents.setServerResponse(responseJson.toString());

        if (paginationJson == null) {
            pwContents.setHasNext(false);
        } else {
            PwPagination pagination = new PwPagination(paginationJson);
            pwContents.setPagination(pagination);

            int currentPage = pagination.getCurrentPage();
            int totalPages = pagination.getTotalPages();
            // hasNext is true only while currentPage is strictly below totalPages. For example,
            // page 2 of 3 gives true, while page 3 of 3 or page 4 of 3 gives false. A response
            // without "pagination" always gives false.
            if (currentPage < totalPages) {
                pwContents.setHasNext(true);
            } else {
                pwContents.setHasNext(false);
            }
        }
        return pwContents;
    }


    /**
     * Get Contents by Parent Content API.
     * @param context Current context.
     * @param containerId Container ID.
     * @param parentId Parent content ID.
     * @param limit represents paging limit
     * @param offset represents data offset amount from index 0
     * @return Return a {@link com.dorvofen.cms.models.PwContents} model.
     * @throws PwException if there are any errors.
     */
    @Override
	public PwContents getContents(Context context, String containerId, String parentId, int limit, int offset) throws PwException {
		// NO_VALUE is passed as the structureId when the caller gives none.
		return this.getContents(context, containerId, CMSManager.NO_VALUE, parentId, limit, offset);
	}
	
	/**
	 * Get Contents by Structure API.
	 * @param context Current context.
	 * @param structureId Structure ID.
	 * @param containerId Container ID.
     * @param limit represents paging limit
     * @param offset represents data offset amount from index 0
	 * @return Return a {@link PwContents} model.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public PwContents getContents(Context context, int structureId, String containerId, int limit, int offset) throws PwException {
		// A null parentId is passed here, so only the structure and container identify the list.
		return this.getContents(context, containerId, structureId, null, limit, offset);
	}
	
	/**
	 * Get a Content API.
     *
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param contentId Content ID.
	 * @return Return a JSONObject that contains the content model.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public JSONObject getContent(Context context, String containerId, String contentId) throws PwException {
		// For a single content, NO_VALUE is passed for structureId, limit and offset, and null for
		// parentId. How those values are encoded is left to CMSManager.buildContentBody.
		return this.getContentHelper(context, containerId, CMSManager.NO_VALUE, null, contentId, CMSManager.NO_VALUE, CMSManager.NO_VALUE);
	}

    /**
     * Get a Content API.
     *
     * @param context Current context.
     * @param containerId Container ID.
     * @param contentId Content ID.
     * @param structureId Structure Id.
     * @return Return a JSONObject that contains the content model.
     * @throws PwException if there are any errors.
     */
    @Override
    public JSONObject getContent(Context context, String containerId, String contentId, int structureId) throws PwException {
        return this.getContentHelper(context, containerId, structureId, null, contentId, CMSManager.NO_VALUE, CMSManager.NO_VALUE);
    }
	
	/**
	 * Add a Content API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param structureId Structure ID.
	 * @param parentId Parent structure ID.
	 * @param jsonData JSONObject model to create the content.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public void addContent(Context context, String containerId, int structureId, String parentId, JSONObject jsonData) throws PwException {
		// containerId must also be non-empty, although the message names only context and data.
		if (context == null || jsonData == null || containerId == null || containerId.length() == 0) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context and JSON data cannot be null.");
			throw new PwException(e);
		}

		// The POST goes to the content list URL with no query body. The content's container,
		// structure, parent and data travel in the request body instead.
		String serverUrl = CMSManager.getContentUrl(null);
		String body = CMSManager.addContentBody(containerId, structureId, parentId, jsonData);
		
		this.errorCheckAPI(serverUrl, body);
		
		try {
			ServerUtilities.post(context, serverUrl, body, false);
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}
	
	/**
	 * Add a Content API.
     *
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param jsonData JSONObject model to create the content.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public void addContent(Context context, String containerId, int structureId, JSONObject jsonData) throws PwException {
		this.addContent(context, containerId, structureId, null, jsonData);
	}
	
	/**
	 * Update a Content (with new Content) API.
     *
	 * @param context Current Context
     * @param structureId structure id for the user.
     * @param contentId content id for the user.
	 * @param parentId parent id for a content
	 * @param newContent new content that the user wants to update.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public void updateContent(Context context, int structureId, String contentId, String parentId, JSONObject newContent) throws PwException {
		// Only context is validated here. contentId, parentId and newContent are passed to
		// CMSManager as given.
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		
		String body = CMSManager.updateContentBody(parentId, newContent, structureId);
		String serverUrl = CMSManager.getContentUrl(contentId, null);
		
		this.errorCheckAPI(serverUrl, body);
		
		try {
			ServerUtilities.put(context, serverUrl, body, false);
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}
	
	/**
	 * Update a Content (with new Content) API.
     *
	 * @param context Current context.
	 * @param contentId Content ID.
	 * @param newContent JSONObject of new content.
	 * @param structureId Structure ID.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public void updateContent(Context context, String contentId, JSONObject newContent, int structureId) throws PwException {
		this.updateContent(context, structureId, contentId, null, newContent);
	}
	
	/**
	 * Delete a content API.
	 * @param context Current context.
	 * @param contentId Content ID.
	 * @param isRecursive Bool indicating if child contents will be deleted.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public void deleteContent(Context context, String contentId, boolean isRecursive) throws PwException {
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		
		// The recursive flag travels in the body. The false argument selects the non-recursive URL
		// form.
		String body = CMSManager.buildContentBody(isRecursive);
		String serverUrl = CMSManager.deleteContentUrl(contentId, body, false);
		
		this.errorCheckAPI(serverUrl, body);
		
		try {
			ServerUtilities.delete(context, serverUrl, body, false);
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}
	
	/**
	 * Delete a content API, including all its children.
	 * @param context Current context.
	 * @param contentId Content ID.
	 * @throws PwException if there are any errors.
	 */
	@Override
	public void deleteContentAllChildren(Context context, String contentId) throws PwException {
		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException("Invalid argument(s). The context cannot be null.");
			throw new PwException(e);
		}
		
		// The true argument selects the delete-all-children URL, and no body is built. An empty
		// string stands in for the body so that errorCheckAPI, which rejects null, lets the
		// request through.
		String url = CMSManager.deleteContentUrl(contentId, null, true);
		
		this.errorCheckAPI(url, "");
		
        if (url == null || url.length() == 0) {
            PwLog.e(TAG, "API request fails. End-point is null or empty");
            throw new PwException("Cannot get API request info.");            
        }
		
		try {
			ServerUtilities.delete(context, url, "", false);
		}
		catch (Exception e) {
			throw new PwException(e);
		}
	}

	/**
	 * Convert a response which contains either a JSON array, or JSON object to JSONArray.
	 * @param jsonObject A JSON Object.
	 * @return A JSONArray which has retrieved information.
	 */
	private JSONArray convertResponseDataToJSONArray(JSONObject jsonObject) {
		JSONArray resultJsonArray = null;

		if (jsonObject != null) {
			JSONObject dataObject = jsonObject.optJSONObject(KEY_DATA);
			JSONArray dataArray = jsonObject.optJSONArray(KEY_DATA);

			// A JSON key holds one value, so at most one of the two lookups is non-null. The
			// result is null when jsonObject is null, or when "data" is missing or is a scalar.
			if (dataObject != null){
				resultJsonArray = new JSONArray();
				resultJsonArray.put(dataObject);
            } else if (dataArray != null){
                resultJsonArray = dataArray;
			}
		}
		return resultJsonArray;
	}

	/**
	 * Performs error check for the API request.
     *
	 * @param url API request URL.
	 * @param body API request body.
	 * @throws PwException Exception.
	 */
	private void errorCheckAPI(String url, String body) throws PwException {
		// Both values are logged before validation, so a rejected request still leaves its
		// endpoint and body in the log.
		PwLog.p(TAG, "Server Request Endpoint: " + url);
		PwLog.p(TAG, "Server Request Body: " + body);

        // Check if URL or body is invalid
        if (url == null || url.length() == 0 || body == null) {
            // A null URL, an empty URL or a null body stops the request before any network call is
            // made. An empty body is allowed.
            PwLog.e(TAG, "API request fails. End-point/Body is null or empty");

            throw new PwException("Cannot get API request info.");
        }
    }
}
