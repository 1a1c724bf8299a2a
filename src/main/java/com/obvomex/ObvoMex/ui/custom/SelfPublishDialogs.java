package com.obvomex.ObvoMex.ui.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the self-publish flow that the feed closes before it opens a live chat.
 */
public class SelfPublishDialogs extends Dialog {

    public SelfPublishDialogs(Context context) {
        super(context);
    }
}
