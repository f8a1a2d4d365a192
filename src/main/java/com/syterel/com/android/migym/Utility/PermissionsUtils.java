package com.syterel.com.android.migym.Utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission helpers.
 */
public class PermissionsUtils {

    /**
     * @return true when the permission is already granted; otherwise asks for it with the given
     * request code (the answer arrives in onRequestPermissionsResult) and returns false
     */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * @return true when this result answers the expected request and the permission was granted
     */
    public static boolean isPermissionGranted(int requestCode, int expectedRequestCode, int[] grantResults,
                                              Activity activity, String permission) {
        if (requestCode != expectedRequestCode) {
            return false;
        }
        if (grantResults != null && grantResults.length > 0) {
            return grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        return activity != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
