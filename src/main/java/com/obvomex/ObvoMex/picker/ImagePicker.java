/*
 * Holds a list of labelled pick strategies. On a pick it starts the only one at once, or lets the
 * user choose one in a dialog. Every activity result, save and restore goes to all strategies in
 * the order they were added, and each strategy checks the request code to decide whether the
 * result is its own. The static helpers are shared by the strategies: they name output files under
 * one pictures folder, wrap file URIs for the camera, turn picked URIs into local paths and start
 * the crop screen through a PickerLauncher.
 */
package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.picker.core.PickerLauncher;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the picker choices added to it in a dialog (or starts the only one at once) and hands
 * every result to them. Its static helpers name the files picks are written to and turn a picked
 * URI into a file path.
 */
public class ImagePicker {

    /** Request code of the crop screen; its result carries "typeUri" = ["Image", path]. */
    public static final int REQUEST_CROP_IMAGE = 117;

    /**
     * Authority handed to FileProvider.getUriForFile in shareable.
     */
    static final String FILE_PROVIDER = "com.obvomex.ObvoMex.fileprovider";
    /**
     * File-name prefixes that isProfileThumb and isProfileBackground test for; the profile
     * generate methods below name their files with them.
     */
    private static final String PROFILE_THUMB = "profile_thumb_";
    private static final String PROFILE_BACKGROUND = "profile_background_";

    protected final Context context;
    /**
     * labels and choices are parallel lists: the label at index i names the strategy at index i,
     * and addPickerChoice keeps them in step.
     */
    protected final List<String> labels = new ArrayList<>();
    protected final List<ImagePickerStrategy> choices = new ArrayList<>();

    public ImagePicker(Context context) {
        this.context = context;
    }

    public void addPickerChoice(String label, ImagePickerStrategy strategy) {
        labels.add(label);
        choices.add(strategy);
    }

    /**
     * Offers every added choice; MultiphotoImagePicker narrows the list before calling show.
     */
    public void pick() {
        show(choices);
    }

    protected void show(final List<ImagePickerStrategy> offered) {
        // With no choices nothing happens; with one, that strategy starts directly and no dialog
        // appears.
        if (offered.isEmpty())
            return;
        if (offered.size() == 1) {
            offered.get(0).pick();
            return;
        }
        String[] items = new String[offered.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = labels.get(choices.indexOf(offered.get(i)));
        // The dialog's which is an index into offered, not into choices.
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> offered.get(which).pick())
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every strategy sees every result; each one checks the request code, and some also check
        // their active flag.
        for (ImagePickerStrategy strategy : choices)
            strategy.onActivityResult(requestCode, resultCode, data);
    }

    public void saveState(Bundle outState) {
        for (int i = 0; i < choices.size(); i++) {
            Bundle state = new Bundle();
            choices.get(i).saveState(state);
            // Each strategy's state goes in its own bundle under "choice_" plus its index, so
            // restoreState only matches them up when the same choices were added in the same
            // order.
            outState.putBundle("choice_" + i, state);
        }
    }

    public void restoreState(Bundle inState) {
        // A null bundle leaves all strategies as they are; a missing entry hands a strategy null,
        // which the camera and multiphoto strategies ignore.
        if (inState == null)
            return;
        for (int i = 0; i < choices.size(); i++)
            choices.get(i).restoreState(inState.getBundle("choice_" + i));
    }

    public void clear() {
        for (ImagePickerStrategy strategy : choices)
            strategy.clear();
    }

    /** Where picked and cropped files are written (made when missing). */
    public static File directory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the app's internal
        // files/pictures folder is used then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = new File(context.getFilesDir(), "pictures");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    static File newFile(Context context, String prefix, String extension) {
        // The name is prefix, current time in milliseconds, then extension: "camera_" at 1234 ms
        // with ".jpg" gives camera_1234.jpg. Two calls in the same millisecond with one prefix
        // give the same file.
        return new File(directory(context), prefix + System.currentTimeMillis() + extension);
    }

    public static File generateAttachmentFile(Context context) {
        return newFile(context, "attachment_", ".jpg");
    }

    public static Uri generateAttachmentVideoFile(Context context) {
        return Uri.fromFile(newFile(context, "attachment_video_", ".mp4"));
    }

    public static Uri generateGroupdFile(Context context) {
        return Uri.fromFile(newFile(context, "group_", ".jpg"));
    }

    public static Uri generateGroupdFileVideo(Context context) {
        return Uri.fromFile(newFile(context, "group_video_", ".mp4"));
    }

    static Uri generateProfileThumbFile(Context context) {
        return Uri.fromFile(newFile(context, PROFILE_THUMB, ".jpg"));
    }

    static Uri generateProfileBackgroundFile(Context context) {
        return Uri.fromFile(newFile(context, PROFILE_BACKGROUND, ".jpg"));
    }

    public static boolean isProfileThumb(String path) {
        // Only the file name is tested, not its folder; null gives false.
        return path != null && new File(path).getName().startsWith(PROFILE_THUMB);
    }

    public static boolean isProfileBackground(String path) {
        return path != null && new File(path).getName().startsWith(PROFILE_BACKGROUND);
    }

    /** A file Uri made shareable with the camera app through the app's FileProvider. */
    static Uri shareable(Context context, Uri fileUri) {
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the plain file URI is returned then.
            return FileProvider.getUriForFile(context, FILE_PROVIDER, new File(fileUri.getPath()));
        } catch (IllegalArgumentException e) {
            return fileUri;
        }
    }

    /**
     * The file path of a picked URI: a file URI's own path, the media store's data column, or else a
     * copy of the content in the cache folder. Null when it can't be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file URI, or one with no scheme, already holds the path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The media store path is used only when the column exists, is set, and names a
                // readable file; otherwise the display name is kept as the name for the copy.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead())
                    return cursor.getString(data);
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0)
                    name = cursor.getString(display);
            }
        } catch (Exception e) {
            // A failed query is only logged; the copy below is still tried.
            L.e(e);
        }
        // Only the last segment of the display name is kept; without a name, picked_ plus the time
        // is used. A cache file of the same name is overwritten.
        File copy = new File(context.getCacheDir(), name != null ? new File(name).getName() : "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until the stream ends.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (Exception e) {
            L.e(e);
            // Any read or write error gives null, as does a resolver that returns no stream.
            return null;
        }
        return copy.getAbsolutePath();
    }

    /** Opens the crop screen on the picture at the path, writing the crop to the output path. */
    static void startCrop(Context context, PickerLauncher launcher, String path, String outputPath, Bundle cropExtras) {
        Intent intent = new Intent(context, ImageCropActivity.class);
        // Element 0 is the type, element 1 the source path, and element 2 the path the crop is
        // written to.
        intent.putExtra("typeUri", new String[]{"Image", path, outputPath});
        intent.putExtra("isDirectCalled", true);
        if (cropExtras != null)
            intent.putExtras(cropExtras);
        // The crop result arrives under REQUEST_CROP_IMAGE at whatever activity or fragment backs
        // the launcher.
        launcher.pick(intent, REQUEST_CROP_IMAGE);
    }

    public static PickerLauncher fromActivity(final Activity activity) {
        // Picks started through this launcher return to the activity's onActivityResult.
        return activity::startActivityForResult;
    }

    public static PickerLauncher fromFragment(final Fragment fragment) {
        // Picks started through this launcher return to the fragment's onActivityResult.
        return fragment::startActivityForResult;
    }
}
