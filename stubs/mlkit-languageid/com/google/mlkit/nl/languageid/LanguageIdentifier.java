/*
 * Stand-in for ML Kit's LanguageIdentifier (com.google.mlkit:language-id, not served). It tells a
 * text's language by its script (Cyrillic, Greek, Arabic, Hebrew, Devanagari, Thai, Hangul, kana,
 * Han) and, for Latin script, by the commonest words of English, Spanish, French, German,
 * Portuguese and Italian; otherwise "und" (undetermined), as ML Kit answers. The answer comes
 * through a Task, worked out off the calling thread.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LanguageIdentifier {

    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    private static final String[] LATIN_LANGUAGES = {"en", "es", "fr", "de", "pt", "it"};
    private static final List<Set<String>> LATIN_WORDS = Arrays.asList(
            words("the and is are you that this with for have not was what"),
            words("el la los las que es y en por para con una pero muy"),
            words("le la les est et je vous que pas pour avec une mais très"),
            words("der die das und ist nicht ich sie mit ein eine auch sehr"),
            words("o os que não é e em um uma para com muito você"),
            words("il che è e non per una sono con mi ti gli molto"));

    LanguageIdentifier() {
    }

    private static Set<String> words(String list) {
        return new HashSet<>(Arrays.asList(list.split(" ")));
    }

    public Task<String> identifyLanguage(final String text) {
        return Tasks.call(WORKER, () -> identify(text));
    }

    /** Holds no model, so there is nothing to release. */
    public void close() {
    }

    static String identify(String text) {
        if (text == null) return UNDETERMINED_LANGUAGE_TAG;
        int[] latin = new int[LATIN_LANGUAGES.length];
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            switch (script) {
                case CYRILLIC: return "ru";
                case GREEK: return "el";
                case ARABIC: return "ar";
                case HEBREW: return "he";
                case DEVANAGARI: return "hi";
                case THAI: return "th";
                case HANGUL: return "ko";
                case HIRAGANA:
                case KATAKANA: return "ja";
                case HAN: return "zh";
                default: break;
            }
        }
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
            for (int l = 0; l < latin.length; l++) {
                if (LATIN_WORDS.get(l).contains(word)) latin[l]++;
            }
        }
        int best = -1;
        for (int l = 0; l < latin.length; l++) {
            if (latin[l] > 0 && (best < 0 || latin[l] > latin[best])) best = l;
        }
        return best < 0 ? UNDETERMINED_LANGUAGE_TAG : LATIN_LANGUAGES[best];
    }
}
