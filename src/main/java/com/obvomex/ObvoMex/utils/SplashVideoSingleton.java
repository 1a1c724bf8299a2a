package com.obvomex.ObvoMex.utils;

/**
 * Remembers, for the life of the process, whether the splash video has been shown.
 */
public class SplashVideoSingleton {
    private static final SplashVideoSingleton instance = new SplashVideoSingleton();
    private boolean splashVideoScreenShown;

    private SplashVideoSingleton() {
    }

    public static SplashVideoSingleton getInstance() {
        return instance;
    }

    public boolean isSplashVideoScreenShown() {
        return splashVideoScreenShown;
    }

    public void setIsSplashVideoScreenShown(boolean shown) {
        splashVideoScreenShown = shown;
    }
}
