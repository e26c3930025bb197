package com.welvelin.live;

/**
 * Automatic compile-time constants for the project. Values may be compared to booleans inside the main code to execute
 * debugging oriented actions.
 */
public final class BuildConfig {

  /** When a debugging build is run, the {@code DEBUG} constant will be set to {@code true}. */
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  /** Build type of the current build. */
  public static final String BUILD_TYPE = "debug";

  /** Application ID of the project. */
  public static final String APPLICATION_ID = "com.welvelin.live";

  /** Version code of the current build. */
  public static final int VERSION_CODE = 19;

  /** Version name for current build, to be displayed for end users. */
  public static final String VERSION_NAME = "0.7.6";

}
