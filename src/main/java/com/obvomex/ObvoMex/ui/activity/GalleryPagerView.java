/*
 * Reads a forum post's Group from the intent's JSON, reduces its uploads to one picture URL each,
 * and pages through those URLs full screen. The URL list built in onCreate is shared by two
 * readers: the pager adapter, which makes one Glide-loaded ImageView per page, and the page
 * listener, which keeps the "n/total" label current.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.dao.Uploads;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a forum post (the Group as JSON under "Group"), one a page, full screen on
 * black, with "n/total" below; a video shows its thumbnail. The close button or Back ends it.
 */
public class GalleryPagerView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_pager);
        // A missing extra parses to a null group, which leaves the URL list empty and the pager
        // blank.
        Group group = new Gson().fromJson(getIntent().getStringExtra("Group"), Group.class);
        final List<String> urls = new ArrayList<>();
        if (group != null && group.getUploads() != null) {
            for (Uploads upload : group.getUploads()) {
                // A blank image URL falls back to the video thumbnail, and uploads with neither
                // are skipped. For example, three uploads where the second has neither give two
                // pages, labelled "1/2" and "2/2".
                String url = StringUtils.isBlank(upload.getImg_url()) ? upload.getVideo_thumbnail() : upload.getImg_url();
                if (!StringUtils.isBlank(url)) urls.add(url);
            }
        }
        final TextView position = findViewById(R.id.tv_gallery_position);
        ViewPager pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page key returned by instantiateItem is the ImageView itself, so a page
                // matches only its own view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView image = new ImageView(GalleryPagerView.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(GalleryPagerView.this).load(urls.get(index)).into(image);
                // The pager does not attach page views itself, so the view must be added to the
                // container here and removed again in destroyItem.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                position.setText((index + 1) + "/" + urls.size());
            }
        });
        // onPageSelected does not fire for the first page, so its label is set here. With no URLs
        // the label keeps the layout's text.
        if (!urls.isEmpty()) position.setText("1/" + urls.size());
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }
}
