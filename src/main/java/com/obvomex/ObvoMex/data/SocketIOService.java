package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.MessageList;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.converters.DaoConverter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The live push of new group and direct messages. The app's back end pushed them over a socket,
 * which the stand-in server has not got; here the "connection" polls the server instead: every
 * few seconds it reads the signed-in user's direct messages and the first page of each group
 * being listened to, keeps in the local store what came from other users since the last look,
 * and broadcasts it as the socket did (DIRECT_MESSAGE_ADDED, DISCUSSION_MESSAGE_ADDED, with the
 * message's bundle under "message"); a group whose page says the user was removed from it is told
 * once (USER_REMOVED_FROM_DISCUSSION_MESSAGE), as is one whose page names the card of its ended live
 * chat (ACTION_LIVE_CHAT_ENDED, the card's id under "item").
 */
public class SocketIOService {

    /** Extras and error fields of the server's refusals and of the blocked-user broadcast. */
    public static final String KEY_ERROR = "error";
    public static final String KEY_IS_BLOCKED = "is_blocked";
    public static final String KEY_REPORT_TYME = "reported_time";

    private static final long POLL_SECONDS = 5;
    /** Marks, among a group's seen ids, that the user was told of being removed from it. */
    private static final String REMOVED = "removed";
    /** Marks, among a group's seen ids, that the end of its live chat was told. */
    private static final String ENDED = "ended";

    private static ScheduledExecutorService sPoller;
    /** group id -> the ids of its messages already seen */
    private static final Map<String, Set<String>> sGroups = new ConcurrentHashMap<>();
    private static Set<String> sDirectMessages;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized boolean isSocketConnected() {
        return sPoller != null;
    }

    public static class Launcher {

        public static synchronized void connect(Context context) {
            if (sPoller != null) {
                return;
            }
            sPoller = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "message-poller");
                thread.setDaemon(true);
                return thread;
            });
            sPoller.scheduleWithFixedDelay(SocketIOService::poll, 0, POLL_SECONDS, TimeUnit.SECONDS);
        }

        public static void startListenGroupChat(Context context, String groupId, String groupName) {
            if (groupId != null) {
                sGroups.putIfAbsent(groupId, new HashSet<String>());
            }
        }

        public static void stopListenGroupChat(Context context, String groupId, String groupName) {
            if (groupId != null) {
                sGroups.remove(groupId);
            }
        }
    }

    private static void poll() {
        try {
            GuestUser user = AppDelegate.getUserManager().getUser();
            if (user == null || user.getId() == null) {
                return;
            }
            pollDirectMessages(user);
            for (String groupId : new ArrayList<>(sGroups.keySet())) {
                pollGroup(groupId, user);
            }
        } catch (RuntimeException e) {
            // a failed look is tried again at the next one
        }
    }

    private static void pollDirectMessages(GuestUser user) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(user.getId());
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserDirectmessages, builder.build());
        if (!response.isSuccess() || !(response instanceof List)) {
            return;
        }
        List<Directmessage> fresh = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Object item : (List<?>) response) {
            Directmessage message = (Directmessage) item;
            ids.add(message.getId());
            boolean fromOther = message.getCreatedBy() != null && !user.getId().equals(message.getCreatedBy().getId());
            if (sDirectMessages != null && !sDirectMessages.contains(message.getId()) && fromOther) {
                fresh.add(message);
            }
        }
        sDirectMessages = ids;
        if (fresh.isEmpty()) {
            return;
        }
        AppDelegate.getDataContext().insertDirectMessages(fresh, null);
        for (Directmessage message : fresh) {
            DirectMessage stored = DaoConverter.convert(DirectMessage.class, message, user);
            Intent intent = new Intent(RestContext.ACTION_DIRECT_MESSAGE_ADDED);
            intent.putExtra("message", stored.toBundle());
            broadcast(intent);
        }
    }

    private static void pollGroup(String groupId, GuestUser user) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(groupId);
        builder.setQueryParameter("comment_ordering", "chronological");
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetGroupMessages, builder.build());
        Set<String> seen = sGroups.get(groupId);
        if (seen == null || !response.isSuccess() || !(response instanceof MessageList)
                || ((MessageList) response).getMessages() == null) {
            return;
        }
        boolean first = seen.isEmpty();
        JSONObject page = response.getResponse();
        if (page != null && page.optBoolean("removed_from_discussion") && seen.add(REMOVED)) {
            broadcast(new Intent(RestContext.ACTION_USER_REMOVED_FROM_DISCUSSION_MESSAGE));
        }
        if (page != null && !page.isNull("live_chat_ended") && seen.add(ENDED)) {
            broadcast(new Intent(RestContext.ACTION_LIVE_CHAT_ENDED).putExtra("item", page.optString("live_chat_ended")));
        }
        for (Message message : ((MessageList) response).getMessages()) {
            if (!seen.add(message.getId()) || first) {
                continue;
            }
            if (message.getCreatedBy() != null && user.getId().equals(message.getCreatedBy().getId())) {
                continue;
            }
            DiscussionMessage stored = DaoConverter.convert(DiscussionMessage.class, message, user);
            if (stored.getGroupId() == null) {
                stored.setGroupId(groupId);
            }
            AppDelegate.getDataContext().updateDiscussionMessage(stored);
            Intent intent = new Intent(RestContext.ACTION_DISCUSSION_MESSAGE_ADDED);
            intent.putExtra("message", stored.toBundle());
            broadcast(intent);
        }
        if (first && seen.isEmpty()) {
            // an empty group: from now on everything is new
            seen.add("");
        }
    }

    private static void broadcast(final Intent intent) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                intent.setPackage(AppDelegate.getAppContext().getPackageName());
                AppDelegate.getAppContext().sendBroadcast(intent);
            }
        });
    }

    /** Tells the screens the server refused this user (the blocked-user broadcast, sent locally, where the screens listen). */
    static void notifyBlocked(String error, String reportedTime) {
        Bundle extras = new Bundle();
        extras.putString(KEY_ERROR, error);
        extras.putString(KEY_REPORT_TYME, reportedTime);
        extras.putBoolean(KEY_IS_BLOCKED, true);
        LocalBroadcastManager.getInstance(AppDelegate.getAppContext()).sendBroadcast(new Intent(RestContext.ACTION_USER_BLOCKED).putExtras(extras));
    }
}
