package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap work for uploads and card backgrounds: scaling, blurring and writing JPEG files.
 */
public class ImageUtils {

    /** Longest side of a picture scaled for upload. */
    private static final int MAX_UPLOAD_SIDE = 1280;

    private ImageUtils() {
    }

    /**
     * Writes the bitmap as a JPEG of the given quality to the file and returns the file.
     */
    public static File getCompressBitmap(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
        }
        return file;
    }

    /**
     * Writes the bitmap as "<name>.jpg" in the directory; returns its path, or null when it could
     * not be written.
     */
    public static String saveBitmap(Bitmap bitmap, File directory, String name) {
        if (bitmap == null) return null;
        if (!directory.exists() && !directory.mkdirs()) return null;
        File file = new File(directory, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    /**
     * Scales the bitmap down so its longer side is at most 1280 px; smaller bitmaps are returned
     * as they are.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= MAX_UPLOAD_SIDE) return bitmap;
        float scale = MAX_UPLOAD_SIDE / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * Scales the bitmap to width x height and writes it as "<name>.jpg" in the app's cache
     * directory; returns its path, or null.
     */
    public static String scaleBitmapToFile(Context context, Bitmap bitmap, String name, int width, int height) {
        if (context == null || bitmap == null) return null;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return saveBitmap(scaled, context.getCacheDir(), name);
    }

    /**
     * A softened copy of the bitmap, for backgrounds behind card text.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        return boxBlur(bitmap, 8, 0f);
    }

    /**
     * A strongly softened and darkened copy, behind social post text.
     */
    public static Bitmap blurSocialImage(Context context, Bitmap bitmap) {
        return boxBlur(bitmap, 16, 0.3f);
    }

    /**
     * Blurs a reduced copy of the bitmap with a box blur of the given radius and darkens it by the
     * given share (0 keeps the colours).
     */
    private static Bitmap boxBlur(Bitmap source, int radius, float darken) {
        if (source == null) return null;
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, radius / 4);
        int[] temp = new int[pixels.length];
        blurPass(pixels, temp, width, height, r, true);
        blurPass(temp, pixels, width, height, r, false);
        if (darken > 0f) {
            float keep = 1f - darken;
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                pixels[i] = Color.argb(Color.alpha(c), Math.round(Color.red(c) * keep),
                        Math.round(Color.green(c) * keep), Math.round(Color.blue(c) * keep));
            }
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true);
    }

    private static void blurPass(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = horizontal ? in[line * width + k] : in[k * width + line];
                    a += Color.alpha(c);
                    red += Color.red(c);
                    green += Color.green(c);
                    blue += Color.blue(c);
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = Color.argb(a / n, red / n, green / n, blue / n);
            }
        }
    }
}
