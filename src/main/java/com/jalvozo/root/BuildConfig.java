package com.jalvozo.root;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalvozo.root";
  public static final String BUILD_TYPE = "release";
  public static final String PRIVACY_BN = "http://203.0.113.10/migration-info/mi-policy_bn.php";
  public static final String PRIVACY_EN = "http://203.0.113.10/migration-info/mi-policy.php";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
