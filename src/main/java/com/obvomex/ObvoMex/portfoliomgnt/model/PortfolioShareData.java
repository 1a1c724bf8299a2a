package com.obvomex.ObvoMex.portfoliomgnt.model;

/**
 * What is shared for a portfolio post: its link and its picture (the image, or a video's
 * thumbnail).
 */
public class PortfolioShareData {

    private final String postLink;
    private final String mediaUrl;

    public PortfolioShareData(String postLink, String mediaUrl) {
        this.postLink = postLink;
        this.mediaUrl = mediaUrl;
    }

    public String getPostLink() {
        return postLink;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
