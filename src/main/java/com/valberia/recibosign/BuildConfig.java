package com.valberia.recibosign;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valberia.recibosign.mobile.qa";
  public static final String BUILD_TYPE = "qa";
  public static final String FLAVOR = "mobile";
  public static final String FORM_FACTOR = "mobile";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.11.4-exp011-mobile-qa";
  public static final String API_BASE_URL = "http://203.0.113.10:18082/";
}
