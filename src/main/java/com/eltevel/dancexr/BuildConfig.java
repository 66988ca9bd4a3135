package com.eltevel.dancexr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltevel.dancexr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 1317;
  public static final String VERSION_NAME = "2024.7.1317";
}
