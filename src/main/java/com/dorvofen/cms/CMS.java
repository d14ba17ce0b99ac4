package com.dorvofen.cms;

import android.content.Context;

import com.dorvofen.core.exceptions.PwException;

import org.json.JSONObject;

/**
 * Interface for interacting with all calls for the Dorvofen's Content Management
 * System (CMS) API.
 */
interface CMS {

	/**
	 * Get Containers API.
	 * @param context Current context.
	 * @return Return a {@link com.dorvofen.cms.models.PwContainers} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwContainers getContainers(Context context) throws PwException;
	
	/**
	 * Get Containers using tags API.
	 * @param context Current context.
	 * @param anyTags Any tags to filter.
	 * @param allTags All tags to filter.
	 * @return Return a {@link com.dorvofen.cms.models.PwContainers} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwContainers getContainers(Context context,
															  String[] anyTags, 
															  String[] allTags) throws PwException;
	
	/**
	 * Get Container API.
	 * @param context Current context.
	 * @param containerId Container ID to retrieve.
	 * @return Return a {@link com.dorvofen.cms.models.PwContainer} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwContainer getContainer(Context context, 
												   		    String containerId) throws PwException;
	
	/**
	 * Get Schemas API.
	 * @param context Current context.
	 * @return Return a {@link com.dorvofen.cms.models.PwSchemas} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwSchemas getSchemas(Context context) throws PwException;
	
	/**
	 * Get Schemas using tags API.
	 * @param context Current context.
	 * @param anyTags Any tags to filter.
	 * @param allTags All tags to filter.
	 * @return Return a {@link com.dorvofen.cms.models.PwSchemas} model. 
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwSchemas getSchemas(Context context, String[] anyTags, String[] allTags) throws PwException;
	
	/**
	 * Get a Schema API.
	 * @param context Current context.
	 * @param schemaId Schema ID to retrieve.
	 * @return Return a {@link com.dorvofen.cms.models.PwSchema} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwSchema getSchema(Context context, String schemaId) throws PwException;

	/**
	 * Get a Structure API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param depth Depth results.
	 * @param resolve Resolve Child Structures and Schemas.
	 * @return Return a {@link com.dorvofen.cms.models.PwStructures} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwStructures getStructures(Context context,
															  String containerId,
															  int depth,
                                                              boolean resolve) throws PwException;
	
	/**
	 * Get a single Structure API.
	 * @param context Current context.
	 * @param structureId Structure ID.
	 * @param resolve Resolve child structure and schemas.
     * @param containerId optional
     * @param depth optional
	 * @return Return a {@link com.dorvofen.cms.models.PwStructure} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwStructure getStructure(Context context,
															int structureId,
															String containerId,
															int depth,
                                                            boolean resolve) throws PwException;
	
	/**
	 * Get Contents by Structure API.
	 * @param context Current context.
	 * @param structureId Structure ID.
	 * @param containerId Container ID.
	 * @param limit Paging limit.
	 * @param offset Data offset from index 0.
	 * @return Return a {@link com.dorvofen.cms.models.PwContents} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwContents getContents(Context context, int structureId, String containerId, int limit, int offset) throws PwException;
	
	/**
	 * Get Contents by Parent Content API.
	 * @param context Current context.
	 * @param structureId Structure ID.
	 * @param containerId Container ID.
	 * @param parentId Parent content ID.
	 * @param limit Paging limit.
	 * @param offset Data offset from index 0.
	 * @return Return a {@link com.dorvofen.cms.models.PwContents} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwContents getContents(Context context, String containerId, int structureId, String parentId, int limit, int offset) throws PwException;
	
	/**
	 * Get Contents by Parent Content API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param parentId Parent content ID.

	 * @param limit Paging limit.
	 * @param offset Data offset from index 0.
	 * @return Return a {@link com.dorvofen.cms.models.PwContents} model.
	 * @throws PwException if there are any errors.
	 */
	public com.dorvofen.cms.models.PwContents getContents(Context context, String containerId, String parentId, int limit, int offset) throws PwException;
	
	/**
	 * Get a Content API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param contentId Content ID.
	 * @return Return a JSONObject that contain the content model.
	 * @throws PwException if there are any errors.
	 */
	public JSONObject getContent(Context context, String containerId, String contentId) throws PwException;
	
	/**
     * Get a Content API.
     * @param context Current context.
     * @param containerId Container ID.
     * @param contentId Content ID.
     * @param structureId Structure ID.
     * @return Return a JSONObject that contain the content model.
     * @throws PwException if there are any errors.
     */
    public JSONObject getContent(Context context, String containerId, String contentId, int structureId) throws PwException;
	
	/**
	 * Add a Content API.
	 * @param context Current context.
	 * @param containerId Container ID.
	 * @param structureId Structure ID.
	 * @param parentId Parent structure ID.
	 * @param jsonData JSONObject model to create the content.
	 * @throws PwException if there are any errors.
	 */
	public void addContent(Context context, String containerId, int structureId, 
						   String parentId, JSONObject jsonData) throws PwException;
	
	/**
	 * Add a Content API.
	 * @param context Current context.
	 * @param containerId Container ID.
     * @param structureId Structure ID.
	 * @param jsonData JSONObject model to create the content.
	 * @throws PwException if there are any errors.
	 */
	public void addContent(Context context, String containerId, int structureId, JSONObject jsonData) throws PwException;
	
	/**
	 * Update a Content (with new Content) API.
	 * @param context Current context.
	 * @param contentId Content ID.
	 * @param newContent JSONObject of new content.
	 * @param structureId Structure ID.
	 * @throws PwException if there are any errors.
	 */
	public void updateContent(Context context, String contentId, JSONObject newContent, int structureId) throws PwException;

    /**
     * Update a content based on contentId with parentId.
     * @param context Current context.
     * @param structureId Structure Id.
     * @param contentId Content Id.
     * @param parentId Parent Id.
     * @param newContent New content.
     * @throws PwException if there are any errors.
     */
    public void updateContent(Context context, int structureId, String contentId, String parentId, JSONObject newContent) throws PwException;
	
	/**
	 * Delete a content API.
	 * @param context Current context.
	 * @param contentId Content ID.
	 * @param isRecursive Bool indicating if child contents will be deleted.
	 * @throws PwException if there are any errors.
	 */
	public void deleteContent(Context context, String contentId, boolean isRecursive) throws PwException;
	
	/**
	 * Delete a content API, including all its children.
	 * @param context Current context.
	 * @param contentId Content ID.
	 * @throws PwException if there are any errors.
	 */
	public void deleteContentAllChildren(Context context, String contentId) throws PwException;

}
