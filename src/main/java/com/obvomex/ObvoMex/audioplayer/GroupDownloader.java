/*
 * Holds one process-wide, ordered list of album and playlist groups queued for download, each with
 * its tracks, name and image; addGroup appends to the end and clear empties the list.
 */
package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of whole albums and playlists waiting to be downloaded, in the order they were asked
 * for; each group keeps its songs, name and image.
 */
public class GroupDownloader {

    /**
     * Created lazily by getInstance and kept from then on.
     */
    private static GroupDownloader instance;

    /**
     * Insertion order is the order the groups were asked for, and nothing stops the same group
     * from being added twice.
     */
    private final List<GroupDownloadingIem> groupDownloadingIems = new ArrayList<>();

    public static class GroupDownloadingIem {
        public final String groupItemId;
        public final ArrayList<NewsFeedItem> audioTracks;
        public final boolean isAlbum;
        public final String name, imageUrl;

        public GroupDownloadingIem(String groupItemId, ArrayList<NewsFeedItem> audioTracks, boolean isAlbum, String name, String imageUrl) {
            this.groupItemId = groupItemId;
            this.audioTracks = audioTracks;
            this.isAlbum = isAlbum;
            this.name = name;
            this.imageUrl = imageUrl;
        }
    }

    private GroupDownloader() {
    }

    /**
     * Synchronized so that two first calls cannot build two instances.
     */
    public static synchronized GroupDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDownloader();
        }
        return instance;
    }

    /**
     * Returns the live list itself, so later addGroup or clear calls show through it.
     */
    public List<GroupDownloadingIem> getGroupDownloadingIems() {
        return groupDownloadingIems;
    }

    public synchronized void addGroup(GroupDownloadingIem group) {
        groupDownloadingIems.add(group);
    }

    public synchronized void clear() {
        groupDownloadingIems.clear();
    }
}
