/*
 * Writes a 120×80 PNG to the cache directory, opens ImageCropActivity on it as a profile
 * thumbnail, presses Crop, and reads the result intent's typeUri array, whose image must decode
 * with equal sides.
 */
package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A profile picture is cropped square and handed back as a new image file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    @Test
    public void profileThumbIsCroppedSquare() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A wider-than-tall source makes a square result prove that a crop happened.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // typeUri carries a kind and a path, and the result returns the same two-element shape.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("typeUri", new String[]{"Image", source.getPath()})
                .putExtra("isProfileThumb", true)
                .putExtra("isDirectCalled", true);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        crop.findViewById(R.id.btnCrop).performClick();
        // The crop finishes the activity, so the result code and intent are read only after it is
        // finishing.
        StandInServer.idleUntil(crop::isFinishing, 5000);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String[] result = shadowOf(crop).getResultIntent().getStringArrayExtra("typeUri");
        assertEquals("Image", result[0]);
        Bitmap cropped = BitmapFactory.decodeFile(result[1]);
        // Only squareness is checked, not the side length.
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }
}
