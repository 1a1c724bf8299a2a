package com.obvomex.ObvoMex.api.exeption;

/**
 * One value a request builder refused; the message is shown to the user.
 */
public class InvalidData extends RuntimeException {

    public InvalidData(String message) {
        super(message);
    }
}
