/*
 * Shows the installed version name in version_tv. BaseActivity.onCreate adds this screen to
 * MyApplication's activity list, and onDestroy takes it out again.
 */
package com.example.matrix16driver.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.example.matrix16driver.R;
import com.example.matrix16driver.base.BaseActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first, because BaseActivity sets myApplication here and removeActivity
        // later relies on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionTv = findViewById(R.id.version_tv);
        try {
            versionTv.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity();
    }
}
