package com.bralefen.byteeffect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bralefen.byteeffect";
  public static final String BUILD_TYPE = "release";
  public static final boolean FORCE_HTTPS = true;
  public static final boolean USE_STETHO = false;
}
