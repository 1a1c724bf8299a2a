package com.obvomex.ObvoMex.ui;

import android.os.Bundle;

/**
 * One tab of a TabHostFragment: its title, an id (a feed tab's first card type; the title when
 * none is given), the fragment class it shows and that fragment's arguments.
 */
public class Tab {

    private final String title;
    private final String id;
    private final Class<?> fragmentClazz;
    private final Bundle bundle;

    public Tab(String title, Class<?> fragmentClazz) {
        this(title, title, fragmentClazz, null);
    }

    public Tab(String title, String id, Class<?> fragmentClazz, Bundle bundle) {
        this.title = title;
        this.id = id;
        this.fragmentClazz = fragmentClazz;
        this.bundle = bundle;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public Class<?> getFragmentClazz() {
        return fragmentClazz;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
