package pl.dorremex.RunCalc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.dorremex.RunCalc";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1514;
  public static final String VERSION_NAME = "15.14";
}
