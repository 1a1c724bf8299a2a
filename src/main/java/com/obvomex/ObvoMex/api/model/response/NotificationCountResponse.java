/*
 * Parses the answer that carries the notification count into one model; PARSER passes the JSON and
 * the request's error to parseGson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class NotificationCountResponse extends Response {

    public static final APIParsingModule<NotificationCountResponse> PARSER = new APIParsingModule<NotificationCountResponse>() {
        @Override
        public NotificationCountResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, NotificationCountResponse.class);
        }
    };

    /**
     * A missing "notification_count" reads as 0, the same as having no notifications.
     */
    @SerializedName("notification_count")
    private int notificationCount;

    public int getNotificationCount() {
        return notificationCount;
    }
}
