/*
 * Builds static lookup tables from the platform's permission data. getAllPermissions maps each
 * permission's short name to its short group name and each group to its description, and
 * PermissionsActivity reads both maps. The maps start empty until that call runs, and repeated
 * calls overwrite entries.
 */
package com.app.devichand.permissions.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionGroupMapping {

  /**
   * Maps each dangerous (runtime) permission's short name to its short group name, both without
   * the android prefixes, in the same form as pmToGroupMapping.
   */
  public static Map<String, String> dangerousPmToGroupMapping = new HashMap<String, String>() {{
    put("READ_CALENDAR", "CALENDAR");
    put("WRITE_CALENDAR", "CALENDAR");
    put("CAMERA","CAMERA");
    put("READ_CONTACTS", "CONTACTS");
    put("WRITE_CONTACTS", "CONTACTS");
    put("GET_ACCOUNTS", "CONTACTS");
    put("ACCESS_FINE_LOCATION", "LOCATION");
    put("ACCESS_COARSE_LOCATION", "LOCATION");
    put("RECORD_AUDIO", "MICROPHONE");
    put("READ_PHONE_STATE", "PHONE");
    put("CALL_PHONE", "PHONE");
    put("READ_CALL_LOG", "PHONE");
    put("WRITE_CALL_LOG", "PHONE");
    put("ADD_VOICEMAIL", "PHONE");
    put("USE_SIP", "PHONE");
    put("PROCESS_OUTGOING_CALLS", "PHONE");
    put("BODY_SENSORS", "SENSORS");
    put("SEND_SMS", "SMS");
    put("RECEIVE_SMS", "SMS");
    put("READ_SMS", "SMS");
    put("RECEIVE_WAP_PUSH", "SMS");
    put("RECEIVE_MMS", "SMS");
    put("READ_EXTERNAL_STORAGE", "STORAGE");
    put("WRITE_EXTERNAL_STORAGE", "STORAGE");
  }};

  public static Map<String, String> pmToGroupMapping = new HashMap<String, String>();

  public static Map<String, String> pmGroupToGpDescription = new HashMap<String, String>();

  public static void getAllPermissions(Context context) {
    PackageManager pm = context.getPackageManager();
    List<PermissionGroupInfo> groupList = pm.getAllPermissionGroups(0);
    // The added null entry queries permissions belonging to no group; they are stored with a null
    // group, which callers skip.
    groupList.add(null);
    for (PermissionGroupInfo permissionGroup : groupList) {
      String name = (permissionGroup == null)? null : permissionGroup.name;
      try {
        List<PermissionInfo> permissionInfoList = pm.queryPermissionsByGroup(name, 0);
        for (PermissionInfo permissionInfo : permissionInfoList) {
          // Names without the android.permission. prefix all land under a single null key.
          pmToGroupMapping.put(Util.getPermissionName(permissionInfo.name), Util.getPermissionGpName(name));
        }
        CharSequence description = (permissionGroup == null)? null : permissionGroup.loadDescription(pm);
        // A group without a description gets no entry, not the text "null".
        if (description != null) {
          // Keyed by short group name, matching the values stored in pmToGroupMapping.
          pmGroupToGpDescription.put(Util.getPermissionGpName(name), String.valueOf(description));
        }
      } catch (PackageManager.NameNotFoundException e) {
        // do nothing
      }
    }
  }

}
