package com.obvomex.ObvoMex.ui.fragment;

/**
 * The owner's view of their own live session (not Brightcove): the stream plays as its viewers
 * see it, while the screen's end button closes the session. Sending camera video needs a
 * broadcasting SDK that this build doesn't have, so the owner broadcasts from elsewhere.
 */
public class VideoBroadcastingFragment extends VideoStreamingFragment {
}
