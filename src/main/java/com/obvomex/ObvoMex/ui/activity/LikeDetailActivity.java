/*
 * Shows who reacted to an item, with one tab for all reactions followed by one tab per reaction
 * type. onCreate reads a group key, a message flag and a parcelable list of per-type counts from
 * the intent. It sorts the counts from highest to lowest, then builds a ViewPager whose tabs get
 * custom count views. The activity also keeps a map of user lists keyed by string, which callers
 * reach through getLikeUserData. updateUserFollowInMap keeps the follow flags in every cached list
 * in step.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeCountModel;
import com.obvomex.ObvoMex.ui.adapter.LikeDetailViewPagerAdapter;
import com.obvomex.ObvoMex.ui.fragment.LikeDetailListFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LikeDetailActivity extends BaseActivity implements View.OnClickListener {

    private List<LikeCountModel> likeCountModelList;
    private String groupId;
    public static final String LIKE_COUNT_MODEL_LIST = "like_count_model_list";
    public static final String IS_FROM_MESSAGE = "is_from_message";
    private boolean isFromMessage = false;
    private LikeDetailViewPagerAdapter adapter;
    private HashMap<String, List<LikeUser>> likeUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_detail);
        // The map is created before setUpViewPager runs, so it exists before any page is built.
        likeUserData = new HashMap<>();
        groupId = getIntent().getStringExtra("group_key");
        isFromMessage = getIntent().getBooleanExtra(IS_FROM_MESSAGE, false);
        if (getIntent().hasExtra(LIKE_COUNT_MODEL_LIST)) {
            likeCountModelList = getIntent().getParcelableArrayListExtra(LIKE_COUNT_MODEL_LIST);
            // For example, counts 3, 7 and 5 end up ordered 7, 5, 3, which sets the order of the
            // tabs after the All tab.
            Collections.sort(likeCountModelList, new Comparator<LikeCountModel>() {
                @Override
                public int compare(LikeCountModel likeCountModel, LikeCountModel t1) {
                    // highest like count first
                    return t1.getLikeCount() - likeCountModel.getLikeCount();
                }
            });
        }
        setUpViewPager();
        findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_close).setOnClickListener(this);
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isFromMessage() {
        return isFromMessage;
    }

    public HashMap<String, List<LikeUser>> getLikeUserData() {
        return likeUserData;
    }

    private void setUpViewPager() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);
        // The adapter receives the sorted list, so its pages line up with the tab views set below.
        adapter =  new LikeDetailViewPagerAdapter(getSupportFragmentManager(), likeCountModelList, isFromMessage);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page that is a LikeDetailListFragment is told it has been
                // selected.
                Fragment fragment = adapter.getItem(position);
                if (fragment instanceof LikeDetailListFragment) {
                    ((LikeDetailListFragment) fragment).onFragmentSelected();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout tabLayout = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tab_layout);
        // Custom tab views are applied after setupWithViewPager, because that call creates the
        // tabs from the adapter.
        tabLayout.setupWithViewPager(viewPager);
        this.setTabLayoutIcons(tabLayout);
    }

    private void setTabLayoutIcons(TabLayout tabLayout) {
        // Indices 0 to size cover an All tab at index 0 plus one tab per model, with tab i showing
        // model i - 1. With two models, i runs 0, 1, 2. getTabAt returns null for an index with no
        // tab, and that index is skipped.
        for (int i = 0; i <= likeCountModelList.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customTab = LayoutInflater.from(this).inflate(R.layout.custom_like_tab, null, false);
                TextView tCount = customTab.findViewById(R.id.tv_count);
                ImageView ivEmoji = customTab.findViewById(R.id.iv_emoji);
                // The tag records the tab's index as a string.
                customTab.setTag(String.valueOf(i));
                if (i == 0) {
                    ivEmoji.setVisibility(View.GONE);
                    // The All tab hides the emoji and shows the adapter's total, for example "All
                    // 15".
                    String allString = "All " + adapter.getTotalLike();
                    tCount.setText(allString);
                } else {
                    ivEmoji.setVisibility(View.VISIBLE);
                    ivEmoji.setImageResource(likeCountModelList.get(i - 1).getLikeType().getIconRes());
                    tCount.setText(String.valueOf(likeCountModelList.get(i - 1).getLikeCount()));
                }
                tab.setCustomView(customTab);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.obvomex.ObvoMex.Nflpa.R.id.iv_close) {
            finish();
        }
    }

    /**
     * Scans every cached list and copies the follow flag onto each user whose id matches, ignoring
     * case. Null lists are skipped, and a null map makes this do nothing.
     */
    public void updateUserFollowInMap(LikeUser likeUserResponse) {
        if (likeUserData == null) {
            return;
        }
        for (String key : likeUserData.keySet()) {
            if (likeUserData.get(key) == null) {
                continue;
            }
            for (LikeUser likeUser : likeUserData.get(key)) {
                if (likeUser.get_id().equalsIgnoreCase(likeUserResponse.getId())) {
                    likeUser.setFollowed(likeUserResponse.isFollowed());
                }
            }
        }
    }
}
