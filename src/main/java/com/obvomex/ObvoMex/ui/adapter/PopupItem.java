package com.obvomex.ObvoMex.ui.adapter;

/**
 * One entry of a card or share menu: an id (the ordinal of its Constants.PopupId or
 * CardOptionsPopUp constant), its label and an optional icon.
 */
public class PopupItem {

    private final int id;
    private final String title;
    private final int iconResId;

    public PopupItem(int id, String title, int iconResId) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
