package com.obvomex.ObvoMex.api.rest;

/**
 * Values every REST command shares.
 */
public interface APIConstants {

    /** the charset of request bodies, query values and answers */
    String CHARSET = "utf-8";

    /** how long one request may take, in milliseconds; it is not retried */
    int TIMEOUT_MS = 30000;

    /** the key a top-level JSON array is wrapped under before parsing */
    String KEY_WRAP_ARRAY = "wrap_array";
}
