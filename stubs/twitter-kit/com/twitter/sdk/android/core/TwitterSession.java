/*
 * Stand-in for Twitter Kit's TwitterSession (Twitter Kit is not served by any registry): a
 * signed-in Twitter user. The stand-in never signs anyone in, so none is made.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
}
