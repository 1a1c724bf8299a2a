/*
 * Stand-in for the maker's Vizbee casting bridge (com.obvomex.VizbeeProxy), built on the Vizbee SDK
 * that no registry serves. No casting device can be found from this build, so the cast button is
 * never shown: a menu's cast item is hidden and a bar reports no visible cast button.
 */
package com.obvomex;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class VizbeeProxy {

    /** Shows or hides the menu's cast item, when it has one; with no device it stays hidden. */
    public static void setCastButtonVisibility(Menu menu, boolean visible) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && item.getTitle().toString().toLowerCase().contains("cast")) {
                item.setVisible(false);
            }
        }
    }

    public static boolean isVizbeeButtonVisible(View bar) {
        return false;
    }
}
