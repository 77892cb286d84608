/*
 * Integer priority constants; SOURCE retention means the annotation is dropped from compiled
 * classes.
 */
package com.example.matrix16driver.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Priority type
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PriorityType {
    @SuppressWarnings("unused")
    int HIGH = 0;
    int NORMAL = 1;
    int LOW = 2;
    int NONE = -1;
}
