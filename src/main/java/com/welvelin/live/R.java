package com.welvelin.live;

/**
 * Facade for resources that can be used inside the java code. Resources are linked by names and IDs from <i>XML</i>
 * file resources declared in the {@code res} directory.
 */
public final class R {

  /** Nothing should be constructed from that class. */
  private R() {
  }

  /** String resources. */
  public static final class string {

    /** Nothing should be constructed from that class. */
    private string() {
    }

    /** Resource string with name {@code google_api_key}. */
    public static int google_api_key = 2131296289;

    /** Resource string with name {@code google_app_id}. */
    public static int google_app_id = 2131296290;

    /** Resource string with name {@code gcm_defaultSenderId}. */
    public static int gcm_defaultSenderId = 2131296288;

    /** Resource string with name {@code google_storage_bucket}. */
    public static int google_storage_bucket = 2131296292;

    /** Resource string with name {@code project_id}. */
    public static int project_id = 2131296354;

    /** Resource string with name {@code google_crash_reporting_api_key}. */
    public static int google_crash_reporting_api_key = 2131296291;

  }

  /** Style resources. */
  public static final class style {

    /** Nothing should be constructed from that class. */
    private style() {
    }

    /** Resource style with name {@code Theme_WelveLinCanli}. */
    public static int Theme_WelveLinCanli = 2131361802;

  }

  /** XML resources. */
  public static final class xml {

    /** Nothing should be constructed from that class. */
    private xml() {
    }

    /** Resource XML with name {@code update_file_paths}. */
    public static int update_file_paths = 2131492864;

  }

}
