package com.bralefen.base.permission;

/**
 * What permission and privacy screens need from the application: finishing its start-up once the
 * user has granted the base permissions.
 */
public interface BaseApplicationI {
    void initBaseApplication();
}
