package com.obvomex.ObvoMex.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvomex.ObvoMex.api.model.response.obvomex.LikeCountModel;
import com.obvomex.ObvoMex.ui.fragment.LikeDetailListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the like details: "All" first, then one page per like type in the given order.
 * Each page's fragment is made once and handed out again by getItem.
 */
public class LikeDetailViewPagerAdapter extends FragmentPagerAdapter {

    private final List<LikeDetailListFragment> pages = new ArrayList<>();
    private int totalLike;

    public LikeDetailViewPagerAdapter(FragmentManager fm, List<LikeCountModel> likeCounts, boolean isFromMessage) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pages.add(LikeDetailListFragment.newInstance(null, isFromMessage));
        if (likeCounts != null) {
            for (LikeCountModel likeCount : likeCounts) {
                totalLike += likeCount.getLikeCount();
                pages.add(LikeDetailListFragment.newInstance(likeCount.getLikeType().getTypeName(), isFromMessage));
            }
        }
    }

    public int getTotalLike() {
        return totalLike;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
