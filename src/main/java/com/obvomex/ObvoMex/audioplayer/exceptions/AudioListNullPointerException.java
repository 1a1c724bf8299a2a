package com.obvomex.ObvoMex.audioplayer.exceptions;

/** Thrown when the player is asked to move in a playlist that is missing or empty. */
public class AudioListNullPointerException extends NullPointerException {

    public AudioListNullPointerException() {
        super("The playlist is empty");
    }
}
