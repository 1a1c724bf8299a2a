package com.obvomex.ObvoMex.ui;

import com.obvomex.ObvoMex.ui.fragment.VideoStreamingFragment;

/**
 * The owner's view of a Brightcove session broadcast from this phone. Sending the camera's video
 * needs a mobile broadcasting SDK that this build doesn't have, so the owner sees the session's
 * stream as its viewers do.
 */
public class QuabetiaBroadcastFragment extends VideoStreamingFragment {
}
