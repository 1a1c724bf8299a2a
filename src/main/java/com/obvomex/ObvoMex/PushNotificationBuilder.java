/*
 * Turns an incoming push payload Bundle into a system notification whose tap target depends on the
 * payload's "type". The constructor reads the "alert" text and starts a PushDataFetcher. That task
 * resolves the type on the calling thread and calls one fetch method for the type off the main
 * thread. Most fetch methods load related data through RestContext and pack it into a Bundle for
 * getPendingIntent. The task then posts the notification only when a PendingIntent came back. The
 * resolved type, the payload and the message live in instance fields shared by all these steps.
 */
package com.obvomex.ObvoMex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.data.converters.DiscussionMessageConverter;
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts;
import com.obvomex.ObvoMex.receiver.PushNotificationReceiver;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;

public class PushNotificationBuilder
{
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_DATA = "notificationData";
    /**
     * Flag put on every receiver intent so the receiving side can tell the launch came from a
     * notification tap.
     */
    public static final String FROM_NOTIFICATION = "from_notifictaion";
    private Context context;
    private String notificationMessage;
    private Bundle notificationData;
    /**
     * Written by parseNotificationData before the background work runs, then read by
     * doInBackground and getPendingIntent; it stays DefaultPush for missing or unknown types.
     */
    private notificationType currentNotificationType = notificationType.DefaultPush;

    /**
     * Construction has a side effect: it immediately starts the fetch-and-notify work. Because
     * AsyncTask is started here, the object must be built on a thread where AsyncTask may be
     * executed, normally the main thread.
     */
    public PushNotificationBuilder(Context context, Bundle _data)
    {
        this.context = context;
        this.notificationData = _data;
        // A missing or empty "alert" makes buildPushNotification return early, so no request is
        // made and no notification appears.
        this.notificationMessage = notificationData.getString("alert", null);
        buildPushNotification();
    }

    /**
     * Each constant pairs the string expected in the payload's "type" field with the payload key
     * that holds its id. Only some fetch methods read that key through getKey. The discussion and
     * portfolio fetchers read their payload keys by literal name instead.
     */
    public enum notificationType
    {
        DirectMessaging("DirectMessaging", "direct_message_id"),
        FollowUser("FollowUser", "interaction_id"),
        LikeMessage("LikeMessage", "interaction_id"),
        LikeDiscussion("LikeDiscussion", "interaction_id"),
        NewMessageOnDiscussion("NewMessageOnDiscussion", "group_id"),
        NewReplyMessageOnDiscussion("NewReplyMessageOnDiscussion", "group_id"),
        CreateDiscussion("CreateDiscussion", "group_id"),
        SentGift("SentGift", "interaction_id"),
        FanwallExpiration("FanwallExpiration", "fanwall_id"),
        MentionUser("MentionUser", "group_id"),
        LiveChatStarted("LiveChatStarted", "feed_id"),
        PromoteUsingPush("PromoteUsingPush", "feed_id"),
        ScheduleBuilderNotification("ScheduleBuilderNotification", "schedule_builder_id"),
        StarPortfolioPost("StarPortfolioPost", "portfolio_post_id"),
        ContentType("ContentType","deeplink_slug"),
        DefaultPush("Default", "");

        private String name;
        private String key;

        notificationType(String name, String key)
        {
            this.name = name;
            this.key = key;
        }

        public String getName()
        {
            return name;
        }

        /**
         * The match is exact and case-sensitive on name. Because DefaultPush's name is "Default",
         * a payload type of "Default" also resolves to DefaultPush.
         */
        public boolean isThisType(String pushType)
        {
            return pushType != null && name.equals(pushType);
        }

        public String getKey()
        {
            return key;
        }
    }

    private void buildPushNotification()
    {
        if (TextUtils.isEmpty(notificationMessage))
        {
            return;
        }
        new PushDataFetcher().execute();
    }

