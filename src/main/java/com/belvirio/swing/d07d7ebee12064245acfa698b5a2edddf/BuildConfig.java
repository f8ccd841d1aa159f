package com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5000;
  public static final String VERSION_NAME = "0.5";
  // Fields from build type: release
  public static final long _BUILDINFO_TIMESTAMP = 1692843856516l;
}
