/*
 * Checks and requests Android runtime permissions for an activity, showing an OK dialog before any
 * system prompt. One shared instance holds the activity, a required list built lazily (only the
 * external-storage write permission), and the ungranted subset, which is refreshed before each
 * request. The requestPermissionsIfDenied methods use shouldShowRequestPermissionRationale to
 * choose between a dialog whose OK starts the system request and a dialog that only tells the user
 * to grant access manually. The system then delivers results to the activity's
 * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
 */
package com.dravirio.family.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravirio.family.R;

import java.util.ArrayList;

public final class RuntimePermissionHelper {

    private Activity activity;
    /**
     * Created on the first getInstance call and kept for the life of the process; later
     * getInstance calls ignore their activity argument, so callers on another screen must call
     * setActivity.
     */
    private static RuntimePermissionHelper runtimePermissionHelper;

    /**
     * The same code is used for whole-list and single-permission requests, so a result handler
     * cannot tell them apart by code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Null until initPermissions runs; getUnGrantedPermissionsList builds it when it is null or
     * empty.
     */
    private ArrayList<String> requiredPermissions;
    /**
     * Starts empty, so canShowPermissionRationaleDialog() returns false until a request method has
     * refreshed this list.
     */
    private ArrayList<String> ungrantedPermissions = new ArrayList<>();

    public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String PERMISSION_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    private RuntimePermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: getInstance(a) followed by getInstance(b) returns the same helper in both cases,
     * still bound to a.
     */
    public static synchronized RuntimePermissionHelper getInstance(Activity activity) {
        if (runtimePermissionHelper == null) {
            runtimePermissionHelper = new RuntimePermissionHelper(activity);
        }
        return runtimePermissionHelper;
    }

    private void initPermissions() {
        requiredPermissions = new ArrayList<>();
        requiredPermissions.add(PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionsIfDenied() {

        ungrantedPermissions = getUnGrantedPermissionsList();
        // True when at least one ungranted permission should get a rationale, which the platform
        // reports after an earlier denial that did not block further prompts.
        if (canShowPermissionRationaleDialog()) {

            showMessageOK(activity.getResources()
                            .getString(R.string.permission_message),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askPermissions();

                        }
                    });

        } else {

            // No rationale is due here: nothing is ungranted, the permission was never asked, or
            // the user blocked further prompts. Pressing OK just closes the dialog and nothing is
            // requested.
            showMessageOK(activity.getResources()
                            .getString(R.string.permission_message_manual),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
        }
    }

    public void requestPermissionsIfDenied(String permission) {

        ungrantedPermissions = getUnGrantedPermissionsList();
        // Only the given permission is checked; the ungranted list refreshed above is not used on
        // this path.
        if (canShowPermissionRationaleDialog(permission)) {

            showMessageOK(activity.getResources()
                            .getString(R.string.permission_message),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askPermission(permission);
                        }
                    });

        } else {

            showMessageOK(activity.getResources()
                            .getString(R.string.permission_message_manual),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
        }
    }

    public void showMessage() {
        showMessageOK(activity.getResources().getString(R.string.permission_need_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK finishes the activity held by the helper, which after
                        // setActivity may differ from the activity that first created the
                        // instance.
                        activity.finish();
                    }
                });

    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public boolean canShowPermissionRationaleDialog() {
        boolean showPermissionRationaleDialog = false;
        // The loop does not stop early; the result is true if any entry needs a rationale.
        for (String permission : ungrantedPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showPermissionRationaleDialog = true;
            }
        }
        return showPermissionRationaleDialog;
    }

    public boolean canShowPermissionRationaleDialog(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void askPermissions() {
        // Checked again because permissions may have been granted between the dialog and the OK
        // press; an empty list sends no request.
        ungrantedPermissions = getUnGrantedPermissionsList();
        if (ungrantedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    private void askPermission(String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    private void showMessageOK(String message, DialogInterface.OnClickListener okListener) {
        // Any exception while building or showing the dialog is dropped, so the OK listener never
        // runs and no request follows.
        try {
            new AlertDialog
                    .Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.permission_ok, okListener)
                    .create()
                    .show();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Checks if all required permissions are available or not
     */
    public boolean isAllPermissionAvailable() {
        // Rebuilds the required list on every call, replacing any earlier list.
        initPermissions();

        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get un granted permissions
     */
    public ArrayList<String> getUnGrantedPermissionsList() {
        final ArrayList<String> nonGrantedPermissions = new ArrayList<>();

        // Builds the list only on first use; a non-empty list is reused as is.
        if (requiredPermissions == null || requiredPermissions.size() == 0)
            initPermissions();


        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                nonGrantedPermissions.add(permission);
            }
        }
        return nonGrantedPermissions;
    }

    public boolean isPermissionAvailable(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
