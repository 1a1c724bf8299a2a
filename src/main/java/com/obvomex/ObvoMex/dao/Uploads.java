package com.obvomex.ObvoMex.dao;

/**
 * One upload (photo or video) of a discussion, as the server lists them under "uploads".
 * video_thumbnail is the text "true" when the image is a video's thumbnail.
 */
public class Uploads {

    private String id;
    private String img_url;
    private String video_url;
    private String video_thumbnail;

    public String getId() {
        return id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getVideo_thumbnail() {
        return video_thumbnail;
    }
}
