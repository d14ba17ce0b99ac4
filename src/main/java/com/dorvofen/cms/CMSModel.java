/*
 * Validates that a parsed JSON response holds the keys a container needs before it is wrapped in a
 * PwContainer. The keys are checked in a fixed order, and only the first missing one is logged.
 */
package com.dorvofen.cms;

import com.dorvofen.cms.models.PwContainer;
import com.dorvofen.core.PwLog;

import org.json.JSONObject;

/**
 *
 * Integrity check of a given JSONObject instance as a PwContainer
 */
class CMSModel {

    public static final String TAG = "ValidateAPIResponse";

    /**
     * @return PwContainer object if valid. returns null on failed parsing.
     */
    public static PwContainer createContainer(JSONObject data) {
        PwContainer container = null;
        // A null argument, or any one of id, name, tags, createdAt or updatedAt missing, returns
        // null. All five must be present to construct the container.
        if(data == null){
            PwLog.i(TAG, "containerIsValid has null argument.");
        }
        else if(!data.has("id")){
            PwLog.i(TAG, getErrorMessage("Container", "id"));
        }
        else if(!data.has("name")){
            PwLog.i(TAG, getErrorMessage("Container", "name"));
        }
        else if(!data.has("tags")){
            PwLog.i(TAG, getErrorMessage("Container", "tags"));
        }

        else if(!data.has("createdAt")){
            PwLog.i(TAG, getErrorMessage("Container", "createdAt"));
        }
        else if(!data.has("updatedAt")){
            PwLog.i(TAG, getErrorMessage("Container", "updatedAt"));
        }else{
            container = new PwContainer(data);
        }
        return container;
    }

    private static String getErrorMessage(String objName, String key) {
        // Returns null if either argument is null. Here it is only called with literal strings.
        if(key == null || objName == null){
            return null;
        }

        return ("Validating "+ objName +" payload response. Expected key "+ key + " is not in response.");
    }

}
