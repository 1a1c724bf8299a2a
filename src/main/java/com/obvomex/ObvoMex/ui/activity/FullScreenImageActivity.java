/*
 * Shows one image, fetched from a link passed in the launching intent, under a title. Glide loads
 * the image as a bitmap while a progress bar is visible. The bar is hidden on success or failure.
 * Colors come from the session's schedule builder theme, and the close icon finishes the activity.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.picker.ui.TouchImageView;
import com.obvomex.ObvoMex.utils.AppUtils;

public class FullScreenImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys that callers set to pass the title and image link.
     */
    public static final String TITLE = "title";
    public static final String IMAGE_LINK = "image_link";
    private String title;
    private String imageLink;

    private ImageView ivClose;
    private TouchImageView ivImage;
    private ProgressBar progressBar;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras must be read before setData uses them, and the views must be
        // found before setData and setTheme touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        getIntentData();
        initView();
        setData();
        setTheme();
    }

    private void getIntentData() {
        title = getIntent().getStringExtra(TITLE);
        imageLink = getIntent().getStringExtra(IMAGE_LINK);
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivImage = findViewById(R.id.image_view);
        ivClose = findViewById(R.id.iv_close);
        progressBar = findViewById(R.id.progress_bar);
        ivClose.setOnClickListener(this);
    }

    private void setData() {
        tvTitle.setText(title);
        progressBar.setVisibility(View.VISIBLE);
        // The image is loaded as a bitmap, and its source is cached on disk. The progress bar is
        // hidden in the ready and failed callbacks.
        Glide.with(this).load(imageLink).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                progressBar.setVisibility(View.GONE);
                // A null bitmap leaves the image view empty, though the progress bar is already
                // hidden.
                if (resource != null) {
                    ivImage.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                progressBar.setVisibility(View.GONE);
                // A failed load keeps the screen open with an empty image and shows a short toast.
                Toast.makeText(FullScreenImageActivity.this, "Could not load image", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setTheme() {
        // With no theme from the client, the layout's own colors stay.
        ScheduleBuilderTheme themeInfo = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        if (themeInfo != null) {

            // Each color applies only when its string is non-empty. Color.parseColor accepts forms
            // such as "#FF0000" and throws IllegalArgumentException on text it cannot parse.
            if (!TextUtils.isEmpty(themeInfo.getBgColor())) {
                int bgColor = Color.parseColor(themeInfo.getBgColor());
                findViewById(R.id.ll_root).setBackgroundColor(bgColor);
            }

            if (!TextUtils.isEmpty(themeInfo.getHeaderColor())) {
                int headerColor = Color.parseColor(themeInfo.getHeaderColor());
                // The header color tints both the title text and the close icon, so they match.
                tvTitle.setTextColor(headerColor);
                //change close icon color
                AppUtils.changeImageViewTintColor(FullScreenImageActivity.this, ivClose, headerColor);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view registered with this listener.
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }
}
