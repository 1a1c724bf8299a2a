/*
 * Handles the end of an asynchronous translation of a group's name. On success, it stores the
 * translated text and marks the group translated. On failure, it logs the exception and leaves the
 * translated flag as it was. In both cases it clears the downloading flag and passes the group
 * back to the fragment so its display is refreshed.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.utils.AppUtils;

class  CardUiGroupTranslationCallback implements OnCompleteListener<String> {
    final DiscussionChatFragmentwithCardUi fragment;
    final Group item;
    CardUiGroupTranslationCallback(DiscussionChatFragmentwithCardUi fragment, Group item) {
        this.fragment = fragment;
        this.item = item;
    }

    public void onComplete(final Task<String> task) {
        if (task.isSuccessful()) {
            // The result is passed through converToOriginalString only when the name contains "@",
            // "{" and "}" together. For example, "Hi @x" has no braces, so the raw translation is
            // used.
            String translatedText =
                    item.getName().contains("@") && item.getName().contains("{") &&
                            item.getName().contains("}") ?
                            AppUtils.converToOriginalString(task.getResult(), item.getName()) :
                            task.getResult();
            item.setTranslatedText(translatedText);
            item.setTranslated(true);
        } else {
            Log.e("Language translation", task.getException().toString());
        }

        item.setTranslationModelDownloading(false);
        fragment.setGroupDiscussionData(item);
    }
}
