/*
 * Lists the permission groups requested by user-installed launchable apps and, on tap, the apps in
 * that group; tapping an app opens its system settings page. onCreate starts LoadPermsInfo. Its
 * background step fills the static maps in PermissionGroupMapping, then filterSystemApps builds
 * permissionAppMap and the permissions list, and onPostExecute shows that list. The class of the
 * current list adapter serves as the screen mode: a PermissionInfoAdapter means the group list and
 * an ApplicationInfoAdapter means one group's apps. onListItemClick and the home button both
 * branch on it.
 */
package com.app.devichand.permissions.settings;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.devichand.permissions.R;
import com.app.devichand.permissions.utils.PermissionGroupMapping;
import com.app.devichand.permissions.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionsActivity extends ListActivity {

  private PackageManager packageManager = null;
  /**
   * Short group name (text after the android.permission-group. prefix) to the launcher entries of
   * apps requesting any permission in that group, with no repeated entry; a group can map to an
   * empty list when none of its requesting apps has a launcher entry.
   */
  private Map<String, List<ResolveInfo>> permissionAppMap = new HashMap<String, List<ResolveInfo>>();
  /**
   * Only groups with at least one app; order comes from a HashSet and is unspecified, and list
   * positions index into it in onListItemClick.
   */
  private List<String> permissions = new ArrayList<String>();

  /**
   * Built on the background thread and attached in onPostExecute.
   */
  private ArrayAdapter listadaptor = null;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission);
    showPermissionsLayout(getString(R.string.permissions_menu));
    if (getActionBar() != null) {
      ActionBar mActionBar = this.getActionBar();
      mActionBar.setDisplayHomeAsUpEnabled(false);
      mActionBar.setDisplayShowHomeEnabled(false);
      mActionBar.setDisplayShowTitleEnabled(false);
      LayoutInflater mInflater = LayoutInflater.from(this);
      View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
      mActionBar.setCustomView(mCustomView);
      mActionBar.setDisplayShowCustomEnabled(true);
      applyActionBarListener(this);
    }
    // Must be set before the task starts, because filterSystemApps reads it.
    packageManager = getPackageManager();
    new LoadPermsInfo().execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        // An app list is showing, so home goes back to the group list; from the group list it
        // opens AppsActivity instead.
        if (getListAdapter() instanceof ApplicationInfoAdapter) {
          TextView textView = (TextView) findViewById(R.id.page_description);
          textView.setText(getString(R.string.permission_text));
          setListAdapter(new PermissionInfoAdapter(this,
              R.layout.permission_list_row, permissions));
          if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
          }
        } else {
          startActivity(new Intent(this, AppsActivity.class));
        }
        break;
      case R.id.permissions_item:
        startActivity(new Intent(this, PermissionsActivity.class));
        break;
      case R.id.apps_item:
        startActivity(new Intent(this, AppsActivity.class));
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  private void showPermissionsLayout(String title) {
    if (getActionBar() != null) {
      getActionBar().setTitle(title);
    }
    TextView textView = (TextView) findViewById(R.id.page_description);
    textView.setText(getString(R.string.permission_text));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    if (getListAdapter() instanceof ApplicationInfoAdapter) {
      ResolveInfo resolveInfo = (ResolveInfo) getListAdapter().getItem(position);
      startAppSettingPage(this, resolveInfo.activityInfo.packageName);
    } else {
      super.onListItemClick(l, v, position, id);
      if (getActionBar() != null) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
      }
      // Position matches this list because the PermissionInfoAdapter was built over the same list.
      String permission = permissions.get(position);
      List<ResolveInfo> resolveInfos = permissionAppMap.get(permission);
      if (resolveInfos == null) {
        Toast.makeText(this, "No App is using this permission", Toast.LENGTH_LONG).show();
      } else {
        TextView textView = (TextView) findViewById(R.id.page_description);
        // Descriptions are keyed by short group name; without one, the name is shown reformatted,
        // e.g. "CALL_LOG" becomes "Call Log".
        String desc = PermissionGroupMapping.pmGroupToGpDescription.get(permission);
        if (desc == null || desc.isEmpty()) {
          textView.setText(toCamelCase(permission));
        } else {
          textView.setText(desc);
        }
        setListAdapter(new ApplicationInfoAdapter(this, R.layout.app_list_row, resolveInfos));
      }
    }
  }

  /**
   * Splits on underscores, proper-cases each part and joins them with single spaces, e.g. "CAMERA"
   * gives "Camera".
   */
  static String toCamelCase(String s){
    String[] parts = s.split("_");
    String camelCaseString = "";
    for(String part : parts){
      if (camelCaseString.isEmpty()) {
        camelCaseString = toProperCase(part);
      } else {
        camelCaseString = camelCaseString + " " + toProperCase(part);
      }
    }
    return camelCaseString;
  }

  /**
   * Upper-cases the first character and lower-cases the rest; s must be non-empty, since
   * substring(0, 1) throws on an empty string.
   */
  static String toProperCase(String s) {
    return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
  }

  public class LoadPermsInfo extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progress = null;

    @Override
    protected Void doInBackground(Void... params) {
      // Fills pmToGroupMapping, which filterSystemApps reads, so the order of these two calls
      // matters.
      PermissionGroupMapping.getAllPermissions(PermissionsActivity.this);
      filterSystemApps();
      listadaptor = new PermissionInfoAdapter(PermissionsActivity.this, R.layout.permission_list_row, permissions);
      return null;
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
      setListAdapter(listadaptor);
      // progress was created in onPreExecute, which runs before the background step.
      progress.dismiss();
      super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
      progress = ProgressDialog.show(PermissionsActivity.this, null, "Loading application info...");
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }
  }

  static boolean isSystemPackage(ApplicationInfo applicationInfo) {
    return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  private void filterSystemApps() {
    List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> rInfos = getPackageManager().queryIntentActivities(intent, 0);
    // Package name to launcher entry; when a package has several launcher activities, the last one
    // queried wins.
    Map<String, ResolveInfo> resolveInfoHashMap = new HashMap<String, ResolveInfo>();
    for (ResolveInfo resolveInfo : rInfos) {
      resolveInfoHashMap.put(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo);
    }
    Set<String> permissionSet = new HashSet<String>();
    for (int i = 0; i < list.size(); i++) {
      ApplicationInfo info = list.get(i);
      //Intent is not null for user application. Can be used to filter.
      if ((packageManager.getLaunchIntentForPackage(info.packageName) != null) && !isSystemPackage(info)) {
        try {
          PackageInfo packageInfo = getPackageManager().getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
          // This local array shadows the permissions field inside the try block; it is null when
          // the app requests nothing.
          String[] permissions = packageInfo.requestedPermissions;
          if (permissions == null) continue;
          for (String perm : permissions) {
            // Skips names without the android.permission. prefix, such as app-defined permissions.
            if (Util.getPermissionName(perm) == null) {
              continue;
            }
            perm = Util.getPermissionName(perm);
            // Null for permissions in no group or not seen by getAllPermissions, and those are
            // skipped.
            String group = PermissionGroupMapping.pmToGroupMapping.get(perm);
            if (group != null) {
              List<ResolveInfo> resolveInfos = permissionAppMap.get(group);
              // The list is created even when the app has no launcher entry, so it can stay empty,
              // and then the group is not added to permissionSet.
              if (resolveInfos == null) { //Non existing
                resolveInfos = new ArrayList<ResolveInfo>();
                permissionAppMap.put(group, resolveInfos);
              }
              if (resolveInfoHashMap.get(info.packageName) != null) {
                resolveInfos.add(resolveInfoHashMap.get(info.packageName));
                permissionSet.add(group);
              }
              // The same app may request two permissions of one group and add its ResolveInfo
              // object twice; passing the list through a HashSet removes the repeat but loses
              // order.
              Set<ResolveInfo> set = new HashSet<ResolveInfo>();
              set.addAll(resolveInfos);
              resolveInfos.clear();
              resolveInfos.addAll(set);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // Replaces the field with a fresh list rather than appending, so the shown groups are exactly
    // those found in this pass.
    this.permissions = new ArrayList<String>();
    permissions.addAll(permissionSet);
  }

  /**
   * Falls back to the general applications settings screen when no activity handles the per-app
   * details intent.
   */
  static void startAppSettingPage(Context context, String packageName) {
    try {
      //Open the specific App Info page:
      context.startActivity(newAppDetailsIntent(packageName));
    } catch (ActivityNotFoundException e) {
      //Open the generic Apps page:
      Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
      context.startActivity(intent);
    }
  }

  /**
   * Chooses by API level: GINGERBREAD and later use the public details action with a "package:"
   * URI, while older levels address the Settings class directly with an extra whose key differs
   * between FROYO and earlier. FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity
   * Context.
   */
  private static Intent newAppDetailsIntent(String packageName) {
    Intent intent = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(Uri.parse("package:" + packageName));
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("pkg", packageName);
    } else {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
    }
    return intent;
  }

  /**
   * Wires the two dots in the custom action bar, where yellow marks the current screen. The apps
   * dot opens AppsActivity and swaps colours, and the permissions dot only restores this screen's
   * colours.
   */
  private void applyActionBarListener(final Context context) {
    final ImageView imApps = (ImageView) findViewById(R.id.dot_apps);
    final ImageView imgPerms = (ImageView) findViewById(R.id.dot_permission);
    imApps.setImageResource(R.drawable.gray_dot);
    imgPerms.setImageResource(R.drawable.yellow_dot);
    imApps.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(context, AppsActivity.class));
        imApps.setImageResource(R.drawable.yellow_dot);
        imgPerms.setImageResource(R.drawable.gray_dot);
      }
    });

    imgPerms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imApps.setImageResource(R.drawable.gray_dot);
        imgPerms.setImageResource(R.drawable.yellow_dot);
      }
    });
  }

}
