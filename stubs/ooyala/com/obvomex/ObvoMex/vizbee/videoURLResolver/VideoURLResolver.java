/*
 * Part of the Ooyala stand-in (stubs/ooyala): the maker's resolver of a card's stream URL for
 * casting, whose Ooyala lookup service can't be reached from this build. The answer comes back on
 * the main thread.
 */
package com.obvomex.ObvoMex.vizbee.videoURLResolver;

import android.os.Handler;
import android.os.Looper;

public abstract class VideoURLResolver {

    public interface VideoURLRequestCallback {
        void onSuccess(String streamURL);

        void onFailure(String errorMessage);
    }

    public abstract void execute(VideoURLRequestCallback callback);

    protected void answer(final VideoURLRequestCallback callback, final String url, final String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (url != null) callback.onSuccess(url);
            else callback.onFailure(error);
        });
    }
}
