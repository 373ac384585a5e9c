package com.draveno.www;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  // Fields from the variant
  public static final String APPLICATION_ID = "com.draveno.www";
  // Fields from the variant
  public static final String LIBRARY_PACKAGE_NAME = "com.draveno.www";
  // Fields from default config.
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "flutterAar";
  public static final String FLAVOR = "play";
  public static final int VERSION_CODE = 297646690;
  public static final String VERSION_NAME = "1.2.8-fe47e9e";
  // Fields from product flavor: play
  public static final boolean USE_GOOGLE_DNS_FALLBACK = true;
}
