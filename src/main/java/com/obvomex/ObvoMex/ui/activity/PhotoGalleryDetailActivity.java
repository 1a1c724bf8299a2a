/*
 * Shows a photo gallery card's photos as a list. onCreate reads a GalleryDetailTheme from a bundle
 * extra and applies its title and background colour. It then fetches the gallery detail on a
 * worker thread behind a progress dialog. showPhotos runs on the UI thread and fills the list with
 * thumbnails and captions in the theme's text colour. Tapping a photo opens its large URL in
 * ImageViewActivity.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo gallery card's photos ("GALLERY_THEME": the gallery's id and colours), each with its
 * caption, in the gallery's colours; a tap shows the photo full screen.
 */
public class PhotoGalleryDetailActivity extends BaseActivity {

    public static final String EXTRA_GALLERY_THEME = "GALLERY_THEME";

    private GalleryDetailTheme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        setBottomNavigationVisibility(false);
        // A missing or unconvertible bundle gives a null theme, and the screen closes without
        // loading anything.
        theme = ConversionHelper.objectFromBundle(getIntent().getBundleExtra(EXTRA_GALLERY_THEME));
        if (theme == null) {
            finish();
            return;
        }
        // A blank gallery header title falls back to the generic gallery string.
        ActionBarUtils.setTitle(this, !StringUtils.isBlank(theme.getGallery_header_title()) ? theme.getGallery_header_title() : getString(R.string.hub_gallery));
        Integer background = color(theme.getBackground_color());
        // A blank or unparseable background colour leaves the layout's background.
        if (background != null) findViewById(R.id.hub_list).setBackgroundColor(background);
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(() -> {
            final Response response = RestContext.getGalleryDetail(String.valueOf(theme.get_id()), "1");
            runOnUiThread(() -> {
                dismissProgressDialog();
                // The dialog is dismissed first so it never outlives the request. The list is
                // skipped if the user left while the request ran.
                if (isFinishing()) return;
                // A failed or unexpected response shows an empty list, which makes the no-photos
                // message visible.
                showPhotos(response instanceof GalleryDetailObject && response.isSuccess()
                        ? ((GalleryDetailObject) response).getCover_photos() : new ArrayList<>());
            });
        }).start();
    }

    /**
     * Returns null for a blank value or one Color.parseColor rejects, which callers treat as
     * keeping the layout's colour. Trimming lets " #FF0000 " parse as red.
     */
    private static Integer color(String value) {
        try {
            return StringUtils.isBlank(value) ? null : Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void showPhotos(final List<CoverPhotoBean> photos) {
        final Integer textColor = color(theme.getText_color());
        ListView list = findViewById(R.id.hub_list);
        list.setAdapter(new ArrayAdapter<CoverPhotoBean>(this, R.layout.hub_photo_item, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused. Every visible field is set again below, so no old
                // photo's data shows.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.hub_photo_item, parent, false);
                CoverPhotoBean photo = getItem(position);
                ImageHelper.displayDefaultImage(photo.getThumbnail_url(), (ImageView) row.findViewById(R.id.hub_photo_image));
                TextView caption = row.findViewById(R.id.hub_photo_caption);
                caption.setText(photo.getImage_caption());
                // The text colour is the same for every row, so recycled rows stay consistent; a
                // null colour keeps the layout default.
                if (textColor != null) caption.setTextColor(textColor);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The click position indexes the same list the adapter shows. A blank large URL makes
            // the tap do nothing.
            String url = photos.get(position).getLarge_url();
            if (!StringUtils.isBlank(url)) {
                startActivity(new Intent(this, ImageViewActivity.class).setData(Uri.parse(url)));
            }
        });
        TextView empty = findViewById(R.id.hub_list_empty);
        empty.setText(R.string.hub_no_photos);
        // The no-photos label is visible only when the list is empty.
        empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
