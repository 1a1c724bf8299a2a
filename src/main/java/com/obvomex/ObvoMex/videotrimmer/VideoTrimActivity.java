/*
 * Reads the video's length in whole seconds and lets the user pick a start and an end on two
 * sliders that cannot cross. It then copies the matching compressed samples into a new file on a
 * background thread. The result is set on the main thread and the screen closes whether or not the
 * copy succeeded.
 */
package com.obvomex.ObvoMex.videotrimmer;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video trimmer: the video named by the "MAIN_OBJ" URI is cut to the chosen start and end (two
 * sliders, whole seconds) without re-encoding, into a new MP4 in the app's Movies folder; RESULT_OK
 * carries that file's URI as the result's data. Back returns RESULT_CANCELED.
 */
public class VideoTrimActivity extends AppCompatActivity {

    private String sourcePath;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("MAIN_OBJ");
        sourcePath = uri == null ? null : uri.getPath();
        int seconds = sourcePath == null ? 0 : durationSeconds(sourcePath);
        // A missing path, an unreadable file or a clip under one second (for example 900 ms
        // truncated to 0) closes the screen as cancelled before any view is built.
        if (seconds <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        rangeText = new TextView(this);
        startBar = new SeekBar(this);
        startBar.setMax(seconds);
        endBar = new SeekBar(this);
        endBar.setMax(seconds);
        // The end slider starts at the last second, so an untouched screen keeps the whole video.
        endBar.setProgress(seconds);
        SeekBar.OnSeekBarChangeListener keepOrder = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Start is kept strictly before end: dragging start to 5 while end is at 5 pushes
                // end to 6. The setProgress call re-enters this listener for the other bar, which
                // then finds the order kept.
                if (bar == startBar && progress >= endBar.getProgress()) endBar.setProgress(progress + 1);
                if (bar == endBar && progress <= startBar.getProgress()) startBar.setProgress(progress - 1);
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        startBar.setOnSeekBarChangeListener(keepOrder);
        endBar.setOnSeekBarChangeListener(keepOrder);
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(v -> {
            // The button is disabled at once, so a second tap cannot start a second trim.
            v.setEnabled(false);
            trimInBackground();
        });
        root.addView(rangeText);
        root.addView(startBar);
        root.addView(endBar);
        root.addView(done);
        setContentView(root);
        showRange();
    }

    private void showRange() {
        rangeText.setText(getString(R.string.video_trim_range, startBar.getProgress(), endBar.getProgress()));
    }

    private void trimInBackground() {
        // Slider values are in seconds, while the extractor works in microseconds: 12 s becomes
        // 12,000,000 µs.
        final long startUs = startBar.getProgress() * 1_000_000L;
        final long endUs = endBar.getProgress() * 1_000_000L;
        final File out = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "trim_" + System.currentTimeMillis() + ".mp4");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean done;
            try {
                trim(sourcePath, out, startUs, endUs);
                done = true;
            } catch (IOException | RuntimeException e) {
                // Any I/O or runtime failure from the extractor or muxer ends as a cancelled
                // result.
                done = false;
            }
            final boolean trimmed = done;
            runOnUiThread(() -> {
                if (trimmed) setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
                else setResult(RESULT_CANCELED);
                finish();
            });
        });
        // shutdown still lets the queued trim run, then ends the executor's single thread.
        executor.shutdown();
    }

    private static int durationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds and is truncated here: 95,800 ms gives 95
            // seconds.
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Copies the samples from the key frame at or before startUs up to endUs, times made to start at 0. */
    static void trim(String source, File out, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            // The buffer starts at 1 << 20 bytes (1 MiB) and grows to the largest
            // KEY_MAX_INPUT_SIZE that any track declares.
            int bufferSize = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so readSampleData interleaves the samples of all of
                // them.
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Seeking to the previous sync sample makes the output begin on a key frame, which may
            // lie before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            // The loop stops at the end of the source (a negative size) or at the first sample
            // timed after endUs; a sample timed exactly at endUs is kept.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs) {
                info.offset = 0;
                // Times are shifted so that startUs maps to 0. Samples from the earlier key frame
                // are clamped to 0: a key frame at 9.5 s with a 10 s start is written at 0.
                info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
                // The extractor's sync flag is carried over as the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            // The muxer is still null here if the source could not be opened.
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }
}
