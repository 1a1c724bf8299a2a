/*
 * Builds a locale from a language and country code and makes it both the process default and the
 * locale of the given context's resources, so later string and format lookups use it.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's chosen language and country to a context's resources.
 */
public class LocaleUtils {

    public static void updateConfig(Context context, String language, String country, Configuration configuration) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        // The configuration handed in is copied, so the caller's object is left as it was.
        Configuration config = new Configuration(configuration);
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
