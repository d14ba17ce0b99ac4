/*
 * Public static facade of the CMS SDK, with one call per CMS operation. Each static method creates
 * a new CMSImp, forwards its arguments unchanged and returns the result or lets PwException
 * propagate. No CMSImp instance is kept between calls. The singleton returned by getInstance is
 * separate: the static calls do not use it, and its constructor goes through CMSModule.
 */
package com.dorvofen.cms;

import android.content.Context;

import com.dorvofen.cms.models.PwContainer;
import com.dorvofen.cms.models.PwContainers;
import com.dorvofen.cms.models.PwContents;
import com.dorvofen.cms.models.PwSchema;
import com.dorvofen.cms.models.PwSchemas;
import com.dorvofen.cms.models.PwStructure;
import com.dorvofen.cms.models.PwStructures;
import com.dorvofen.core.exceptions.PwException;

import org.json.JSONObject;

/**
 * This is the entry point to the Media-as-a-Service CMS SDK
 *
 */
public final class PwCMSModule extends CMSModule {

    /**
     * Lazily created singleton, reused on every later getInstance call.
     */
    private static PwCMSModule mInstance;

    /**
     * Singleton PwCMSModule instance
     */
    public static PwCMSModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwCMSModule();
        }

        return mInstance;
    }

    /**
     * Returns all containers with no filtering.
     */
    public static PwContainers getContainers(Context context) throws PwException{
        // A fresh CMSImp is built on each call, so nothing carries over from one request to the
        // next through this class.
        return new CMSImp().getContainers(context);
    }

    /**
     * Returns containers filtered by the 'any' and 'all' tags.
     */
    public static PwContainers getContainers(Context context, String[] any, String[] all) throws PwException {
        return new CMSImp().getContainers(context, any, all);
    }

    /**
     * Returns Container object for a given container ID.
     */
    public static PwContainer getContainer(Context context, String containerId) throws PwException {
        return new CMSImp().getContainer(context, containerId);
    }

    /**
     * Returns all schemas for current app.
     */
    public static PwSchemas getSchemas(Context context) throws PwException{
        return new CMSImp().getSchemas(context);
    }

    /**
     * Returns schemas filtered by the 'any' and 'all' tags.
     */
    public static PwSchemas getSchemas(Context context, String[] any, String[] all) throws PwException {
        return new CMSImp().getSchemas(context, any, all);
    }

    /**
     * Looks up a single schema by its ID through CMSImp, alongside the list forms above.
     */
    public static PwSchema getSchema(Context context, String schemaId) throws PwException {
        return new CMSImp().getSchema(context, schemaId);
    }

    /**
     * Returns structures of a container for the given depth, optionally with their schema.
     */
    public static PwStructures getStructures(Context context, String containerId, int depth, boolean withSchema) throws PwException {
        return new CMSImp().getStructures(context, containerId, depth, withSchema);
    }

    /**
     * Takes both structureId and containerId, plus the same depth and withSchema as getStructures.
     */
    public static PwStructure getStructure(Context context, int structureId, String containerId, int depth, boolean withSchema) throws PwException {
        return new CMSImp().getStructure(context, structureId, containerId, depth, withSchema);
    }

    /**
     * The getContents overloads are told apart only by parameter types and order. This one has
     * containerId, then int structureId, then parentId.
     */
    public static PwContents getContents(Context context, String containerId, int structureId, String parentId, int limit, int offset) throws PwException {
        return new CMSImp().getContents(context, containerId, structureId, parentId, limit, offset);
    }

    /**
     * Has no structureId. A String parentId follows containerId directly.
     */
    public static PwContents getContents(Context context, String containerId, String parentId, int limit, int offset) throws PwException {
        return new CMSImp().getContents(context, containerId, parentId, limit, offset);
    }

    /**
     * Starts with the int structureId before containerId and has no parentId. Swapping the first
     * two arguments selects a different overload.
     */
    public static PwContents getContents(Context context, int structureId, String containerId, int limit, int offset) throws PwException {
        return new CMSImp().getContents(context, structureId, containerId, limit, offset);
    }

    public static JSONObject getContent(Context context, String containerId, String contentId) throws PwException {
        return new CMSImp().getContent(context, containerId, contentId);
    }

    /**
     * Same as the three-argument getContent, with an extra structureId passed on to CMSImp.
     */
    public static JSONObject getContent(Context context, String containerId, String contentId, int structureId) throws PwException {
        return new CMSImp().getContent(context, containerId, contentId, structureId);
    }

    public static void addContent(Context context, String containerId, int structureId, String parentId, JSONObject data) throws PwException {
        new CMSImp().addContent(context, containerId, structureId, parentId, data);
    }

    /**
     * Same as the five-argument addContent but without a parentId.
     */
    public static void addContent(Context context, String containerId, int structureId, JSONObject data) throws PwException {
        new CMSImp().addContent(context, containerId, structureId, data);
    }

    /**
     * The two updateContent overloads differ in argument order: this one takes contentId first and
     * structureId last, with no parentId.
     */
    public static void updateContent(Context context, String contentId, JSONObject data, int structureId) throws PwException {
        new CMSImp().updateContent(context, contentId, data, structureId);
    }

    /**
     * Starts with the int structureId and additionally carries a parentId.
     */
    public static void updateContent(Context context, int structureId, String contentId, String parentId, JSONObject data) throws PwException {
        new CMSImp().updateContent(context, structureId, contentId, parentId, data);
    }

    /**
     * With isRecursive set, the request body asks for the content's children to be deleted too.
     */
    public static void deleteContent(Context context, String contentId, boolean isRecursive) throws PwException {
        new CMSImp().deleteContent(context, contentId, isRecursive);
    }

    /**
     * Forwards only contentId. Unlike deleteContent, there is no isRecursive flag.
     */
    public static void deleteContentAllChildren(Context context, String contentId) throws PwException {
        new CMSImp().deleteContentAllChildren(context, contentId);
    }
}
