package com.obvomex.ObvoMex.audioplayer;

/** Where an Audio's path points: a stream URL or a file on the device. */
public enum AudioOrigin {
    URL, FILE_PATH
}
