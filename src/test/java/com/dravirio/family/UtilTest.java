/*
 * Checks two utilities under Robolectric. The first has MainActivity start the image download
 * service, builds that service from the started intent, and checks it stays running while
 * downloads are pending and stops itself once four images have been written with the sizes of
 * their sources. The second binds the permission helper to a plain activity, confirms it shows the
 * permission message when a rationale is due, and checks that accepting the dialog requests only
 * the camera permission.
 */
package com.dravirio.family;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dravirio.family.util.DownloadImageService;
import com.dravirio.family.util.RuntimePermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;

import java.io.File;

/** Issue 22: the image download service and the permission helper. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * The Robolectric application, used by both tests for shadows, the package manager and
     * strings.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void imageServiceRunsUntilEveryImageIsDownloaded() throws Exception {
        TestSupport.backend();
        // Write permission and a mounted external storage are set before MainActivity starts,
        // since the images are checked in external storage.
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts the service itself, so the test polls, with a limit of 5000, until a
        // started service intent appears.
        assertTrue(TestSupport.waitFor(() -> shadowOf(application).peekNextStartedService() != null, 5000));
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(DownloadImageService.class.getName(), intent.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        DownloadImageService service = Robolectric.buildService(DownloadImageService.class, intent)
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // The transfers' results wait on the main looper, so the queue is still pending here.
        Thread.sleep(500);
        assertFalse("stopped with images still queued", shadow.isStoppedBySelf());

        File folder = new File(Environment.getExternalStorageDirectory(), "Dravirio/IMG");
        String[] names = {"splash.png", "carousel1.png", "carousel2.png", "carousel3.png"};
        // After it stops itself, each image must have the length of its source under
        // stubs/data/files/img; a missing file has length 0 and fails unless its source is empty
        // too.
        assertTrue(TestSupport.waitFor(() -> shadow.isStoppedBySelf(), 10000));
        for (String name : names) {
            assertEquals(name, new File("stubs/data/files/img", name).length(), new File(folder, name).length());
        }
    }

    @Test
    public void askingForOnePermissionRequestsThatPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a rationale due for the camera, the helper is expected to show its message dialog
        // before requesting.
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(RuntimePermissionHelper.PERMISSION_CAMERA, true);
        RuntimePermissionHelper helper = RuntimePermissionHelper.getInstance(activity);
        // The helper is bound to this activity, whose shadow records the permission request.
        helper.setActivity(activity);

        helper.requestPermissionsIfDenied(RuntimePermissionHelper.PERMISSION_CAMERA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(R.string.permission_message), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog and idling the main looper lets the helper issue its request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("nothing requested", request);
        // Exactly the one permission asked for is requested, nothing more.
        assertArrayEquals(new String[]{RuntimePermissionHelper.PERMISSION_CAMERA}, request.requestedPermissions);
    }
}
