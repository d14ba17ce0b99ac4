// Stand-in for the maker's app-config SDK listener: told on the main thread how the config fetch ended.
package com.dorvofen.appkit.core;

import com.dorvofen.appkit.configuration.models.PWAppConfiguration;

public interface PWAppKitListener {
	void onConfigurationFetched(PWAppConfiguration configuration, boolean requiresUpgrade);
	void onConfigurationFetchFailed();
}
