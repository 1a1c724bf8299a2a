package com.obvomex.ObvoMex.ui.viewmodel;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.NewsFeedResponseData;
import com.obvomex.ObvoMex.data.RestContext;

/**
 * Loads the movie player's list: a page of the movie's details (the movie and its extras, filtered
 * for the user's place), off the main thread, as a LiveData of the request's state and answer.
 */
public class AVPMoviesViewModel extends ViewModel {

    /** movieId is the movie's id, or -1 for the movie of the card. */
    public LiveData<NewsFeedResponseData> fetchRelatedVideos(final NewsFeedItem item, final long movieId, final String pageNumber) {
        final MutableLiveData<NewsFeedResponseData> data = new MutableLiveData<>();
        data.setValue(new NewsFeedResponseData(NewsFeedResponseData.STATE_LOADING, null));
        new Thread(() -> {
            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            if (token == null) {
                data.postValue(new NewsFeedResponseData(NewsFeedResponseData.STATE_NO_TOKEN, null));
                return;
            }
            Location location = AppDelegate.getInstance().getCurrentLocation();
            String id = movieId != -1 ? String.valueOf(movieId) : String.valueOf(item.getContent().getId());
            Response response = RestContext.getMovieDetailsWithFilter(token.getAccessToken(), id, pageNumber,
                    location != null ? "" + location.getLatitude() : null, location != null ? "" + location.getLongitude() : null,
                    null, null);
            NewsFeedResponse feed = response instanceof NewsFeedResponse ? (NewsFeedResponse) response : null;
            data.postValue(new NewsFeedResponseData(response != null && response.isSuccess() && feed != null
                    ? NewsFeedResponseData.STATE_SUCCESS : NewsFeedResponseData.STATE_ERROR, feed));
        }).start();
        return data;
    }
}
