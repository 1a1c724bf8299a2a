package com.obvomex.ObvoMex.utils.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions for a screen and reports the outcome to its callback: granted,
 * declined, declined before (the screen explains, then calls requestAfterExplanation), or
 * declined for good (only the app's settings can grant it).
 */
class PermissionHelper private constructor(private var activity: Activity) {

    private var callback: OnPermissionCallback? = null

    /** The permissions of the last request, checked again when the user comes back from the settings page. */
    private var requested: Array<String> = emptyArray()

    /** Whether the system's request is showing; its answer is reported once, however many screens hand it on. */
    private var asking = false

    /** Whether every permission is granted already. */
    fun isPermissionGranted(permissions: Array<String>): Boolean =
        isPermissionAvailable(activity, permissions)

    /**
     * Reports the permissions granted at once; else, when the user declined them before, asks the
     * callback to explain first; else shows the system's request.
     */
    fun request(permissions: Array<String>) {
        requested = permissions
        val missing = missing(permissions)
        when {
            missing.isEmpty() -> callback?.onPermissionGranted(permissions)
            missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                callback?.onPermissionNeedExplanation(missing)
            else -> requestAfterExplanation(missing)
        }
    }

    /** Shows the system's request (after the screen explained why it asks). */
    fun requestAfterExplanation(permissions: Array<String>) {
        asking = true
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    /** Hands on the system's answer to a request of this helper. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE || !asking) return
        asking = false
        if (permissions.isEmpty() || grantResults.isEmpty()) return
        val declined = permissions.filterIndexed { i, _ ->
            i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
        }
        if (declined.isEmpty()) {
            callback?.onPermissionGranted(permissions)
            return
        }
        val forGood = declined.firstOrNull { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (forGood != null) {
            callback?.onPermissionPermanentlyDeclined(forGood)
        } else {
            callback?.onPermissionDeclined(declined.toTypedArray())
        }
    }

    /**
     * Back from the app's settings page (showAlertDialog opens it for REQUEST_CODE): reports the
     * last requested permissions when the user granted them there.
     */
    fun onActivityForResult(requestCode: Int) {
        if (requestCode == REQUEST_CODE && requested.isNotEmpty() && missing(requested).isEmpty()) {
            callback?.onPermissionGranted(requested)
        }
    }

    private fun missing(permissions: Array<String>): Array<String> =
        permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            .toTypedArray()

    companion object {
        const val REQUEST_CODE = 4711

        private var instance: PermissionHelper? = null

        /** The helper for the screen, keeping the callback set last. */
        @JvmStatic
        fun getInstance(activity: Activity): PermissionHelper {
            val helper = instance ?: PermissionHelper(activity)
            helper.activity = activity
            instance = helper
            return helper
        }

        /** The helper for the screen, reporting to the callback. */
        @JvmStatic
        fun getInstance(activity: Activity, callback: OnPermissionCallback): PermissionHelper {
            val helper = getInstance(activity)
            helper.callback = callback
            return helper
        }

        /** The permissions for reading and writing pictures and files to share or upload. */
        @JvmStatic
        fun getPermissions(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /** Whether every permission is granted. */
        fun isPermissionAvailable(context: Context, permissions: Array<String>): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /**
         * Tells that a permission was declined for good and offers the app's settings page.
         */
        @JvmStatic
        fun showAlertDialog(context: Context, title: String, message: String, permissionName: String?) {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null))
                    if (context is Activity) {
                        context.startActivityForResult(intent, REQUEST_CODE)
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
