package com.ixrorel.h2o.nhra.util.analytics;

import com.ixrorel.h2o.nhra.core.NHRAApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the parameters of analytics events.
 */
public final class Params {

	/**
	 * The string resource with the given id, resolved through the application context.
	 */
	public static Object fetchResourcesParam(int resId) {
		return NHRAApplication.getAppContext().getResources().getString(resId);
	}

	/**
	 * A map holding the single entry key to value.
	 */
	public static Map<String, String> buildParameter(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}

	private Params() {
	}
}
