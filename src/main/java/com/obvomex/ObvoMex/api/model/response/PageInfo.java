package com.obvomex.ObvoMex.api.model.response;

/**
 * A page's "next" link and "pid"; missing values are empty strings.
 */
public class PageInfo {

    public static final PageInfo NULL = new PageInfo("", "");

    public final String next;
    public final String pid;

    public PageInfo(String next, String pid) {
        this.next = next;
        this.pid = pid;
    }
}
