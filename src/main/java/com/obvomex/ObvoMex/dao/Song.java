package com.obvomex.ObvoMex.dao;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Entity mapped to table SONG: an audio card the user downloaded or put in a playlist, keyed by the
 * card id and kept as the card's JSON. count is the number of playlists and downloads that hold
 * it; taskId is the audio token of its download.
 */
public class Song {

    /** Not-null value. */
    private String songId;
    private String json;
    private Boolean downloaded;
    private int count;
    private String downloadedDate;
    private int state;
    private long taskId;
    private String filePath;

    public Song() {
    }

    public Song(String songId, String json, Boolean downloaded, int count, String downloadedDate, int state,
                long taskId, String filePath) {
        this.songId = songId;
        this.json = json;
        this.downloaded = downloaded;
        this.count = count;
        this.downloadedDate = downloadedDate;
        this.state = state;
        this.taskId = taskId;
        this.filePath = filePath;
    }

    /** The card this song was stored from. */
    public NewsFeedItem getItem() {
        return ConversionHelper.objectFromJson(json, NewsFeedItem.class);
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDownloadedDate() {
        return downloadedDate;
    }

    public void setDownloadedDate(String downloadedDate) {
        this.downloadedDate = downloadedDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
