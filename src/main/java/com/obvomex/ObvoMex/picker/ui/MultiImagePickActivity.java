/*
 * Runs the system content picker for images with multiple selection allowed, and returns in
 * SELECTED_IMAGE_LIST the list it was started with, extended by the new picks as file paths.
 * onCreate starts the picker only on a fresh start. onActivityResult turns each returned URI into
 * a path through ImagePicker.getRealPathFromURI, skips nulls and repeats, and finishes. A
 * cancelled pick, a result with no data or no app to pick with gives RESULT_CANCELED.
 */
package com.obvomex.ObvoMex.picker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.picker.ImagePicker;

import java.util.ArrayList;

/**
 * The gallery step of MultiImagePickerStrategy: lets the user choose pictures in the system
 * chooser and answers with the whole selection as file paths, the earlier picks it was given first.
 */
public class MultiImagePickActivity extends Activity {

    public static final String SELECTED_IMAGE_LIST = "selected_image_list";
    private static final int REQUEST_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the picker was already started before the activity was recreated;
        // its result still arrives in onActivityResult, so starting it again would open a second
        // picker.
        if (savedInstanceState != null)
            return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, REQUEST_IMAGES);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> selected = getIntent().getStringArrayListExtra(SELECTED_IMAGE_LIST);
        if (selected == null)
            selected = new ArrayList<>();
        // Several picks come back in ClipData, while a single pick may only set getData, so both
        // shapes are read.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++)
                add(selected, ImagePicker.getRealPathFromURI(this, clipData.getItemAt(i).getUri()));
        } else {
            add(selected, ImagePicker.getRealPathFromURI(this, data.getData()));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(SELECTED_IMAGE_LIST, selected));
        finish();
    }

    /**
     * Appends in order, so earlier picks stay first; an unresolved (null) or already present path
     * is dropped. For example, [a, b] plus picks b and c gives [a, b, c].
     */
    private static void add(ArrayList<String> selected, String path) {
        if (path != null && !selected.contains(path))
            selected.add(path);
    }
}
