package com.belleria.workout.common;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belleria.workout.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Every check reads MainApplication.mContext, so that field must be set before any of these
 * helpers runs.
 */
public class PermissionUtil {

    /**
     * Check the permissions, and requests them if not granted
     *
     * @param activity    the parent activity
     * @param permission  permission name
     * @param requestCode request code
     * @return true if permission is granted
     */
    public static boolean checkPermission(final Activity activity, final String permission, int requestCode) {
        String[] permissions = new String[]{permission};
        // Location is always requested as the fine and coarse pair, but only the permission passed
        // in decides the return value.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        // Verify that the permission has been granted.
        if (ContextCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted and must be requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // No rationale is shown; the permission is requested directly as well.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
            // False means a request was started. The outcome arrives later in the activity's
            // onRequestPermissionsResult with the same requestCode.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check the permissions, and requests them if not granted
     *
     * @param fragment    the parent fragment
     * @param permission  permission name
     * @param requestCode request code
     * @return true if permission is granted
     */
    public static boolean checkPermission(final Fragment fragment, final String permission, int requestCode) {
        String[] permissions = new String[]{permission};
        // The location pair is widened here the same way as in the activity overload.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        // Verify that the permission has been granted.
        if (ContextCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted and must be requested.
            if (FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission)) {
                // No rationale is shown; the permission is requested directly as well.
                FragmentCompat.requestPermissions(fragment, permissions, requestCode);
            } else {
                // Permission has not been granted yet. Request it directly.
                FragmentCompat.requestPermissions(fragment, permissions, requestCode);
            }
            // The outcome arrives in the fragment's onRequestPermissionsResult with this
            // requestCode.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check the permissions, and requests them if not granted
     *
     * @param fragment    the parent fragment
     * @param permissions an array of permission names
     * @param requestCode request code
     * @return true if permission is granted
     */
    public static boolean checkPermissions(final Fragment fragment, String[] permissions, int requestCode) {
        boolean granted = false;
        List<String> deniedPerms = new ArrayList<>();
        // Duplicate names are neither merged nor removed and are requested as given.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                // Permission has not been granted and must be requested.
                deniedPerms.add(permission);
            }
        }

        // Only the permissions not yet granted are requested, so the result callback lists just
        // those.
        String[] deniedPermsArray = deniedPerms.toArray(new String[0]);
        // An empty input array has nothing denied and returns true without any request.
        if (deniedPermsArray.length != 0) {
            FragmentCompat.requestPermissions(fragment, deniedPermsArray, requestCode);
            granted = false;
        } else {
            // All permissions have been granted.
            granted = true;
        }
        return granted;
    }

    /**
     * Check the permissions, and requests them if not granted
     *
     * @param activity    the parent activity
     * @param permissions an array of permission names
     * @param requestCode request code
     * @return true if permission is granted
     */
    public static boolean checkPermissions(final Activity activity, String[] permissions, int requestCode) {
        boolean granted = false;
        List<String> deniedPerms = new ArrayList<>();
        for (String permission : permissions) {
            // ActivityCompat inherits checkSelfPermission from ContextCompat, so this check
            // matches the fragment overload.
            if (ActivityCompat.checkSelfPermission(MainApplication.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                // Permission has not been granted and must be requested.
                deniedPerms.add(permission);
            }
        }

        String[] deniedPermsArray = deniedPerms.toArray(new String[0]);
        if (deniedPermsArray.length != 0) {
            ActivityCompat.requestPermissions(activity, deniedPermsArray, requestCode);
            granted = false;
        } else {
            // All permissions have been granted.
            granted = true;
        }
        return granted;
    }
}
