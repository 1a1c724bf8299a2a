/*
 * Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg), which no registry serves: the
 * return code of the last FFmpeg run.
 */
package com.arthenica.mobileffmpeg;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;

    static volatile int lastReturnCode;

    public static int getLastReturnCode() {
        return lastReturnCode;
    }
}
