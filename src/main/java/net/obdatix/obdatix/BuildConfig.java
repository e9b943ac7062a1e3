package net.obdatix.obdatix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "am.doit.dohome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sibo";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "1.6.5";
}
