/*
 * Hosts a live video session full screen by placing one fragment in the fragment container, chosen
 * from whether the news-feed item is live, whether the current user owns the session, and the
 * broadcast type named by the item and the intent. requestFullScreen runs first and fills
 * newsFeedItem, isVerifiedUser and mGroup, which addMainFragment then reads. Owners also get an
 * end button. Both that button and Back only send a local "liveVideoChatEnd" broadcast and leave
 * the response to whatever listens for it. The intent holds the discussion's arguments, so the
 * session's chat (DiscussionActivity's) shows under the video.
 */
package com.obvomex.ObvoMex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.enums.BroadCastType;
import com.obvomex.ObvoMex.enums.BroadcastTypeEnum;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.fragment.BrightCoveStreamingFragment;
import com.obvomex.ObvoMex.ui.fragment.VideoBroadcastingFragment;
import com.obvomex.ObvoMex.ui.fragment.VideoStreamingFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;

public class VideoLiveChatActivity extends DiscussionActivity implements View.OnClickListener {

    private NewsFeedItem newsFeedItem;
    private boolean isVerifiedUser;
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is set, so the fields it fills are
        // ready when addMainFragment runs.
        requestFullScreen();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_video_chat);

        ActionBarUtils.hide(this);

        addMainFragment();
    }

    private void requestFullScreen() {
        Bundle extras = (getIntent().getExtras());
        if (extras != null) {
            Bundle newsFeedItemBundle = extras.getBundle("newsfeeditem");
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(newsFeedItemBundle);
        }

        isVerifiedUser = AppDelegate.getUserManager().getUser().isVarifieduser();

        SharedPref pref = SharedPref.getInstance(this);
        // The group is read as JSON stored under "group_key" in shared preferences and decoded
        // with Gson into a Group.
        String json = pref.getValueByKey("group_key", "");
        Gson gson = new Gson();
        mGroup = gson.fromJson(json, Group.class);

    }

    private void addMainFragment() {
        if (newsFeedItem == null) {
            finish();
            return;
        }
        boolean isOwner = false;
        // The user is the owner when AppUtils.isSameUser accepts the stored group and the user is
        // verified, or when the launching intent sets is_live_chat_owner to true.
        if ((AppUtils.isSameUser(mGroup) && isVerifiedUser) || (getIntent().hasExtra("is_live_chat_owner") && getIntent().getBooleanExtra("is_live_chat_owner", false))) {
            isOwner = true;
        }

        getIntent().getBooleanExtra("is_live_chat_owner", isOwner);
        Fragment videofragment = null;
        // A non-live item always gets the plain streaming viewer. For a live item, an owner gets
        // the mobile-broadcast fragment when the item's type is BrightCove and broadcast_type is
        // MOBILE, the BrightCove viewer when broadcast_type is COMPUTER, and
        // VideoBroadcastingFragment otherwise. A non-owner is routed by the item type alone. For
        // example, an owner with a BrightCove item and broadcast_type COMPUTER gets the same
        // fragment a viewer would.
        if (newsFeedItem.getContent().isStatus()) {
            if (isOwner) {

                // broadcast_type is compared with enum ordinals, so the sender must store the
                // ordinal. A missing key reads as 0, which matches whichever BroadCastType
                // constant is declared first.
                if ((newsFeedItem.getContent().getBroadcastType() == BroadcastTypeEnum.BrightCove) && getIntent().getExtras() != null && getIntent().getExtras().getInt("broadcast_type") == BroadCastType.MOBILE.ordinal()) {
                    videofragment = new QuabetiaBroadcastFragment();
                } else {
                    if ((newsFeedItem.getContent().getBroadcastType() == BroadcastTypeEnum.BrightCove) && getIntent().getExtras() != null && getIntent().getExtras().getInt("broadcast_type") == BroadCastType.COMPUTER.ordinal()) {
                        videofragment = new BrightCoveStreamingFragment();
                    } else {
                        videofragment = new VideoBroadcastingFragment();
                    }
                }
            } else {
                if ((newsFeedItem.getContent().getBroadcastType() == BroadcastTypeEnum.BrightCove)) {
                    videofragment = new BrightCoveStreamingFragment();
                } else {
                    videofragment = new VideoStreamingFragment();
                }
            }
        } else {
            videofragment = new VideoStreamingFragment();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, videofragment)
                .commit();

        if (isOwner) {
            Button button = findViewById(R.id.live_end_chat);
            button.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("liveVideoChatEnd"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_end_chat) {
            // The end button reuses the Back path, so both send the same end-of-chat broadcast.
            onBackPressed();
        }
    }

}
