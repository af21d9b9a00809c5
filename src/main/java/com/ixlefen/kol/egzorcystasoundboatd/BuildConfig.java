package com.ixlefen.kol.egzorcystasoundboatd;

/**
 * Automatycznie wygenerowana klasa kompilacji. Nie modyfikuj!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixlefen.kol.egzorcystasoundboatd";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "3.8";
}
