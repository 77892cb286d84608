/*
 * Gates entry to MainActivity on location and storage runtime permissions. initPermission checks
 * each permission in the fixed list. If any is missing, it asks for the whole list with request
 * code 100, and the answer comes back through onRequestPermissionsResult. When every permission is
 * held, the activity starts MainActivity and finishes itself. If any is refused, it shows a dialog
 * whose buttons both close this screen, and one of them also opens the app's system settings page.
 */
package com.example.matrix16driver.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.matrix16driver.R;
import com.example.matrix16driver.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends BaseActivity {
    private  final String TAG =getClass().getSimpleName();
    /**
     * Ties the request made in initPermission to the result callback; results arriving with any
     * other code are ignored.
     */
    private static final int mRequestCode = 100; // 权限请求码
    private static String[] mPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static, so it is shared by every instance; initPermission clears it first so entries from an
     * earlier check never count twice.
     */
    private static List<String> mPermissionList = new ArrayList<>();

    AlertDialog mPermissionDialog;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(PermissionActivity.this, R.layout.activity_permission, null);
        setContentView(view);

        // Runtime permissions only exist from Android 6.0 (API 23); below that they are granted at
        // install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        } else {
            toNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity();
    }

    private void toNextActivity() {
        Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    public void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < mPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(mPermissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {
            // Asks for the full array rather than just mPermissionList; the list only decides
            // whether a request is needed at all.
            ActivityCompat.requestPermissions(this, mPermissions, mRequestCode);
            Log.w(TAG,"有权限需要申请");
        } else {
            //说明权限都已经通过
            toNextActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;
            // With an empty grantResults array, as when the request is interrupted, the flag stays
            // false and the flow continues to MainActivity.
            for (int i = 0; i < grantResults.length; i++) {
                // A single refusal is enough to block the move to MainActivity.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true; //如果有权限没有被允许
                }
            }
            if (hasPermissionDismiss) {
                Log.e(TAG, "应用所需权限未获取，请授予权限");//如果有没有被允许的权限
                showPermissionDialog();
            } else {
                //全部权限通过，可以进行下一步操作。。。
                toNextActivity();
            }
        }
    }

    /**
     * 权限未授予时的展示对话框
     */
    private void showPermissionDialog() {
        // Built once and reused, so later refusals show the same dialog instead of creating new
        // ones.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("Permission is not granted")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // The activity finishes before the settings page opens, so after
                            // changing permissions the user relaunches the app rather than
                            // returning here.
                            finish();
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            finish();
                        }
                    }).create();
        }
        mPermissionDialog.show();
    }

    // 关闭对话框
    private void cancelPermissionDialog() {
        // Relies on mPermissionDialog already existing; it is only called from the dialog's own
        // buttons, after creation.
        mPermissionDialog.cancel();
    }
}
