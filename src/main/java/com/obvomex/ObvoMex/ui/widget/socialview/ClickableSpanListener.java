package com.obvomex.ObvoMex.ui.widget.socialview;

/**
 * Told which mentioned user was tapped in a MentionTextView.
 */
public interface ClickableSpanListener {
    void onMentionNameClicked(String mentionName);
}
