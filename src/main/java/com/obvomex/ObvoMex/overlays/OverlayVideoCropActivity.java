/*
 * Lets the user crop a video and hands the cropped file back to the caller. The activity reads a
 * video location from element 1 of the "typeUri" string-array extra and shows one frame of it in a
 * free-form crop view. When Crop is pressed, it turns the crop box into a pixel rectangle of that
 * frame and runs an FFmpeg crop over the whole video into a new mp4 in the app's external Movies
 * folder. On success it returns {"Video", newPath} plus the hashtag and overlay id it received.
 * Back returns the incoming intent unchanged.
 */
package com.obvomex.ObvoMex.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.overlays.simplecropview.CropImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FFmpegExecutor;

import java.io.File;
import java.io.IOException;

public class OverlayVideoCropActivity extends Activity {

    private static final String MAIN_FOLDER_NAME = "Overlay";
    private static final String OVERLAY_IMAGES_FOLDER_NAME = "Images";
    private static final String OVERLAY_VIDEOS_FOLDER_NAME = "Videos";
    private static final String IMAGE_FILE_EXT = ".jpg";
    private static final String VIDEO_FILE_EXT = ".mp4";


    /**
     * Element 1 serves two purposes: it is parsed as a Uri to grab the preview frame, and it is
     * passed verbatim to FFmpeg as the input.
     */
    String[] typeUri;

    private Dialog pDialog;

    private CropImageView mCropView;
    private String selectedHashTag;
    private int selectedItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_video_crop);
        AppUtils.changeHeaderBackgroundFromApi(this, findViewById(R.id.toolbar));
        AppUtils.changeHeaderImageViewTintColor(this, (ImageView) findViewById(R.id.imgBack));

        AppUtils.setTextColorOnToggle(this, findViewById(R.id.btnCrop));
        AppUtils.setTextColorOnToggle(this, findViewById(R.id.tvTitle));

        typeUri = getIntent().getStringArrayExtra("typeUri");

        mCropView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.cropImageView);
        mCropView.setCropMode(CropImageView.CropMode.FREE);
        TextView mBtnDone = findViewById(R.id.btnCrop);
        ImageView imgBack = findViewById(R.id.imgBack);
        selectedHashTag = getIntent().getStringExtra("intent_key_hashtag");
        selectedItemId = getIntent().getIntExtra("intent_key_overlay_id", -1);
        // The frame is null if the retriever fails, and the Crop handler then does nothing, so the
        // user can only go back.
        final Bitmap icon = getVideoFrame(Uri.parse(typeUri[1]).getPath());
        mCropView.setImageBitmap(icon);
        mCropView.setMinFrameSizeInDp(180);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning the launching intent with RESULT_OK gives the caller back exactly the
                // extras it sent, with no new video path.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (icon == null) {
                    return;
                }
                // The dialog is dismissed by the FFmpeg success or failure callback in
                // applyOverlay, not here.
                pDialog = ProgressDialog.show(OverlayVideoCropActivity.this,
                        "", getString(R.string.processing_video));
                // The frame's own pixel size is passed so the rectangle is in frame pixels, which
                // is the space the crop filter works in.
                Rect rect = mCropView.calcCropRect(icon.getWidth(), icon.getHeight());
                if (rect != null) {
                    applyOverlay(rect);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        finish();
        super.onBackPressed();
    }

    public String getVideosFolderPath() {
        // The trailing separator lets callers append a bare file name.
        return this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + File.separator;
    }


    public void applyOverlay(Rect rect) {

        // The millisecond timestamp gives each run a new name, so earlier outputs are not
        // overwritten.
        final String filePath = getVideosFolderPath() + System.currentTimeMillis() + VIDEO_FILE_EXT;
        // The crop filter takes width:height:x:y. For example, a rect with left 10, top 20, right
        // 330 and bottom 260 gives "crop=+320:240:10:20". "-c:a copy" passes the audio stream
        // through without re-encoding, while the video is re-encoded because it is filtered.
        final String cmds[] = {"-i",
                typeUri[1],
                "-filter:v", "crop=+" +
                rect.width()
                + ":"
                + rect.height()
                + ":"
                + rect.left
                + ":"
                + rect.top ,
                "-c:a",
                "copy",
                filePath
        };


        FFmpegExecutor.Companion.execute(cmds, new FFmpegExecutor.FFmpegResponseHandler() {
            @Override
            public void onSuccess() {
                // Success replaces the result with a fresh intent, so only these three extras
                // reach the caller.
                pDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("typeUri", new String[]{"Video", filePath});
                intent.putExtra("intent_key_hashtag", selectedHashTag);
                intent.putExtra("intent_key_overlay_id", selectedItemId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                // On failure the activity stays open, so Crop can be pressed again.
                pDialog.dismiss();
            }
        });
    }

    /**
     * Returns a representative frame chosen by MediaMetadataRetriever, or null if the source can't
     * be opened or decoded; the finally block releases the retriever on every path, including the
     * early return.
     */
    public static Bitmap getVideoFrame(String videoPath) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            } catch (IOException ex) {
                // release() can declare IOException, and sneakyThrow propagates it without a
                // throws clause on this method.
                throw sneakyThrow(ex);
            }
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates
        // unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
