package cn.mibetia.supersdk.demo.land;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lets.p3.huawei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "landTarget26";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "8.3";
  public static final String FLAVOR_Orientation = "land";
  public static final String FLAVOR_TargetSdkVersion = "target26";
}
