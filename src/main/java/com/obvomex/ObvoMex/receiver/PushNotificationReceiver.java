package com.obvomex.ObvoMex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvomex.ObvoMex.PushNotificationBuilder;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.HashSet;
import java.util.Set;

/**
 * Takes the tap on a notification that PushNotificationBuilder posted and opens the screen its
 * type names, with the data the builder fetched: a direct message opens the messages (and counts
 * as read there), a follower that user's profile, a gift the gift, discussion activity that
 * discussion (the user's discussions when its group could not be had), a live chat or promoted
 * card that card, a schedule reminder the schedule, a fan wall expiry the own profile; anything
 * else starts the app with the push's values.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationBuilder.notificationType[] types = PushNotificationBuilder.notificationType.values();
        int ordinal = intent.getIntExtra(PushNotificationBuilder.NOTIFICATION_TYPE, PushNotificationBuilder.notificationType.DefaultPush.ordinal());
        PushNotificationBuilder.notificationType type = ordinal >= 0 && ordinal < types.length ? types[ordinal] : PushNotificationBuilder.notificationType.DefaultPush;
        Bundle data = intent.getBundleExtra(PushNotificationBuilder.NOTIFICATION_DATA);
        Intent open = screenFor(context, type, data);
        open.putExtra(PushNotificationBuilder.FROM_NOTIFICATION, true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }

    private Intent screenFor(Context context, PushNotificationBuilder.notificationType type, Bundle data) {
        switch (type) {
            case DirectMessaging:
                DirectMessage message = data == null ? null : ConversionHelper.objectFromBundle(data);
                if (message != null && message.getObjectId() != null) {
                    // ConversationsFragment marks these read in the local store when it next opens
                    Set<String> read = SharedPref.getInstance(context).getReadDirectMessges();
                    read = read == null ? new HashSet<>() : new HashSet<>(read);
                    read.add(message.getObjectId());
                    SharedPref.getInstance(context).setReadDirectMessges(read);
                }
                return new Intent(context, MyActivity.class).putExtra(MyActivity.TAB_NAME, context.getString(R.string.title_messages));
            case FollowUser:
                Interaction follow = data == null ? null : ConversionHelper.objectFromBundle(data.getBundle("arg_item"));
                Intent profile = new Intent(context, ProfileActivity.class);
                if (follow != null && follow.getCreatedByUser() != null) {
                    profile.putExtras(GuestUser.from(follow.getCreatedByUser()).toBundle());
                }
                return profile;
            case SentGift:
                Intent gift = new Intent(context, ProfileActivity.class).setAction(ProfileActivity.ACTION_SHOW_GIFT_DETAILS);
                return data == null ? gift : gift.putExtras(data);
            case LikeMessage:
            case LikeDiscussion:
            case NewMessageOnDiscussion:
            case NewReplyMessageOnDiscussion:
            case CreateDiscussion:
            case MentionUser:
                if (data != null && data.getString("group_key") != null) {
                    // the discussion's chat reads its group from there when it is given none
                    SharedPref.getInstance(context).setValueByKey("group_key", data.getString("group_key"));
                    return new Intent(context, DiscussionActivity.class);
                }
                return new Intent(context, MyActivity.class).putExtra(MyActivity.TAB_NAME, context.getString(R.string.title_discussions));
            case LiveChatStarted:
            case PromoteUsingPush:
                NewsFeedItem card = data == null ? null : ConversionHelper.objectFromBundle(data);
                Intent launch = new Intent(context, AppLauncherActivity.class);
                if (card != null && card.getId() != null) {
                    // the launcher's link form: obvomex://<host>/<type>/<id>
                    launch.setData(Uri.parse("obvomex://card/" + card.getType() + "/" + card.getId()));
                }
                return launch;
            case ScheduleBuilderNotification:
                Intent schedule = new Intent(context, ScheduleBuilderHomeActivity.class);
                return data == null ? schedule : schedule.putExtras(data);
            case FanwallExpiration:
                return new Intent(context, ProfileActivity.class);
            default:
                Intent app = new Intent(context, AppLauncherActivity.class);
                return data == null ? app : app.putExtras(data);
        }
    }
}
