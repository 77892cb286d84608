package com.example.matrix16driver.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.matrix16driver.MyApplication;

/**
 * Registers every activity with MyApplication when it is created, so they can be finished
 * together.
 */
public class BaseActivity extends AppCompatActivity {
    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the app's Application is a MyApplication.
        myApplication = (MyApplication) getApplication();
        // Subclasses must call super.onCreate to be registered, and removeActivity when destroyed.
        myApplication.addActivity_(this);
    }

    public void removeActivity() {
        myApplication.removeActivity_(this);
    }

    public void removeALLActivity() {
        myApplication.removeALLActivity_();
    }
}
