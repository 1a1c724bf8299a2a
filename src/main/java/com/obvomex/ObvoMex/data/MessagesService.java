/*
 * Every public send method goes through send(), which registers the result listener once, uploads
 * a local picture on the single SENDER thread, then posts the RestContext call back to the main
 * thread. Server answers for the four message request types reach RESULTS, which hands them back
 * to SENDER so onSent can make a blocking server read. onSent either stores the message and
 * broadcasts it, or passes a refusal to onRefused. Broadcasts are posted to the main thread and
 * limited to this app's package. The class state is static: one executor, one main-thread handler
 * and a flag that records whether the listener is registered.
 */
package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.utils.AWSImageManager;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends the messages the chat screens write: a picked picture (a local file) is uploaded first,
 * then the message goes out through RestContext. The server's answer comes back here (under
 * RestContext.TAG): a sent message is kept in the local store and announced as the socket did
 * (DISCUSSION_MESSAGE_ADDED / DIRECT_MESSAGE_ADDED with the screen's local id, an edit as the
 * message-updated broadcast); a refusal is announced too (commenting off, blocked, reported).
 */
public class MessagesService {

    /**
     * There is one worker thread, so uploads and onSent calls run one at a time in the order they
     * are submitted.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the synchronized listen(); once it is set, it stays true.
     */
    private static boolean sListening;

