/*
 * Binds launcher ResolveInfo entries to list rows. The base ArrayAdapter inflates or reuses the
 * row and writes the item's toString into app_label. getView then replaces that text with the
 * label loaded through the PackageManager and fills app_icon with the loaded icon.
 */
package com.app.devichand.permissions.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.devichand.permissions.R;

import java.util.List;

/**
 * Shows each app's icon and label; the row layout holds app_icon and app_label.
 */
public class ApplicationInfoAdapter extends ArrayAdapter<ResolveInfo> {

  public ApplicationInfoAdapter(Context context, int resource, List<ResolveInfo> resolveInfos) {
    // Passing R.id.app_label as the text field id lets ArrayAdapter find its TextView inside a
    // larger row. Without it, the base class expects the whole row to be a TextView.
    super(context, resource, R.id.app_label, resolveInfos);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    PackageManager packageManager = getContext().getPackageManager();
    ResolveInfo resolveInfo = getItem(position);
    ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(resolveInfo.loadIcon(packageManager));
    ((TextView) view.findViewById(R.id.app_label)).setText(resolveInfo.loadLabel(packageManager));
    return view;
  }

}
