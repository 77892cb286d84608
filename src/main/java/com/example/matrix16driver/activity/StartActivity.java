/*
 * Splash screen that shows the logo layout and forces English resources. It fades the view in over
 * 1.5 seconds and then hands off to PermissionActivity, finishing itself so it is not left on the
 * back stack.
 */
package com.example.matrix16driver.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.example.matrix16driver.R;
import com.example.matrix16driver.base.BaseActivity;

import java.util.Locale;

public class StartActivity extends BaseActivity {
    private static final String TAG = "linkzill01RC";

    private MotionLayout motionLayout;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(StartActivity.this, R.layout.activity_logo,null);
        setContentView(view);

        //强制使用英文语言设定
        Locale.setDefault(new Locale("en"));
        // Both the JVM default locale and the resource configuration are changed, so Java
        // formatting and Android resource lookup both resolve to English.
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = Locale.ENGLISH;
        getResources().updateConfiguration(config, dm);

        showAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity();
    }

    /**
     * 显示启动动画，结束后进入权限页面
     */
    private void showAnimation() {
        // Alpha runs from 0.3 to 1.0, so the logo starts partly visible rather than blank.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the fade to end; leaving earlier would cut the animation
                // short.
                toNext();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void toNext() {
        Intent i = new Intent(this, PermissionActivity.class);
        startActivity(i);
        finish();
    }
}
