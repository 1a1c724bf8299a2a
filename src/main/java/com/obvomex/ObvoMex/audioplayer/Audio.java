package com.obvomex.ObvoMex.audioplayer;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * One song of the player's playlist: the card's id, title and the path it plays from, its place in
 * the playlist and whether the user may play it.
 */
public class Audio {

    private final String id;
    private final String title;
    private String path;
    private AudioOrigin origin;
    private int position;
    private boolean isLocked;

    public Audio(String id, String title, String path, AudioOrigin origin) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.origin = origin;
    }

    /** The audio of a song card: its file URL, a stream or (a path) a file on the device. */
    public static Audio from(NewsFeedItem item, boolean isLocked) {
        String path = item.getContent().getAudioFileUrl();
        Audio audio = new Audio(item.getId(), item.getContent().getName(), path,
                path != null && path.startsWith("/") ? AudioOrigin.FILE_PATH : AudioOrigin.URL);
        audio.setIsLocked(isLocked);
        return audio;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public AudioOrigin getOrigin() {
        return origin;
    }

    public void updatePath(String path, AudioOrigin origin) {
        this.path = path;
        this.origin = origin;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Audio && id != null && id.equals(((Audio) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
