package com.dorvofen.cms;

import com.dorvofen.core.CoreModule;

/**
 * Base CMSModule from which the CMS module inherits to provide namespacing.
 */
class CMSModule extends CoreModule {

    public static final String TAG = "CMSModule";
    protected static final String PACKAGE_NAME = "MaaSCMS";


    protected CMSModule() {
        // Registers under PACKAGE_NAME with the values from Config, so Config must load first.
        super(PACKAGE_NAME, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);

    }


}
