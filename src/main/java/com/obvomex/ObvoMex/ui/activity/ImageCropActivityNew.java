/*
 * Crop screen with the same flow and intent contract as ImageCropActivity. The "typeUri" array
 * gives the source path at index 1 and an optional output path at index 2. Intent flags set the
 * crop shape and limits. The crop button runs CropImageTask, which takes the crop on the UI
 * thread, saves it as a file off that thread, and returns its path. This variant also logs when
 * created, decodes the source through MediaStore during setup, and names default output files with
 * the timestamp first.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class ImageCropActivityNew extends FragmentActivity {


    /**
     * Loader overlay shown while the cropped image is written.
     */
    View loaderView;
    private ProgressDialogFragment mProgressDialogFragment;
    private CropImageView mCropView;
    /**
     * Handed from onPreExecute on the UI thread to doInBackground on the worker thread.
     */
    private Bitmap croppedImage;
    public static final String RESULT_CROP_WIDTH = "result_crop_width";
    public static final String RESULT_CROP_HEIGHT = "result_crop_height";
    /**
     * Source path at index 1, optional output path at index 2; index 0 is not read.
     */
    String[] arr;

    private String selectedHashTag;
    private int selectedItemId;

    /**
     * Decides whether the back arrow reports a cancel or returns the launching intent with
     * RESULT_OK.
     */
    boolean isDirectlyCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        loaderView = findViewById(R.id.loaderView);

        Log.d("DoubleCheck","Image Crop Activity ");
        AppUtils.changeHeaderBackgroundFromApi(this, findViewById(R.id.top_bar));
        AppUtils.changeHeaderImageViewTintColor(this, (ImageView) findViewById(R.id.imgBack));
        AppUtils.setTextColorOnToggle(this, findViewById(R.id.btnCrop));
        AppUtils.setTextColorOnToggle(this, findViewById(R.id.tvTitle));
        AppUtils.setProgressColor(this, this, R.id.progressbar);
        arr = getIntent().getStringArrayExtra("typeUri");
        isDirectlyCalled = getIntent().getBooleanExtra("isDirectCalled", false);
        boolean isProfileThumb = getIntent().getBooleanExtra("isProfileThumb", false);
        boolean isProfileBackground = getIntent().getBooleanExtra("isProfileBackground", false);
        int crpWidth = getIntent().getIntExtra(RESULT_CROP_WIDTH, -1);
        int crpHeight = getIntent().getIntExtra(RESULT_CROP_HEIGHT, -1);
        mCropView = (CropImageView) this.findViewById(R.id.cropImageView);

        // The first matching rule wins: square 350x350 thumb, then 480:184 background, then a
        // custom minimum when both width and height extras are set, otherwise a 480x100 minimum. A
        // height given without a width uses 480x100.
        if (isProfileThumb) {
            mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
            mCropView.setMinCropResultSize(350, 350);
            mCropView.setAspectRatio(1, 1);
        } else {
            if (isProfileBackground) {
                mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
                mCropView.setMinCropResultSize(480, 184);
                mCropView.setAspectRatio(480, 184);
            } else if (crpHeight != -1 && crpWidth != -1) {
                mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
                mCropView.setMinCropResultSize(crpWidth, crpHeight);
            } else {
                mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
                mCropView.setMinCropResultSize(480, 100);
            }
        }
        mCropView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        mCropView.setAutoZoomEnabled(true);
        mCropView.setShowProgressBar(true);
        // When no source path can be used, finish() runs with no setResult, leaving the
        // framework's RESULT_CANCELED.
        if (arr != null && arr.length != 0 && !StringUtils.isBlank(arr[1])) {
            String filePath = arr[1];
            // Paths under "/name/" are mapped to the external storage root. For example,
            // "/name/DCIM/x.png" becomes root + "/DCIM/x.png".
            if (filePath.startsWith("/name/")) {
                filePath = Environment.getExternalStorageDirectory().getPath() + filePath.substring("/name".length());
            }
            Uri imageData = Uri.fromFile(new File(filePath));
            mCropView.setImageUriAsync(imageData);

            try {
                // This decodes the file on the UI thread during setup. An IOException is only
                // logged, and setup continues with the async load already started above.
                MediaStore.Images.Media.getBitmap(getContentResolver(), imageData);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Bitmap", e.toString() + "");
            }


            TextView btnCrop = (TextView) findViewById(R.id.btnCrop);
            ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
            // Kept so a successful crop can return the same hashtag and overlay id to the caller.
            selectedHashTag = getIntent().getStringExtra("intent_key_hashtag");
            selectedItemId = getIntent().getIntExtra("intent_key_overlay_id", -1);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDirectlyCalled) {
                        setResult(RESULT_CANCELED, new Intent());
                    } else {
                        Intent i = getIntent();
                        setResult(RESULT_OK, i);
                    }
                    finish();
                }
            });
            btnCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CropImageTask cropImageTask = new CropImageTask();
                    cropImageTask.execute();
                }
            });

        } else
            finish();
    }

    @Override
    public void onBackPressed() {

        // System back returns RESULT_OK and the starting intent in every case, ignoring
        // isDirectlyCalled.
        setResult(RESULT_OK, getIntent());
        finish();
        super.onBackPressed();
    }

    /**
     * Synchronized. The first call creates the dialog, and later calls only change its message.
     */
    public final synchronized void showProgressDialog(int aMessage) {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, aMessage);
        } else {
            mProgressDialogFragment.showUpdate(aMessage);
        }
    }

    public final synchronized void dismissProgressDialog() {
        // If attemptDismiss fails, the reference stays so a later call can try again.
        if (mProgressDialogFragment != null && mProgressDialogFragment.attemptDismiss()) {
            mProgressDialogFragment = null;
        }
    }

    private class CropImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Default name is <millis>croppedImage.png in the app's external pictures folder,
            // distinct from the other crop screen's croppedImage_<millis>.png pattern.
            String croppedImg =  String.valueOf(System.currentTimeMillis())+"croppedImage.png";

            File croppedFile = new File(file, croppedImg);
            // A third, non-blank element replaces the default file, after the same "/name" rewrite
            // used for the source.
            if (arr.length == 3 && !StringUtils.isBlank(arr[2])) {
                String destinationUri = arr[2];
                if (destinationUri.startsWith("/name/")) {
                    destinationUri = Environment.getExternalStorageDirectory().getPath() + destinationUri.substring("/name".length());
                }
                croppedFile = new File(destinationUri);
            }

            // A null crop yields a null path, which onPostExecute turns into RESULT_CANCELED.
            if (croppedImage != null) {
                AppUtils.saveBitmapToDevice(croppedImage, croppedFile);
                return croppedFile.getAbsolutePath();
            } else
                return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderView.setVisibility(View.VISIBLE);
            loaderView.bringToFront();
            // Cropping happens here on the UI thread, so the bitmap exists before the background
            // save reads it.
            croppedImage = mCropView.getCroppedImage();
        }

        @Override
        protected void onPostExecute(String imagePath) {

            // A non-blank path returns {"Image", path} under "typeUri" with the hashtag and
            // overlay id. Otherwise an empty cancel intent is returned. Either way the dialog is
            // dismissed and the activity finishes.
            if (!StringUtils.isBlank(imagePath)) {
                Intent data = new Intent();
                data.putExtra("typeUri", new String[]{"Image", imagePath});
                data.putExtra("intent_key_hashtag", selectedHashTag);
                data.putExtra("intent_key_overlay_id", selectedItemId);
                setResult(RESULT_OK, data);
                dismissProgressDialog();
                finish();
            } else {
                setResult(RESULT_CANCELED, new Intent());
                dismissProgressDialog();
                finish();
            }

        }
    }

}
