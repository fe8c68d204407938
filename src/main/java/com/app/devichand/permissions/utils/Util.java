package com.app.devichand.permissions.utils;

public class Util {

  /**
   * Maps "android.permission.CAMERA" to "CAMERA" and returns null without that prefix. The
   * argument is a regex, so each dot matches any character.
   */
  public static String getPermisisonName(String perm) {
    String[] split = perm.split("android.permission.");
    if (split.length > 1) {
      return split[1];
    }
    return null;
  }

  public static String getPermisisonGpName(String perm) {
    if (perm != null) {
      String[] split = perm.split("android.permission-group.");
      if (split.length > 1) {
        return split[1];
      }
    }
    return null;
  }

}
