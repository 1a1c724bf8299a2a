/*
 * Stores a user playlist whose name is required and whose other fields are free-form strings;
 * createdOn is text, not a Date. The five-argument constructor chains to the full one with a null
 * id. That yields an unsaved playlist whose id PlaylistDao fills in after insert.
 */
package com.obvomex.ObvoMex.dao;

/**
 * Entity mapped to table PLAYLIST: a playlist the user made. songIdArray holds the song ids,
 * separated by single spaces.
 */
public class Playlist {

    /**
     * Null for a playlist made with the five-argument constructor until it is saved.
     */
    private Long id;
    /** Not-null value. */
    private String name;
    /**
     * For example "12 40 7" holds the ids 12, 40 and 7; this class neither splits nor checks the
     * string.
     */
    private String songIdArray;
    private String description;
    private String thumbPath;
    /**
     * Kept as a plain string, and PlaylistDao stores it as TEXT, so no date format is enforced.
     */
    private String createdOn;

    public Playlist() {
    }

    public Playlist(Long id, String name, String songIdArray, String description, String thumbPath,
                    String createdOn) {
        this.id = id;
        this.name = name;
        this.songIdArray = songIdArray;
        this.description = description;
        this.thumbPath = thumbPath;
        this.createdOn = createdOn;
    }

    /**
     * Passing null as the id makes PlaylistDao leave the key unbound on insert, so the database
     * assigns it.
     */
    public Playlist(String name, String songIdArray, String description, String thumbPath, String createdOn) {
        this(null, name, songIdArray, description, thumbPath, createdOn);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw space-separated string; callers do any splitting.
     */
    public String getSongIdArray() {
        return songIdArray;
    }

    public void setSongIdArray(String songIdArray) {
        this.songIdArray = songIdArray;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
