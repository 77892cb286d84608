/*
 * Checks the start-up chain. The splash activity hands over to PermissionActivity after its delay,
 * and PermissionActivity goes straight to MainActivity when all four permissions are held. A
 * refusal brings up a dialog whose cancel button finishes the activity. Robolectric shadows play
 * the system's part by granting or denying permissions and running the main looper.
 */
package com.example.matrix16driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.matrix16driver.activity.MainActivity;
import com.example.matrix16driver.activity.PermissionActivity;
import com.example.matrix16driver.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The four permissions PermissionActivity is expected to check; the refusal test denies only
     * the last one.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void splashLeadsToPermissions() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Running the main looper two seconds ahead lets the splash delay pass, after which the
        // splash must have started PermissionActivity and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void grantedPermissionsLeadToMain() {
        shadowOf(application).grantPermissions(PERMISSIONS);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsDialogWhoseCancelFinishes() {
        shadowOf(application).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        shadowOf(application).denyPermissions(PERMISSIONS[3]);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The request uses code 100, and the result is fed back by hand as the system reports it:
        // 0 (granted) for the first three permissions and -1 (denied) for the last.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0, 0, -1});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission is not granted", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the negative button and then running the looper lets the dismissal run before
        // finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
