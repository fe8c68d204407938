/*
 * Strips the android permission or permission-group prefix, returning the remainder, or null when
 * the prefix is absent or the group is null.
 */
package com.app.devichand.permissions.utils;

public class Util {

  public static String getPermissionName(String perm) {
    String[] split = perm.split("android.permission.");
    if (split.length > 1) {
      return split[1];
    }
    return null;
  }

  public static String getPermissionGpName(String group) {
    if (group != null) {
      String[] split = group.split("android.permission-group.");
      if (split.length > 1) {
        return split[1];
      }
    }
    return null;
  }

}
