/*
 * Supplies the feed-topic flavour of the new-user picker. It provides the title, loads the
 * client's topics, labels each by name, and saves the ticked ones through RestContext.
 */
package com.obvomex.ObvoMex.ui.activity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.data.RestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * After registration, where the client asks new users for their feed topics: the client's topics
 * to tick, saved as the user's favourite topics.
 */
public class NewUserFeedTopicSelectActivity extends NewUserSelectActivity<FeedTopic> {

    @Override
    protected int getTitleRes() {
        return R.string.title_choose_feed_topics;
    }

    @Override
    protected List<FeedTopic> load() {
        Response response = RestContext.getFeedTopics();
        // Any response other than a FeedTopicResponse yields an empty list, so the user sees
        // nothing to tick rather than an error.
        return response instanceof FeedTopicResponse ? ((FeedTopicResponse) response).getFeedTopics() : new ArrayList<>();
    }

    @Override
    protected String labelOf(FeedTopic topic) {
        return topic.getName();
    }

    @Override
    protected Response save(List<FeedTopic> chosen) {
        List<String> ids = new ArrayList<>();
        for (FeedTopic topic : chosen) {
            // Topic ids are sent as strings, for example ids 4 and 9 go out as "4" and "9".
            ids.add(String.valueOf(topic.getId()));
        }
        return RestContext.selectUserFeedTopics(ids);
    }
}
