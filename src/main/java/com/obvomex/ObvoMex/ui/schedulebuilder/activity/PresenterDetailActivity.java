/*
 * Shows one presenter's details over a background passed in by the opening screen. The presenter
 * arrives as a JSON string in the intent and is parsed into a model; the background arrives as a
 * Bitmap. Each is applied only when present, and the close icon finishes the screen in every case.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * One presenter ("presenter" extra, JSON): photo, name, designation and description, over the
 * blurred snapshot of the screen that opened it ("view" extra).
 */
public class PresenterDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter_detail);
        PresenterModel presenter = ConversionHelper.objectFromJson(getIntent().getStringExtra("presenter"), PresenterModel.class);
        Bitmap background = getIntent().getParcelableExtra("view");
        // Without a "view" extra, the root keeps its layout background.
        if (background != null) {
            findViewById(R.id.ll_root).setBackground(new BitmapDrawable(getResources(), background));
        }
        // With no parsed presenter, the text fields keep their layout text and no photo is loaded.
        if (presenter != null) {
            ((TextView) findViewById(R.id.tv_presenter_name)).setText(presenter.getName());
            ((TextView) findViewById(R.id.tv_presenter_designation)).setText(presenter.getDesignation());
            ((TextView) findViewById(R.id.tv_description)).setText(presenter.getDescription());
            Glide.with(this).load(presenter.getImageUrl()).into((ImageView) findViewById(R.id.iv_presenter));
        }
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }
}
