package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Gets, on the main thread, the answers to the requests sent under the tags it subscribes to.
 * init() runs in the constructor: subclasses add their subscriptions there.
 */
public abstract class SimpleClientAPIListaner {

    private final Set<String> subscriptions = Collections.synchronizedSet(new HashSet<String>());

    public SimpleClientAPIListaner() {
        init();
    }

    protected void init() {
    }

    protected final void addSubscription(String tag) {
        subscriptions.add(tag);
    }

    public final boolean isSubscribed(String tag) {
        return tag != null && subscriptions.contains(tag);
    }

    protected abstract void onAPIResult(String tag, Response response);
}