    /**
     * Every tap here is sent as a broadcast to PushNotificationReceiver, not straight to an
     * activity. The type travels as its ordinal, so the declaration order of notificationType is
     * part of what the receiver gets. Inserting or reordering constants changes the number sent
     * for existing types.
     */
    private PendingIntent getPendingIntent(Context context, Bundle requiredData)
    {
        Intent intent = new Intent(context.getApplicationContext(), PushNotificationReceiver.class);
        intent.putExtra(NOTIFICATION_TYPE, currentNotificationType.ordinal());
        intent.putExtra(FROM_NOTIFICATION, true);
        // requiredData may be null; many fetch failures pass null so the receiver still gets the
        // type with no data.
        intent.putExtra(NOTIFICATION_DATA, requiredData);
        int pendingFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // FLAG_IMMUTABLE stops other apps from changing the intent, and Android 12 and later
            // require a mutability flag. FLAG_UPDATE_CURRENT replaces the extras of an existing
            // PendingIntent with the same request code.
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        else
        {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code comes from getNotificationId, which advances a stored counter on each
        // call. This keeps PendingIntents for separate notifications from replacing each other's
        // extras.
        return PendingIntent.getBroadcast(context, getNotificationId(context), intent,
                pendingFlags);
    }

    /**
     * Three phases with a strict order: onPreExecute picks the type on the starting thread;
     * doInBackground does the blocking REST calls; onPostExecute posts the notification on the
     * main thread.
     */
    private class PushDataFetcher extends AsyncTask<String, Void, PendingIntent>
    {
        /**
         * Defaults to the personal channel; doInBackground switches it to the general channel for
         * live-chat and promotion pushes before onPostExecute reads it.
         */
        private String channelID = AppDelegate.getInstance().getCHANNEL_ID_PERSONAL();

        @Override
        protected void onPreExecute()
        {
            parseNotificationData();
        }

        /**
         * Scans all constants in declaration order and takes the first whose name equals the
         * payload "type". For example, "SentGift" selects SentGift, while "sentgift" or an unknown
         * value falls through to DefaultPush.
         */
        private void parseNotificationData()
        {
            notificationType[] types = notificationType.values();
            String notificationTypeFromPushBundle = notificationData.getString("type");
            if (notificationTypeFromPushBundle == null)
            {
                currentNotificationType = notificationType.DefaultPush;
                return;
            }
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].isThisType(notificationTypeFromPushBundle))
                {
                    currentNotificationType = types[i];
                    return;
                }
            }
            currentNotificationType = notificationType.DefaultPush;
        }

        @Override
        protected PendingIntent doInBackground(String... params)
        {
            // Null here means no notification: onPostExecute skips posting when nothing is
            // returned.
            PendingIntent resultPendingIntent;
            resultPendingIntent = null;
            try
            {
                switch (currentNotificationType)
                {
                    case DirectMessaging:
                        resultPendingIntent = fetchDirectMessageObject();
                        break;
                    case FollowUser:
                        resultPendingIntent = fetchUserInfoFromInteraction();
                        break;
                    case SentGift:
                        resultPendingIntent = fetchGiftInfoFromInteraction();
                        break;
                    case MentionUser:
                    case LikeDiscussion:
                    case CreateDiscussion:
                    case LikeMessage:
                    case NewReplyMessageOnDiscussion:
                    case NewMessageOnDiscussion:
                        resultPendingIntent = fetchDiscussionCommentReplyInfo();
                        break;
                    case LiveChatStarted:
                    case PromoteUsingPush:
                        // Set before the fetch so the choice of channel holds even when the fetch
                        // returns a PendingIntent with no data.
                        channelID = AppDelegate.getInstance().getCHANNEL_ID_GENERAL();
                        resultPendingIntent = fetchSingleCardFromNotificationData();
                        break;
                    case FanwallExpiration:
                        resultPendingIntent = fetchFanWallData();
                        break;
                    case ScheduleBuilderNotification:
                        resultPendingIntent = fetchScheduleBuilderData();
                        break;
                    case StarPortfolioPost:
                        resultPendingIntent = fetchPortfolioData();
                        break;
                    case ContentType:
                        resultPendingIntent = fetchScheduleDetailForNotification();
                        break;
                    case DefaultPush:
                        // The default case forwards the whole original payload as the receiver's
                        // data.
                        resultPendingIntent = getPendingIntent(context, notificationData);
                        break;
                }
            }
            catch (Exception e)
            {
                AndroidLogger.logException(e.getMessage());
            }

            return resultPendingIntent;
        }


        @Override
        protected void onPostExecute(PendingIntent resultPendingIntent)
        {
            if (resultPendingIntent != null)
            {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder;
                // Notification channels exist from Android O onward; older versions use the
                // channel-less builder.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    mBuilder = new NotificationCompat.Builder(context, channelID);
                }
                else
                {
                    mBuilder = new NotificationCompat.Builder(context);
                }
                // BigTextStyle lets long alerts expand in full, while setContentText supplies the
                // one-line collapsed form.
                mBuilder.setContentTitle(context.getString(R.string.client_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                        .setContentText(notificationMessage);
                mBuilder.setColor(Color.parseColor("#000000"));
                mBuilder.setSmallIcon(AppUtils.getNotificationIcon(context));
                mBuilder.setContentIntent(resultPendingIntent);
                Notification notification = mBuilder.build();
                // FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                if (mNotificationManager != null)
                {
                    // getNotificationId is called again here, so the posted id is one step past
                    // the request code given to the PendingIntent. When the counter wraps, for
                    // example request code 100 and then id 1, it resets instead. A later
                    // notification may reuse an id and replace an older one still shown.
                    mNotificationManager.notify(getNotificationId(context), notification);
                }
            }
        }
    }

    private PendingIntent fetchFanWallData()
    {
        Response response;
        // The payload id is passed as it stands; a failed response still yields a notification,
        // but with no data attached.
        response = RestContext.getFanWallUserData(notificationData.getString(currentNotificationType.getKey()));
        WallMessage wm = (WallMessage) response;
        if (!response.isSuccess())
        {
            return getPendingIntent(context, null);
        }
        return getPendingIntent(context, wm.toBundle());
    }

    /**
     * Loads the card behind a live-chat or promotion push using location and, for signed-in
     * non-guest users, age and gender. It returns null, which suppresses the notification, when
     * the card is this device's own live chat or a live chat that has ended. Any other failure
     * still notifies with no data.
     */
    private PendingIntent fetchSingleCardFromNotificationData()
    {
        Location location = AppDelegate.getInstance().getCurrentLocation();
        String latitudeString = null;
        String longitudeString = null;

        if (location != null)
        {
            // Coordinates are sent as strings; without a known location both stay null.
            latitudeString = "" + location.getLatitude();
            longitudeString = "" + location.getLongitude();
        }
        String mAge = null;
        String mGender = null;

        OAuthAccessToken accessTokenObject = ObvoMexOAuthManager.getAccessToken();
        Response response = null;
        if (AppDelegate.getInstance() == null)
        {
            return getPendingIntent(context, null);
        }

        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest())
        {
            try
            {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate()))
                {
                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // The age is counted in whole years from the full birth date, so a birthday not
                    // yet reached this year is not counted.
                    mAge = "" + Years.yearsBetween(birthDate, DateTime.now()).getYears();
                }
            }
            catch (Exception e)
            {
                // A birth date that cannot be parsed only leaves age unset; gender is still read
                // below.
                AndroidLogger.logException(e.getMessage());
            }

            mGender = AppSession.getInstance().getMainUser().getGender();
            if (mGender != null)
            {
                mGender = mGender.toLowerCase();
            }
        }

        if (accessTokenObject != null)
        {
            // The "+ \"\"" turns a missing id into the string "null" rather than passing a null
            // reference.
            response = RestContext.getSingleItem(accessTokenObject.getAccessToken(), notificationData.getString(currentNotificationType.getKey()) + "", "VirtualReality", latitudeString, longitudeString, mAge, mGender, false, context);
            if (response != null && response.isSuccess())
            {
                SingleCard card = (SingleCard) response;
                try
                {
                    // An exception in these checks is logged and the card is still used, so an
                    // incomplete card falls through to the null-card test below.
                    if (isCreateByThisUser(card))
                    {
                        return null;
                    }

                    if (isLiveChatEnded(card))
                    {
                        return null;
                    }
                }
                catch (Exception e)
                {
                    AndroidLogger.logException(e.getMessage());
                }

                if (card.getCard() == null)
                {
                    return getPendingIntent(context, null);
                }
                return getPendingIntent(context, card.getCard().toBundle());
            }
            else
            {
                return getPendingIntent(context, null);
            }
        }

        else
        {
            return getPendingIntent(context, null);
        }
    }

    /**
     * True only for a live-chat card whose status is false, which this class treats as an ended
     * chat.
     */
    private boolean isLiveChatEnded(SingleCard card)
    {
        return card.getCard().getContent().isLive_chat_created() && !card.getCard().getContent().isStatus();
    }

    /**
     * Returns true only when all of these hold: the card is a live chat, its id equals the latest
     * live-chat id saved in SharedPref, and the local user's verified flag is "true" in any case.
     * A blank saved id always gives false.
     */
    private boolean isCreateByThisUser(SingleCard card)
    {
        if (!card.getCard().getContent().isLive_chat_created())
        {
            return false;
        }
        String latestLiveChatId = SharedPref.getInstance(context.getApplicationContext()).getKeyLatestLiveChatId();
        if (StringUtils.isBlank(latestLiveChatId))
        {
            return false;
        }
        else
        {
            if (card.getCard().getId().equals(latestLiveChatId))
            {
                AppDelegate.getInstance();
                return AppDelegate.getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
            }
        }
        return false;
    }

    /**
     * A null response falls back to forwarding the original payload. Otherwise the event is
     * serialised to JSON under "schedule_model", and the pushed id goes under "schedule_id" (an
     * empty schedule's answer carries no id).
     */
    private PendingIntent fetchScheduleBuilderData()
    {

        ScheduleModel response;
        response = RestContext.getScheduleEvent(notificationData.getString(currentNotificationType.getKey()));
        if (response == null)
        {
            return getPendingIntent(context, notificationData);
        }
        Bundle bundle = new Bundle();
        bundle.putString("schedule_model", ConversionHelper.objectToJson(response));
        bundle.putString("schedule_id", notificationData.getString(currentNotificationType.getKey()));
        return getPendingIntent(context, bundle);
    }

    private PendingIntent fetchGiftInfoFromInteraction()
    {
        Response response = RestContext.getInteraction(notificationData.getString(currentNotificationType.getKey()));
        if (!response.isSuccess())
        {
            return getPendingIntent(context, null);
        }

        // The interaction is converted against the current user before its creator, date and text
        // are packed separately; the swag goes as the server sent it, with its picture. The full
        // object is packed under "arg_item".
        Interaction data = DaoConverter.convert(Interaction.class, response, AppDelegate.getUserManager().getUser());
        if (data == null)
        {
            return getPendingIntent(context, null);
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("from", GuestUser.from(data.getCreatedByUser()).toBundle());
        bundle.putBundle("swag", ConversionHelper.bundleFromObject(((com.obvomex.ObvoMex.api.model.response.Interaction) response).getSwag()));
        // The create date is stored as a Joda DateTime string, so the reader must parse it back.
        bundle.putString("gift_date", new DateTime(data.getCreateDate()).toString());
        // False here tells the gift screen to open for viewing a received gift, not for sending
        // one.
        bundle.putBoolean("send_gift_mode_enabled", false);
        bundle.putString("gift_message", data.getText());
        bundle.putBundle("arg_item", ConversionHelper.bundleFromObject(data));
        return getPendingIntent(context, bundle);
    }

    /**
     * Always includes the reply's message_uuid. When a parent_message_uuid is present, the parent
     * must load as a Message; otherwise the whole result falls back to a null bundle. A failed
     * group lookup does not abort: the raw group_id is sent in place of the serialised group.
     */
    private PendingIntent fetchDiscussionCommentReplyInfo()
    {
        String parentMessageId = notificationData.getString("parent_message_uuid");
        String messageUUID = notificationData.getString("message_uuid");
        String groupId = notificationData.getString("group_id");
        Bundle bundle = new Bundle();
        bundle.putString("discussion_reply_id", messageUUID);
        if (!TextUtils.isEmpty(parentMessageId))
        {
            Response response;
            response = RestContext.getDiscussionMessage(parentMessageId);
            if (!response.isSuccess())
            {
                return getPendingIntent(context, null);
            }
            else
            {
                if (response instanceof Message)
                {
                    bundle.putString("discussion_message",
                            ConversionHelper.objectToJson(new DiscussionMessageConverter()
                            .convert((Message) response, AppSession.getInstance().getMainUser())));
                }
                else
                {
                    return getPendingIntent(context, null);
                }
            }
        }
        Response response = RestContext.getGroup(groupId);

        if (response.isSuccess())
        {
            if (response instanceof Group)
            {
                // The full group goes under "group_key" and "group_id" is left out, so the reader
                // must check both keys.
                bundle.putString("group_key", ConversionHelper.objectToJson((Group) response));
            }
            else
            {
                bundle.putString("group_id", groupId);
            }
        }
        else
        {
            bundle.putString("group_id", groupId);
        }

        return getPendingIntent(context, bundle);
    }

    private PendingIntent fetchUserInfoFromInteraction()
    {
        Response response = RestContext.getInteraction(notificationData.getString(currentNotificationType.getKey()));
        if (!response.isSuccess())
        {
            return getPendingIntent(context, null);
        }
        // Conversion can yield null even on a successful response; that case notifies with no data
        // instead of an empty bundle.
        Interaction data = DaoConverter.convert(Interaction.class, response, AppDelegate.getUserManager().getUser());
        if (data == null)
        {
            return getPendingIntent(context, null);
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("arg_item", ConversionHelper.bundleFromObject(data));

        return getPendingIntent(context, bundle);
    }


    /**
     * The id is always in the bundle, even when it is empty and no request is made. A JSON error
     * after a successful fetch leaves only the id, while a failed fetch drops the bundle entirely.
     */
    private PendingIntent fetchPortfolioData()
    {
        String portfolioID = notificationData.getString("portfolio_post_id");
        Bundle bundle = new Bundle();
        bundle.putString("portfolio_post_id", portfolioID);
        if (!TextUtils.isEmpty(portfolioID))
        {
            Response response;
            response = RestContext.getPortfolioData(portfolioID);
            if (!response.isSuccess())
            {
                return getPendingIntent(context, null);
            }
            else
            {
                try
                {
                    // The post is read from the "portfolio_post" object in the raw JSON response
                    // and then re-serialised, so the reader gets only that nested object.
                    PortfolioPosts.PortfolioPost posts = new Gson().fromJson(String.valueOf(response.getResponse().getJSONObject("portfolio_post")), PortfolioPosts.PortfolioPost.class);
                    bundle.putString("portfolio_post", ConversionHelper.objectToJson(posts));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return getPendingIntent(context, bundle);
    }

    /**
     * Needs a signed-in user, because conversion is done against that user. Any missing piece,
     * such as a failed response, wrong response type, no user or a failed conversion, still yields
     * a notification with a null bundle.
     */
    private PendingIntent fetchDirectMessageObject()
    {
        Response response = RestContext.getDirectMessage(notificationData.getString(currentNotificationType.getKey()));
        if (response != null && response.isSuccess())
        {
            if (response instanceof Directmessage)
            {
                if (AppDelegate.getUserManager().getUser() == null)
                {
                    return getPendingIntent(context, null);
                }
                else
                {
                    DirectMessage directMessage = DaoConverter.convert(DirectMessage.class,
                            (Directmessage) response, AppDelegate.getUserManager().getUser());
                    if (directMessage == null)
                    {
                        return getPendingIntent(context, null);
                    }
                    else
                    {
                        ResponseList<Directmessage> directmessages = new ResponseList<>();
                        directmessages.add((Directmessage) response);
                        // The fetched message is saved to the local data store before the tap
                        // intent is built, so it is stored even if the user never opens the
                        // notification.
                        AppDelegate.getDataContext().insertDirectMessages(directmessages, notificationData.getString(currentNotificationType.getKey()));
                        return getPendingIntent(context, ConversionHelper.bundleFromObject(directMessage));
                    }
                }
            }
            return getPendingIntent(context, null);
        }
        else
        {
            return getPendingIntent(context, null);
        }
    }

    /**
     * Unlike the other types, this opens FeedActivity directly through an activity PendingIntent,
     * so no notification type or FROM_NOTIFICATION extra is added. The slug from "deeplink_slug"
     * is passed as TAB_NAME.
     */
    private PendingIntent fetchScheduleDetailForNotification()
    {
        String deepLinkSlug = notificationData.getString("deeplink_slug");
        int pendingFlags;
        Intent intent = new Intent(context, FeedActivity.class);
        intent.putExtra("from_content_type", true);
        intent.putExtra("TAB_NAME", deepLinkSlug);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else
        {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(context, getNotificationId(context), intent, pendingFlags);
    }

    /**
     * Keeps a persistent counter in SharedPref and returns its next value, resetting to 1 once the
     * stored value is exactly 100. For example, stored 7 gives 8, and stored 100 gives 1. Each
     * call writes the new value, so every call uses up an id.
     */
    private int getNotificationId(Context context)
    {
        int notificationId = 1;
        SharedPref sp = SharedPref.getInstance(context);
        int pref_notification_id = sp.getNotificationId();
        if (pref_notification_id == 100)
        {
            notificationId = 1;
            sp.setNotificationId(notificationId);
        }
        else
        {
            notificationId = pref_notification_id + 1;
            sp.setNotificationId(notificationId);
        }
        return notificationId;
    }
}
