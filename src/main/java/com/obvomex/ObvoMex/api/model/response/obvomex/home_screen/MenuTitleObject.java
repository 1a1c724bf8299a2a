/*
 * Wraps one title string fixed at construction. The title is final and has no setter, so a new
 * title needs a new object.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A section title of the feed-topic menu.
 */
public class MenuTitleObject extends Response implements MenuListObjectInterface {

    private final String title;

    public MenuTitleObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
