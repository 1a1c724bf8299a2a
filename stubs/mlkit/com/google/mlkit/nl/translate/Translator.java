/*
 * Stand-in for ML Kit's on-device Translator (com.google.mlkit:translate, not served; no
 * translation model can be had here). It needs no model, so downloadModelIfNeeded succeeds at once
 * for a supported pair. translate() gives the text itself when source and target are the same
 * language; otherwise it gives a plain stand-in result, NOT a translation: the text behind a
 * "[source→target]" mark, so a reader sees it went through the translator. Results come through
 * Tasks, worked out off the calling thread, as ML Kit's do.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Translator {

    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    /** Fails for a language the translator doesn't know, as a model download would. */
    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        return Tasks.call(WORKER, () -> {
            checkLanguages();
            return null;
        });
    }

    public Task<String> translate(final String text) {
        return Tasks.call(WORKER, () -> {
            checkLanguages();
            return translateNow(text);
        });
    }

    String translateNow(String text) {
        if (text == null || options.getSourceLanguage().equals(options.getTargetLanguage())) {
            return text;
        }
        return "[" + options.getSourceLanguage() + "\u2192" + options.getTargetLanguage() + "] " + text;
    }

    /** Holds no model, so there is nothing to release. */
    public void close() {
    }

    private void checkLanguages() {
        if (TranslateLanguage.fromLanguageTag(options.getSourceLanguage()) == null
                || TranslateLanguage.fromLanguageTag(options.getTargetLanguage()) == null) {
            throw new IllegalArgumentException("unsupported language pair "
                    + options.getSourceLanguage() + "/" + options.getTargetLanguage());
        }
    }
}
