/*
 * Handles the end of an asynchronous translation of a discussion message's text. On success, it
 * stores the translated text and marks the message translated. On failure, it only logs the
 * exception. In both cases it clears the downloading flag and calls notifyDataSetChanged on the
 * fragment's adapter so the rows redraw.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.utils.AppUtils;

class CardUiMessageTranslationCallback implements OnCompleteListener<String> {
    final DiscussionChatFragmentwithCardUi fragment;
    final DiscussionMessage item;

    CardUiMessageTranslationCallback(DiscussionChatFragmentwithCardUi fragment, DiscussionMessage item) {
        this.fragment = fragment;
        this.item = item;
    }

    public void onComplete(final Task<String> task) {
        if (task.isSuccessful()) {
            // The result is passed through converToOriginalString only when the text contains "@",
            // "{" and "}" together. For example, "{a}" without "@" keeps the raw translation.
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
