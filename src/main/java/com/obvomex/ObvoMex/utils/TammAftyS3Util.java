package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * After a profile picture reached S3: tells the back end the picture's address, as the user's
 * avatar thumbnail, full avatar or cover ("avatar_thumb", "avatar_org", "background"). The answer
 * comes back on the main thread as an error code, 0 for success, else the HTTP status.
 */
public final class TammAftyS3Util {

    public interface CallbackUpdateUser {
        void onResult(int errorCode);
    }

    private TammAftyS3Util() {
    }

    /** The part of a picture's S3 key that names its user: the user's id. */
    public static String getUserId(String userId) {
        return userId;
    }

    public static void updateUserProfileThumbImage(String url, Activity activity, CallbackUpdateUser callback) {
        updateUser("avatar_thumb", url, callback);
    }

    public static void updateUserProfileImage(String url, Activity activity, CallbackUpdateUser callback) {
        updateUser("avatar_org", url, callback);
    }

    public static void updateUserProfileBG(String url, Activity activity, CallbackUpdateUser callback) {
        updateUser("background", url, callback);
    }

    private static void updateUser(final String key, final String url, final CallbackUpdateUser callback) {
        new Thread(() -> {
            RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
            builder.setPathIds(AppDelegate.getUserManager().getUser().getId());
            builder.setFormKeyValue(key, url);
            Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUser, builder.build());
            final int errorCode = response.isSuccess() ? 0 : Math.max(response.getHttpStatusCode(), 1);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(errorCode));
        }).start();
    }
}
