package com.belvofen.webtv.client.android;

import java.util.Date;

public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
  public static final String AUTHORITY = "zaaptv";
  public static final String APPLICATION_ID = "com.zaaptv.mw.client.atv";
  public static final Date buildTime = new Date(1519323051110L);
  public static final int VERSION_CODE = 509;
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String FLAVOR_brand = "zaaptv";
  public static final String VERSION_NAME = "0.5.9-DEBUG";
  public static final String FLAVOR_mode = "atv";
  public static final String FLAVOR = "zaaptvAtv";
  public static final String gitVersion = "bd917c8";
}
