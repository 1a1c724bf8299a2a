/*
 * Loads the picture at the intent's path through ViewExtensionsKt.getRotatedImage and shows it
 * above Rotate and Done buttons built in code. The bitmap field holds the current picture: rotate
 * replaces it and save writes it. That field is set only after the path check passes.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ViewExtensionsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo editor: shows the picture passed under "imagePath'", turns it a quarter at a time, and on
 * done saves the result as a new JPEG and returns RESULT_OK with its path under the same key.
 * Back returns RESULT_CANCELED.
 */
public class PhotoEditingActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGE_PATH = "imagePath'";

    private Bitmap bitmap;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // A missing path or file ends the screen at once with RESULT_CANCELED. The return skips
        // building views, so bitmap and imageView stay unset.
        if (path == null || !new File(path).exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        bitmap = ViewExtensionsKt.getRotatedImage(path);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        // Height 0 with weight 1 gives the image all the space above the button row.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        Button rotate = new Button(this);
        rotate.setText(R.string.photo_edit_rotate);
        rotate.setOnClickListener(v -> rotate());
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(v -> save());
        buttons.addView(rotate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private void rotate() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Each tap rotates the current bitmap again, so turns accumulate: four taps make a full
        // circle. Width and height swap on each turn, so a 400x300 picture becomes 300x400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
    }

    private void save() {
        // A timestamped name in the app's cache directory makes each save a new file, leaving the
        // source picture untouched.
        File out = new File(getCacheDir(), "edited_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // JPEG quality 90 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            // A write failure is reported to the caller as a cancel.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The new file's path goes back under the same key the input path came in on.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, out.getAbsolutePath()));
        finish();
    }
}
