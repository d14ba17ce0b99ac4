/*
 * Loads the SDK settings from a classpath properties file once, when the class is first loaded.
 * The four constants keep those values for the life of the process.
 */
package com.dorvofen.cms;

import java.io.InputStream;
import java.util.Properties;

public final class Config {

    public static final String SDK_VERSION;
    public static final String ENVIRONMENT;

    protected static final String CORE_REQUIRED_VERSION;
    protected static final String BASE_URL;

    static{
        Properties prop = new Properties();
        try {
            String configPropPath = "com/dorvofen/cms/internal/config.properties";
            try (InputStream in = Config.class.getClassLoader().getResourceAsStream(configPropPath)) {
                prop.load(in);
            }

            ENVIRONMENT = prop.getProperty("environment");
            SDK_VERSION = prop.getProperty("sdkVersion");
            CORE_REQUIRED_VERSION = prop.getProperty("coreReq");
            BASE_URL = prop.getProperty("baseUrl");
        } catch (Exception e) {
            // Any failure while reading, including an absent resource, becomes a RuntimeException.
            // A key missing from the file simply leaves its constant null.
            throw new RuntimeException("Could not read config.properties file.", e);
        }

    }
}
