package com.obvomex.ObvoMex.data;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;

/**
 * A feed page as a LiveData value: the answer and the state of its request (STATE_* below).
 */
public class NewsFeedResponseData {

    /** No access token: the request was not sent. */
    public static final int STATE_NO_TOKEN = 0;
    public static final int STATE_LOADING = 1;
    /** The server refused: getNewsFeedResponse holds the error. */
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCESS = 4;

    private final int state;
    private final NewsFeedResponse newsFeedResponse;

    public NewsFeedResponseData(int state, NewsFeedResponse newsFeedResponse) {
        this.state = state;
        this.newsFeedResponse = newsFeedResponse;
    }

    public int getState() {
        return state;
    }

    public NewsFeedResponse getNewsFeedResponse() {
        return newsFeedResponse;
    }
}
