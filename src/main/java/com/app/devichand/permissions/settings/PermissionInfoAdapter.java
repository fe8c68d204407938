/*
 * Lists permission group short names. No text field id is passed, so the row layout must itself be
 * a TextView; getView then swaps the raw name for its toCamelCase form, e.g. LOCATION becomes
 * Location.
 */
package com.app.devichand.permissions.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a short group name such as "LOCATION" in title case; the row layout is a TextView.
 */
public class PermissionInfoAdapter extends ArrayAdapter<String> {

  public PermissionInfoAdapter(Context context, int resource, List<String> permissions) {
    super(context, resource, permissions);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView textView = (TextView) super.getView(position, convertView, parent);
    // getItem still returns the raw uppercase name, so callers match items against that form, not
    // the shown text.
    textView.setText(PermissionsActivity.toCamelCase(getItem(position)));
    return textView;
  }

}
