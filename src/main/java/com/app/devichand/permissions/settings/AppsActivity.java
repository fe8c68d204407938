/*
 * Builds the apps screen. onCreate sets up a custom action bar with two navigation dots and
 * queries every activity that answers MAIN with the LAUNCHER category. It keeps those whose
 * application PermissionsActivity.isSystemPackage rejects and hands them to
 * ApplicationInfoAdapter. onListItemClick reads the tapped ResolveInfo back from that adapter and
 * passes its package name to PermissionsActivity.startAppSettingPage.
 */
package com.app.devichand.permissions.settings;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.devichand.permissions.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable user apps. Tapping an app opens its system settings page.
 */
public class AppsActivity extends ListActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission);
    ActionBar actionBar = getActionBar();
    // The dot views belong to the custom action bar layout, so they are looked up only after it is
    // set as the custom view; with no action bar they are never wired.
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setCustomView(R.layout.custom_action_bar);
      actionBar.setDisplayShowCustomEnabled(true);
      // The dots mark the current screen; this screen has the apps dot lit.
      ((ImageView) findViewById(R.id.dot_apps)).setImageResource(R.drawable.yellow_dot);
      ImageView imgPerms = (ImageView) findViewById(R.id.dot_permission);
      imgPerms.setImageResource(R.drawable.gray_dot);
      imgPerms.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(AppsActivity.this, PermissionsActivity.class));
        }
      });
    }
    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
    // Flags 0 adds no match filtering. The list is not deduplicated by package, so an app with two
    // launcher activities shows two rows.
    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
      if (!PermissionsActivity.isSystemPackage(resolveInfo.activityInfo.applicationInfo)) {
        resolveInfos.add(resolveInfo);
      }
    }
    setListAdapter(new ApplicationInfoAdapter(this, R.layout.app_list_row, resolveInfos));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // The position indexes the adapter's list, which holds resolveInfos in query order, so the
    // cast always meets a ResolveInfo.
    ResolveInfo resolveInfo = (ResolveInfo) getListAdapter().getItem(position);
    PermissionsActivity.startAppSettingPage(this, resolveInfo.activityInfo.packageName);
  }

}
