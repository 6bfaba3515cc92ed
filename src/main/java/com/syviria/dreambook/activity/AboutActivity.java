/*
 * Shows the installed version on the about screen: the package manager's versionName for this
 * package is put into the about_version string under the about title.
 */
package com.syviria.dreambook.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.syviria.dreambook.R;

/** Settings' "about": the app's name and the version installed. */
public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar.setTitle(R.string.about_title);
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the version is left blank and the screen still
            // opens.
            versionName = "";
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, versionName));
    }
}
