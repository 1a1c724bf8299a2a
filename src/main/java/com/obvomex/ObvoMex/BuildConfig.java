package com.obvomex.ObvoMex;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.obvomex.ObvoMex.Nflpa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "makemojioffBuilder_generated_app";
  public static final int VERSION_CODE = 2400;
  public static final String VERSION_NAME = "2400";
  // Field from product flavor: mm
  public static final String FLAVOR_mm = "makemojioff";
  // Field from product flavor: default
  public static final String FLAVOR_default = "builder_generated_app";
}
