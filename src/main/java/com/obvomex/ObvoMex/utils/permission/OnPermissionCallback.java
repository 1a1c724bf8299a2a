package com.obvomex.ObvoMex.utils.permission;

/**
 * Told how a PermissionHelper request ended.
 */
public interface OnPermissionCallback {
    void onPermissionGranted(String[] permissionName);

    void onPermissionDeclined(String[] permissionName);

    /** The user declined before: the app should say why it asks, then requestAfterExplanation. */
    void onPermissionNeedExplanation(String[] permissionName);

    /** The user declined for good ("don't ask again"): only the app's settings can grant it now. */
    void onPermissionPermanentlyDeclined(String permissionName);
}
