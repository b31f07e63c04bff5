/*
 * Process-wide holder, created eagerly, for the application id. The id stays null until
 * setApplicationId first sets it.
 */
package com.taltalia.common;

/**
 * The application id that the common library reports.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private String applicationId;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
