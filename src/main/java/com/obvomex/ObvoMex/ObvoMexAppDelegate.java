package com.obvomex.ObvoMex;

import android.app.Application;

/**
 * Base of the app's Application, AppDelegate: the same process-wide object, reached here as a
 * plain Application, with the device's language and country.
 */
public class ObvoMexAppDelegate extends Application {
    /** The device's language, the target of translations. */
    public static String mDefSysLanguage;
    /** The country the device is in; replaced when the location resolves to another one. */
    public static String mDefSysCountry;

    protected static ObvoMexAppDelegate instance;

    public static ObvoMexAppDelegate getInstance() {
        return instance;
    }
}
