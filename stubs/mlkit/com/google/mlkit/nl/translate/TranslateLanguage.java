/*
 * Stand-in for ML Kit's TranslateLanguage (com.google.mlkit:translate, not served): the language
 * codes a translator takes (BCP-47 base tags, as ML Kit names them).
 */
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TranslateLanguage {

    private static final List<String> ALL = Arrays.asList(
            "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et", "fa",
            "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn",
            "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq",
            "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh");

    private TranslateLanguage() {
    }

    /** The code of the tag's language ("en-US" gives "en"), or null when it is not one of them. */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) return null;
        String language = Locale.forLanguageTag(languageTag.replace('_', '-')).getLanguage();
        if ("iw".equals(language)) language = "he";
        return ALL.contains(language) ? language : null;
    }
}
