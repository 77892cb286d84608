/*
 * Robolectric test that the main screen's about button starts AboutActivity. It also checks that
 * the started screen shows version 1.0 and the app title.
 */
package com.example.matrix16driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.matrix16driver.activity.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Board board = new Board();

    @After
    public void tearDown() {
        board.close();
    }

    @Test
    public void aboutButtonShowsNameAndVersion() {
        board.click(R.id.about_btn);
        // Robolectric records started intents instead of launching them, so the test builds
        // AboutActivity itself from this intent.
        Intent next = shadowOf(board.main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives create, start and resume, so onCreate has already filled version_tv
        // before the checks.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("Matrix16 Driver", about.getTitle().toString());
    }
}
