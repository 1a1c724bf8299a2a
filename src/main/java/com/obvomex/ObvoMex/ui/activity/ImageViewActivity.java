package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;

/**
 * Shows one photo full screen: the image at the intent's data URI (a web address or a file),
 * fitted to the screen on black; the close button or Back ends it.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ImageView image = findViewById(R.id.image_view);
        Uri uri = getIntent().getData();
        if (uri != null) {
            Glide.with(this).load(uri).into(image);
        }
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }
}
