package com.obvomex.ObvoMex.ui.fragment;

/**
 * The live stream of a Brightcove broadcast, for its viewers and for an owner broadcasting from a
 * computer: VideoStreamingFragment plays it through the Brightcove player.
 */
public class BrightCoveStreamingFragment extends VideoStreamingFragment {
}
