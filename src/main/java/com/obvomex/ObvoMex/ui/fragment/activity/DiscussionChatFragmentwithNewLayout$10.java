/*
 * Handles the end of a message-text translation task for the new-layout chat screen. Success
 * stores the translated text and sets the translated flag, and failure only logs the exception. In
 * both cases the downloading flag is cleared and the fragment's adapter is told to redraw its
 * rows.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.utils.AppUtils;

class NewLayoutMessageTranslationCallback implements OnCompleteListener<String> {
    final DiscussionChatFragmentwithNewLayout fragment;
    final DiscussionMessage item;

    NewLayoutMessageTranslationCallback(DiscussionChatFragmentwithNewLayout fragment, DiscussionMessage item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onComplete(final Task<String> task) {
        if (task.isSuccessful()) {
            // converToOriginalString is applied only when the original text contains all three of
            // "@", "{" and "}". For example, a message with "@" but no braces keeps the
            // translation exactly as returned.
            String translatedText =
                    item.getActualText().contains("@") && item.getActualText().contains("{") &&
                            item.getActualText().contains("}") ?
                            AppUtils.converToOriginalString(task.getResult(), item.getActualText()) :
                            task.getResult();
            item.setTranslatedText(translatedText);
            item.setTranslated(true);

        } else {
            Log.e("Language translation", task.getException().toString());
        }
        item.setTranslationModelDownloading(false);

        fragment.mAdapter.notifyDataSetChanged();

    }
}
