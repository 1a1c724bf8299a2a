/*
 * Stand-in for Twitter Kit's TwitterCore (Twitter Kit is not served by any registry): its
 * session store, which never holds a session because the stand-in signs no one in.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {

        /** null: no one is signed in to Twitter */
        public TwitterSession getActiveSession() {
            return null;
        }
    }
}
