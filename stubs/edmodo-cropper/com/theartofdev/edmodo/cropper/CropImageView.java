/*
 * Stand-in for the Android Image Cropper library's CropImageView (com.theartofdev.edmodo.cropper),
 * which no registry serves at the versions tried. An ImageView that loads the image at a file URI
 * and crops it: the crop window is the largest centred rectangle of the chosen aspect ratio (the
 * whole image when none is set), so it is never smaller than a minimum result size the image
 * allows. There is no draggable crop window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;

public class CropImageView extends androidx.appcompat.widget.AppCompatImageView {

    public enum CropShape {RECTANGLE, OVAL}

    public enum ScaleType {FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE}

    private Bitmap bitmap;
    private int aspectX, aspectY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropShape(CropShape shape) {
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType == ScaleType.CENTER_CROP ? android.widget.ImageView.ScaleType.CENTER_CROP
                : android.widget.ImageView.ScaleType.FIT_CENTER);
    }

    public void setAutoZoomEnabled(boolean enabled) {
    }

    public void setShowProgressBar(boolean show) {
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setMinCropResultSize(int width, int height) {
    }

    /** Loads the image at a file URI (the real library decodes it off the main thread). */
    public void setImageUriAsync(Uri uri) {
        bitmap = uri != null && uri.getPath() != null ? BitmapFactory.decodeFile(uri.getPath()) : null;
        setImageBitmap(bitmap);
    }

    /** The crop of the loaded image; null when none is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = h;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) cw = h * aspectX / aspectY;
            else ch = w * aspectY / aspectX;
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
