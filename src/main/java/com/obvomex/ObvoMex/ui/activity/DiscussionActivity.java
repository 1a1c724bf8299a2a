/*
 * Sets up the chat screen's chrome: a toolbar with an up arrow, no bottom navigation, a closed
 * drawer, and an action bar colored by the saved main theme. Then, on a fresh start only, it picks
 * one of three chat fragments from the screen extra. It opens that fragment with the whole
 * intent's extras as its arguments.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationChatFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithNewLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The chats: a group's discussion, with the card, forum post or article it belongs to above it
 * (DiscussionChatFragmentwithCardUi, or DiscussionChatFragmentwithNewLayout for an article), or a
 * conversation with one user (ConversationChatFragment), as ApplicationPager.EXTRA_CHAT_SCREEN
 * names it. The other extras are the chat's arguments.
 */
public class DiscussionActivity extends BaseActivity {

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        FeaturedFeeds featuredFeeds = SharedPref.getInstance(this).getMainThemeInfoObject();
        // A saved main theme with a non-blank header color wins. Otherwise, including when no
        // theme was saved, the action bar takes the app's theme color.
        if (featuredFeeds != null && !StringUtils.isBlank(featuredFeeds.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, featuredFeeds.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }
        // After re-creation from saved state no chat is opened here, because the fragment manager
        // brings back the fragments it held.
        if (savedInstanceState == null) {
            String screen = getIntent().getStringExtra(ApplicationPager.EXTRA_CHAT_SCREEN);
            // Any other value, null included, falls through to the card-UI discussion. For
            // example, a missing extra opens DiscussionChatFragmentwithCardUi.
            Class<? extends BaseFragment> chat = ApplicationPager.CHAT_CONVERSATION.equals(screen) ? ConversationChatFragment.class
                    : ApplicationPager.CHAT_NEW_LAYOUT.equals(screen) ? DiscussionChatFragmentwithNewLayout.class
                    : DiscussionChatFragmentwithCardUi.class;
            // With no extras an empty Bundle is passed, so withArgs never gets null.
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSegueBuilderTo(chat).withArgs(args).segueTo();
        }
    }
}
