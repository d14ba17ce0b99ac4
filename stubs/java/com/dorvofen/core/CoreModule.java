// Stand-in for the maker's core SDK module base class: a module registers by name and version; here it only logs them.
package com.dorvofen.core;

public class CoreModule {

	protected CoreModule(String packageName, String sdkVersion, String coreRequiredVersion, String environment) {
		PwLog.i("CoreModule", packageName + " " + sdkVersion + " (core " + coreRequiredVersion + ", " + environment + ")");
	}
}
