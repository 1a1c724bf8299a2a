/*
 * Shows a titled vertical list of maps passed in the launching intent, and opens a tapped map full
 * screen. onCreate builds the header, then reads the intent, then fills the RecyclerView, and this
 * order matters. getIntentData writes into the tvTitle that setActionBar looks up, and
 * setUpRecyclerView hands the adapter the list that getIntentData read. The activity is also the
 * adapter's sub-item click listener, so taps on rows come back to its own onClick.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FullScreenImageActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.MapContentAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * Display list of maps.
 */
public class MapsListActivity extends BaseActivity implements OnSubItemClickListener<MapModel> {

    //region Member Variables

    private TextView tvTitle;
    /**
     * Read once from the "maps" extra and passed whole to the adapter; it stays null when that
     * extra is absent.
     */
    private List<MapModel> mapModelList;
    private MapContentAdapter adapter;
    //endregion

    //region Life-cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_list);
        setActionBar();
        getIntentData();
        setUpRecyclerView();
        // The theme colour is applied only when it is set; Color.parseColor accepts forms such as
        // "#RRGGBB" and throws on any string it cannot parse.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getBgColor())) {
            findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getBgColor()));
        }
    }
    //endregion

    //region Private Methods

    private void setActionBar() {
        FrameLayout headerLayout = findViewById(R.id.fl_title_layout);
        ImageView ivBack = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_back);
        tvTitle = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_title);

        AppUtils.changeHeaderImageViewTintColor(this, ivBack);
        AppUtils.setTextColorOnToggle(this, tvTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, headerLayout);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getIntentData() {
        if (getIntent().hasExtra("maps")) {
            mapModelList = getIntent().getParcelableArrayListExtra("maps");
        } else {
            // finish() does not end onCreate, so the title and list setup below still run, with
            // mapModelList left null.
            finish();
        }
        // A missing "title" extra gives null, which leaves the title text empty.
        tvTitle.setText(getIntent().getStringExtra("title"));
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MapContentAdapter(this);
        // Row taps reach onClick below with the tapped view, the item and its position.
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.addAll(mapModelList);
    }
    //endregion

    //region Override Methods

    @Override
    public void onClick(View view, MapModel item, int position) {
        // Only taps on a row's fl_root view open the image, and other views the adapter reports
        // are ignored. The map's title and image URL travel as the "title" and "image_link"
        // extras.
        if (view.getId() == com.obvomex.ObvoMex.Nflpa.R.id.fl_root) {
            Intent intent = new Intent(this, FullScreenImageActivity.class);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("image_link", item.getImageUrl());
            startActivity(intent);
        }
    }
    //endregion
}
