/*
 * Drives PermissionsActivity and AppsActivity through Robolectric against a shadowed package
 * manager. Before each test, three permission groups and four packages are registered: a
 * launchable user app holding LOCATION and CAMERA permissions, a system app and a non-launchable
 * app holding READ_CONTACTS, and a launchable user app whose permissions map to no registered
 * group. Helpers start the permission screen and wait for its background load, read adapter items,
 * tap rows and read which drawable a navigation dot shows. Each test then checks a list, a header,
 * a dot or the next started Intent.
 */
package com.app.devichand.permissions.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.devichand.permissions.R;
import com.app.devichand.permissions.utils.PermissionGroupMapping;
import com.app.devichand.permissions.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The app's jobs, run through its activities with apps put into the package manager. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsAppTest {

  /**
   * Shadow of the application's package manager; the packages, permissions and launcher filters
   * added through it are what the activities query.
   */
  private ShadowPackageManager packageManager;

  @Before
  public void installApps() {
    packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // The maps are static and outlive a test: each test starts them empty.
    PermissionGroupMapping.pmToGroupMapping.clear();
    PermissionGroupMapping.pmGroupToGpDescription.clear();
    // Group names carry the android.permission-group. prefix that Util.getPermissionGpName strips,
    // so the group keys become LOCATION, CAMERA and CONTACTS.
    addGroup("LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
    addGroup("CAMERA", "CAMERA");
    addGroup("CONTACTS", "READ_CONTACTS");
    PermissionInfo internet = new PermissionInfo();
    internet.name = "android.permission.INTERNET";
    packageManager.addPermissionInfo(internet);
    install("com.example.maps", 0, true, "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA");
    // Both READ_CONTACTS holders are kept out of listings, one by FLAG_SYSTEM and one by having no
    // launcher activity, so CONTACTS never appears as a group although it is registered.
    install("com.example.system", ApplicationInfo.FLAG_SYSTEM, true, "android.permission.READ_CONTACTS");
    install("com.example.service", 0, false, "android.permission.READ_CONTACTS");
    // This app's READ_CONTACTS has a non-android prefix and INTERNET was registered with no group,
    // so it adds no group row; it still appears on the apps screen.
    install("com.example.other", 0, true, "com.example.permission.READ_CONTACTS",
        "android.permission.INTERNET");
  }

  private void addGroup(String group, String... permissions) {
    PermissionGroupInfo groupInfo = new PermissionGroupInfo();
    groupInfo.name = "android.permission-group." + group;
    // The description becomes the page header when the group is opened, e.g. LOCATION access.
    groupInfo.nonLocalizedDescription = group + " access";
    packageManager.addPermissionGroupInfo(groupInfo);
    for (String permission : permissions) {
      PermissionInfo permissionInfo = new PermissionInfo();
      permissionInfo.name = "android.permission." + permission;
      permissionInfo.group = groupInfo.name;
      packageManager.addPermissionInfo(permissionInfo);
    }
  }

  private void install(String packageName, int flags, boolean launchable, String... permissions) {
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = packageName;
    packageInfo.requestedPermissions = permissions;
    packageInfo.applicationInfo = new ApplicationInfo();
    packageInfo.applicationInfo.packageName = packageName;
    packageInfo.applicationInfo.flags = flags;
    // The label is the package name minus com.example., e.g. maps, which the app row is expected
    // to show.
    packageInfo.applicationInfo.nonLocalizedLabel = packageName.substring("com.example.".length());
    packageManager.installPackage(packageInfo);
    // Only launchable packages get a .Main activity with a MAIN/LAUNCHER filter, which is what
    // AppsActivity's query matches.
    if (launchable) {
      ComponentName component = new ComponentName(packageName, packageName + ".Main");
      packageManager.addActivityIfNotPresent(component);
      IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
      filter.addCategory(Intent.CATEGORY_LAUNCHER);
      packageManager.addIntentFilterForActivity(component, filter);
    }
  }

  /** Starts PermissionsActivity and waits for its worker thread to set the group list. */
  private PermissionsActivity startPermissions() throws InterruptedException {
    PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
    // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper on each
    // pass so the result posted by the worker runs; if the adapter is still null, the caller's
    // assertions fail.
    for (int i = 0; i < 500 && activity.getListAdapter() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  private static List<Object> items(ListAdapter adapter) {
    List<Object> items = new ArrayList<Object>();
    for (int i = 0; i < adapter.getCount(); i++) {
      items.add(adapter.getItem(i));
    }
    return items;
  }

  private static String packageAt(ListAdapter adapter, int position) {
    return ((ResolveInfo) adapter.getItem(position)).activityInfo.packageName;
  }

  private static int dot(Activity activity, int id) {
    ImageView dot = (ImageView) activity.findViewById(id);
    // getCreatedFromResId gives the drawable resource the image was set from, so a dot compares
    // directly against yellow_dot or gray_dot.
    return shadowOf(dot.getDrawable()).getCreatedFromResId();
  }

  private static String header(Activity activity) {
    return ((TextView) activity.findViewById(R.id.page_description)).getText().toString();
  }

  private static void tap(Activity activity, int position) {
    shadowOf(((ListActivity) activity).getListView()).performItemClick(position);
  }

  private PermissionsActivity openGroup(String group) throws InterruptedException {
    PermissionsActivity activity = startPermissions();
    // indexOf returns -1 for a group not in the list, which would tap an invalid position.
    tap(activity, items(activity.getListAdapter()).indexOf(group));
    return activity;
  }

  @Test
  public void startListsTheGroupsOfLaunchableUserApps() throws InterruptedException {
    PermissionsActivity activity = startPermissions();
    ListAdapter adapter = activity.getListAdapter();
    List<Object> groups = items(adapter);
    // Only com.example.maps is launchable, non-system and holds grouped android permissions, and
    // its two LOCATION permissions collapse into one row, giving 2.
    assertEquals(2, groups.size());
    assertTrue(groups.contains("LOCATION") && groups.contains("CAMERA"));
    // getView is called directly because the adapter item is the raw name and only the rendered
    // row holds the title-cased text.
    TextView row = (TextView) adapter.getView(groups.indexOf("LOCATION"), null, activity.getListView());
    assertEquals("Location", row.getText().toString());
    assertEquals(activity.getString(R.string.permission_text), header(activity));
    assertEquals(R.drawable.yellow_dot, dot(activity, R.id.dot_permission));
    assertEquals(R.drawable.gray_dot, dot(activity, R.id.dot_apps));
    Dialog progress = ShadowDialog.getLatestDialog();
    // The last dialog created must be the loading ProgressDialog, dismissed once the groups were
    // set.
    assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
  }

  @Test
  public void tappingAGroupListsItsAppsOnce() throws InterruptedException {
    PermissionsActivity activity = openGroup("LOCATION");
    ListAdapter adapter = activity.getListAdapter();
    // One row even though maps requests two LOCATION permissions, so apps are not repeated per
    // permission.
    assertEquals(1, adapter.getCount());
    assertEquals("com.example.maps", packageAt(adapter, 0));
    View row = adapter.getView(0, null, activity.getListView());
    assertEquals("maps", ((TextView) row.findViewById(R.id.app_label)).getText().toString());
    assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
    assertEquals("LOCATION access", header(activity));
  }

  @Test
  public void tappingAnAppOpensItsAppInfoOrTheAppsSettings() throws InterruptedException {
    PermissionsActivity activity = openGroup("CAMERA");
    tap(activity, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    assertEquals("package:com.example.maps", started.getDataString());

    // Registering a manage-applications handler and turning on checkActivities makes startActivity
    // throw for any intent no activity resolves; the second tap then expects the
    // manage-applications intent instead of the details one.
    ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Apps");
    packageManager.addActivityIfNotPresent(settings);
    IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    packageManager.addIntentFilterForActivity(settings, filter);
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    tap(activity, 0);
    assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS,
        shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void homeRestoresTheGroupsOrOpensTheAppsScreen() throws InterruptedException {
    PermissionsActivity activity = openGroup("CAMERA");
    // The first home press inside a group restores the group list and starts nothing; the second,
    // pressed at the group list, starts AppsActivity.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.getListAdapter() instanceof PermissionInfoAdapter);
    assertEquals(2, activity.getListAdapter().getCount());
    assertEquals(activity.getString(R.string.permission_text), header(activity));
    assertNull(shadowOf(activity).getNextStartedActivity());

    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertEquals(AppsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void optionsItemsOpenTheirScreens() throws InterruptedException {
    PermissionsActivity activity = startPermissions();
    // Each options item starts its screen even when it is the one already shown.
    shadowOf(activity).clickMenuItem(R.id.permissions_item);
    assertEquals(PermissionsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.apps_item);
    assertEquals(AppsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void dotsOpenTheAppsScreenAndReset() throws InterruptedException {
    PermissionsActivity activity = startPermissions();
    // After the apps dot starts AppsActivity, this activity's dots have swapped colours, and
    // clicking the permission dot swaps them back.
    activity.findViewById(R.id.dot_apps).performClick();
    assertEquals(AppsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(R.drawable.yellow_dot, dot(activity, R.id.dot_apps));
    assertEquals(R.drawable.gray_dot, dot(activity, R.id.dot_permission));
    activity.findViewById(R.id.dot_permission).performClick();
    assertEquals(R.drawable.gray_dot, dot(activity, R.id.dot_apps));
    assertEquals(R.drawable.yellow_dot, dot(activity, R.id.dot_permission));
  }

  @Test
  public void appsScreenListsLaunchableUserApps() {
    // No polling is needed, since AppsActivity builds its list on the main thread in onCreate.
    AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
    ListAdapter adapter = activity.getListAdapter();
    List<String> packages = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) {
      packages.add(packageAt(adapter, i));
    }
    assertTrue(packages.contains("com.example.maps") && packages.contains("com.example.other"));
    // The system app is dropped by isSystemPackage and the service app by having no launcher
    // filter.
    assertFalse(packages.contains("com.example.system") || packages.contains("com.example.service"));
    assertEquals(R.drawable.yellow_dot, dot(activity, R.id.dot_apps));

    tap(activity, packages.indexOf("com.example.maps"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    assertEquals("package:com.example.maps", started.getDataString());

    activity.findViewById(R.id.dot_permission).performClick();
    assertEquals(PermissionsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void namesAndGroupMappings() {
    assertEquals("CAMERA", Util.getPermissionName("android.permission.CAMERA"));
    // Names without the android.permission. or android.permission-group. prefix, and null, give
    // null.
    assertNull(Util.getPermissionName("CAMERA"));
    assertEquals("LOCATION", Util.getPermissionGpName("android.permission-group.LOCATION"));
    assertNull(Util.getPermissionGpName("LOCATION"));
    assertNull(Util.getPermissionGpName(null));
    assertEquals("Access Fine Location", PermissionsActivity.toCamelCase("ACCESS_FINE_LOCATION"));

    // getAllPermissions fills the static maps from the shadowed package manager: permission short
    // name to group short name, and group short name to its description.
    PermissionGroupMapping.getAllPermissions(RuntimeEnvironment.getApplication());
    assertEquals("LOCATION", PermissionGroupMapping.pmToGroupMapping.get("ACCESS_COARSE_LOCATION"));
    assertEquals("CONTACTS", PermissionGroupMapping.pmToGroupMapping.get("READ_CONTACTS"));
    assertEquals("CAMERA access", PermissionGroupMapping.pmGroupToGpDescription.get("CAMERA"));
  }

}
