package com.obvomex.ObvoMex.ui.fragment.forum;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Holds the files the post pickers last generated (camera photo and video, gallery copies), so
 * they can be read after the picker's screen returns.
 */
public class MultiphotoDiscussionFragment extends Fragment {

    public static Uri galleryImageUri;
    public static Uri galleryVideoUri;
    public static Uri cameraImagePathUri;
    public static Uri cameraVideoPathUri;
}
