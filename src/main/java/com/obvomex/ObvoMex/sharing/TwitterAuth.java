package com.obvomex.ObvoMex.sharing;

/**
 * The Twitter sign-in a share screen may hold while it shares to Twitter. Twitter's SDK is not
 * served, so the share screen opens Twitter's web share page instead and needs no sign-in.
 */
public class TwitterAuth {
}
