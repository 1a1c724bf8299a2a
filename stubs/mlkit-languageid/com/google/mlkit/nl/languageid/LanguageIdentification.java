/*
 * Stand-in for ML Kit's language identification (com.google.mlkit:language-id, not served):
 * gives the LanguageIdentifier below.
 */
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
