package com.example.matrix16driver.base;

import android.app.Application;

/**
 * Base of the app's Application; MyApplication keeps the shared state on top of it.
 */
public class ApplicationBase extends Application {
}
