/*
 * Stand-in for the maker's own permission-helper library (com.obvomex.permissionhelper, a Kotlin
 * library outside this repository): the check the app calls, through the Kotlin companion object,
 * whether every one of the permissions is already granted.
 */
package com.obvomex.permissionhelper.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public boolean isPermissionAvailable(Activity activity, String[] permissions) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
