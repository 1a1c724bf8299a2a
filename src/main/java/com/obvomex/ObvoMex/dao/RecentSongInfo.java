/*
 * Holds one row of RECENT_SONG_INFO: a required songId, unique in the table, and the time it was
 * played, which RecentSongInfoDao stores as milliseconds since the epoch. id stays null until the
 * insert, when the DAO sets it to the new rowid.
 */
package com.obvomex.ObvoMex.dao;

import java.util.Date;

/**
 * Entity mapped to table RECENT_SONG_INFO: a song the user played lately.
 */
public class RecentSongInfo {

    private Long id;
    /** Not-null value. */
    private String songId;
    private Date playedDate;

    public RecentSongInfo() {
    }

    public RecentSongInfo(Long id, String songId, Date playedDate) {
        this.id = id;
        this.songId = songId;
        this.playedDate = playedDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public Date getPlayedDate() {
        return playedDate;
    }

    public void setPlayedDate(Date playedDate) {
        this.playedDate = playedDate;
    }
}
