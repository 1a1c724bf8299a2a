package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * A row of the feed-topic menu: a section title, a feed topic or a shortcut button.
 */
public interface MenuListObjectInterface {
}
