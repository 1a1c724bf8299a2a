package com.obvomex.ObvoMex.data.dao;

import com.obvomex.ObvoMex.api.model.response.Group;

import java.util.HashMap;
import java.util.Map;

/**
 * The link previews loaded in this run of the app, by URL, so that a list row shows a preview
 * again without loading it twice.
 */
public class LinkPreviewDataCache {

    private static final LinkPreviewDataCache INSTANCE = new LinkPreviewDataCache();

    private final Map<String, Group.LinkPreviewData> previews = new HashMap<>();

    private LinkPreviewDataCache() {
    }

    public static LinkPreviewDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasLinkPreviewData(String url) {
        return url != null && previews.containsKey(url);
    }

    public synchronized Group.LinkPreviewData getLinkPreviewData(String url) {
        return previews.get(url);
    }

    public synchronized void putLinkPreviewData(String url, Group.LinkPreviewData data) {
        if (url != null && data != null) {
            previews.put(url, data);
        }
    }
}
