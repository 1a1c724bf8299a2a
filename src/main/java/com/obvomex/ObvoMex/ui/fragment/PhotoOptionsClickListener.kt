/*
 * Handles taps on the photo control by asking the user, through the fragment's two-button dialog,
 * whether to take a photo or pick one from the gallery. The returned label is matched against the
 * button texts. A runtime permission check follows, and control then passes to the fragment's
 * captureImage or selectImageFromGallery.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener

internal class PhotoOptionsClickListener(private val fragment: PollFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Show dialog with options
        fragment.showWarningDialogWithTwoButton("Select from the options", "Take photo", "Select from gallery", object :
            IDialogListener {
            override fun onDialogAction(popUpFrom: String?, selectedOptions: String?) {
                // The match is on exact button text, so changing a label in the dialog call needs
                // the same change here. Any other value, null included, does nothing.
                when (selectedOptions) {
                    "Take photo" -> {
                        // Check camera permission
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // When camera permission is missing, captureImage is not called here.
                            // The user's answer comes back through the activity's
                            // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
                            ActivityCompat.requestPermissions(fragment.requireActivity(), arrayOf(Manifest.permission.CAMERA), fragment.PERMISSION_REQUEST_CODE)
                        } else {
                            fragment.captureImage()
                        }
                    }
                    "Select from gallery" -> {
                        // Check and request storage permission for Android SDK <= 29
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(fragment.requireActivity(), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), fragment.PERMISSION_REQUEST_CODE)
                            }
                            fragment.selectImageFromGallery()
                        } else {
                            fragment.selectImageFromGallery()
                        }
                    }
                }
            }
        })
    }
}
