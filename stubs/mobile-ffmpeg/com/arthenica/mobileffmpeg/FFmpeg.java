/*
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg), which no registry serves. The
 * native FFmpeg binary it wraps is not in this build, so no command runs: execute logs the command
 * and returns 1 (failure), which Config.getLastReturnCode reports too.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class FFmpeg {

    public static int execute(String[] arguments) {
        Log.w("mobile-ffmpeg", "FFmpeg is not in this build; not run: " + String.join(" ", arguments));
        Config.lastReturnCode = 1;
        return Config.lastReturnCode;
    }
}