    /**
     * Only PutMessage, PutReplyMessage, PutDirectmessages and UpdateMessage answers are acted on;
     * every other request type under the tag is ignored.
     */
    private static final SimpleClientAPIListaner RESULTS = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(RestContext.TAG);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // A response without a request type cannot be routed, so it is dropped.
            if (response.getRequestType() == null) {
                return;
            }
            switch (response.getRequestType()) {
                case PutMessage:
                case PutReplyMessage:
                case PutDirectmessages:
                case UpdateMessage:
                    // Moved off the callback thread because onSent may call
                    // RestContext.getDiscussionMessage and wait for it.
                    SENDER.execute(() -> onSent(response));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The localId comes back through the response metadata in onSent and is put on the added or
     * refused broadcast, so the screen can match the message to its pending item.
     */
    public static void sendDiscussionMessage(Context context, final String groupId, final String text,
                                             final String photo, String videoUrl, final String localId) {
        send(photo, new Sender() {
            @Override
            public void send(String photoUrl) {
                RestContext.sendDiscussionMessage(groupId, text, photoUrl, localId);
            }
        });
    }

    /**
     * If the response metadata holds "rootMessageId", onSent reloads that root from the server and
     * stores it, instead of storing the reply alone.
     */
    public static void sendReplyDiscussionMessage(Context context, final String rootMessageId, final String groupId,
                                                  final String replyToId, final String text, final String photo,
                                                  String videoUrl, final String localId) {
        send(photo, new Sender() {
            @Override
            public void send(String photoUrl) {
                RestContext.sendreplytoDiscussionMessage(rootMessageId, groupId, replyToId, text, photoUrl, localId);
            }
        });
    }

    /** isEdited: a new picture was picked (photo is then its file), else the photo is kept as it is. */
    public static void updateDiscussionMessage(Context context, final String messageId, final String text,
                                               final String photo, String videoUrl, boolean isEdited) {
        // A photo that is already an http URL passes through send() unchanged, so a kept picture
        // is not uploaded again.
        send(photo, new Sender() {
            @Override
            public void send(String photoUrl) {
                RestContext.updateDirectMessage(messageId, text, photoUrl);
            }
        });
    }

    public static void sendDirectMessage(Context context, final String recipientId, final String text,
                                         final String photo, String videoUrl, final String localId) {
        send(photo, new Sender() {
            @Override
            public void send(String photoUrl) {
                RestContext.sendDirectMessage(recipientId, text, photoUrl, localId);
            }
        });
    }

    /**
     * The RestContext call to make once the final photo URL is known; it always runs on the main
     * thread.
     */
    private interface Sender {
        void send(String photoUrl);
    }

    /**
     * Synchronized so that two first sends made at the same moment still register RESULTS only
     * once.
     */
    private static synchronized void listen() {
        if (!sListening) {
            AppDelegate.getAPIClient().registerListener(RESULTS);
            sListening = true;
        }
    }

    /** Off the main thread: a local picture goes up first; a failed upload sends the text alone. */
    private static void send(final String photo, final Sender sender) {
        listen();
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                final String photoUrl = photo == null || photo.startsWith("http") ? photo
                        : AWSImageManager.uploadFile(photo);
                // The upload blocks SENDER, but the request itself is made from the main thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        sender.send(photoUrl);
                    }
                });
            }
        });
    }

    /** Off the main thread (the reply's root is read from the server). */
    private static void onSent(Response response) {
        // A missing metadata Bundle is replaced by an empty one, so the getString calls below
        // return null instead of failing.
        Bundle metadata = response.getRequstMetadata() != null ? response.getRequstMetadata() : new Bundle();
        String localId = metadata.getString(RestContext.KEY_LOCAL_ID);
        // A refused message is never written to the local store; it is only announced.
        if (!response.isSuccess()) {
            onRefused(response, localId);
            return;
        }
        switch (response.getRequestType()) {
            case PutDirectmessages: {
                DirectMessage message = DaoConverter.convert(DirectMessage.class, response, AppDelegate.getUserManager().getUser());
                // The raw response is stored, and the converted copy is used only for the
                // broadcast bundle.
                AppDelegate.getDataContext().insertDirectMessages(Collections.singletonList((Directmessage) response), null);
                Intent intent = new Intent(RestContext.ACTION_DIRECT_MESSAGE_ADDED);
                intent.putExtra(RestContext.KEY_LOCAL_ID, localId);
                intent.putExtra(RestContext.KEY_MESSAGE, message.toBundle());
                broadcast(intent);
                break;
            }
            case UpdateMessage: {
                // An edit is not written to the store here; its new text, photo and update time go
                // out only on the broadcast.
                Message message = (Message) response;
                Intent intent = new Intent(RestContext.ACTION_GROUP_MESSAGE_UPDATED);
                intent.putExtra(RestContext.KEY_ITEM_ID, message.getId());
                intent.putExtra(RestContext.KEY_MESSAGE, message.getText());
                intent.putExtra("image", message.getPhotoUrl());
                intent.putExtra("actual_text", message.getActualText());
                intent.putExtra("last_updated", message.getLastUpdateTime());
                broadcast(intent);
                break;
            }
            default: {
                DiscussionMessage message = DaoConverter.convert(DiscussionMessage.class, response, AppDelegate.getUserManager().getUser());
                String rootMessageId = metadata.getString("rootMessageId");
                // If the server's answer lacks a group id, the one sent with the request is used,
                // so the stored message and the broadcast still name their group.
                if (message.getGroupId() == null) {
                    message.setGroupId(metadata.getString(RestContext.KEY_GROUP_ID));
                }
                if (rootMessageId != null) {
                    // the root as the server now holds it, with the new reply among its replies
                    Response root = RestContext.getDiscussionMessage(rootMessageId);
                    if (root.isSuccess()) {
                        DiscussionMessage stored = DaoConverter.convert(DiscussionMessage.class, root, AppDelegate.getUserManager().getUser());
                        if (stored.getGroupId() == null) {
                            stored.setGroupId(message.getGroupId());
                        }
                        AppDelegate.getDataContext().updateDiscussionMessage(stored);
                    }
                } else {
                    // A top-level message is stored as converted from the server's answer.
                    AppDelegate.getDataContext().updateDiscussionMessage(message);
                }
                Intent intent = new Intent(RestContext.ACTION_DISCUSSION_MESSAGE_ADDED);
                intent.putExtra(RestContext.KEY_LOCAL_ID, localId);
                // This is null for a top-level message, which is how receivers can tell it apart
                // from a reply.
                intent.putExtra("rootMessageId", rootMessageId);
                intent.putExtra(RestContext.KEY_MESSAGE, message.toBundle());
                broadcast(intent);
                break;
            }
        }
    }

    /**
     * The server's reason, {"errors": {"error": ..., "is_blocked": ..., "reported_time": ...,
     * "commenting_disabled": ...}}: the user blocked, commenting turned off, or any other refusal.
     */
    private static void onRefused(Response response, String localId) {
        // These defaults remain whenever the body cannot be parsed, and that leads to the last
        // branch below.
        String error = null;
        boolean blocked = false;
        boolean commentingDisabled = false;
        String reportedTime = null;
        try {
            // The status message is parsed as a JSON body. If it is not JSON, or has no "errors"
            // object, the catch below leaves the defaults in place.
            JSONObject errors = new JSONObject(response.getHttpStatusMsg()).getJSONObject("errors");
            error = errors.optString(SocketIOService.KEY_ERROR, null);
            blocked = errors.optBoolean(SocketIOService.KEY_IS_BLOCKED, false);
            reportedTime = errors.optString(SocketIOService.KEY_REPORT_TYME, null);
            commentingDisabled = errors.optBoolean("commenting_disabled", false);
        } catch (Exception e) {
            // no reason given
        }
        // Blocked takes precedence: if both flags are set, only the blocked notice is sent.
        if (blocked) {
            SocketIOService.notifyBlocked(error, reportedTime);
        } else if (commentingDisabled) {
            broadcast(new Intent(RestContext.ACTION_COMMENT_DISABLED)
                    .putExtra(RestContext.KEY_LOCAL_ID, localId).putExtra("error_msg", error));
        } else {
            // Any other refusal ends here, including one with no parsable reason; in that case the
            // error extra is null.
            broadcast(new Intent(RestContext.ACTION_COMENTED_AFTER_REPORTED)
                    .putExtra(SocketIOService.KEY_ERROR, error));
        }
    }

    private static void broadcast(final Intent intent) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(AppDelegate.getAppContext().getPackageName());
                AppDelegate.getAppContext().sendBroadcast(intent);
            }
        });
    }
}
