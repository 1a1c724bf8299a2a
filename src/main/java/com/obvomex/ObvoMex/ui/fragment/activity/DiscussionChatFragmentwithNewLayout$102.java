/*
 * Handles the end of a group-name translation task for the new-layout chat screen. Success stores
 * the translated name and sets the translated flag, and failure only logs the exception. In both
 * cases the downloading flag is cleared and the group is handed to setGroupDiscussionData so the
 * screen shows its current state.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.utils.AppUtils;

class NewLayoutGroupTranslationCallback implements OnCompleteListener<String> {
    final DiscussionChatFragmentwithNewLayout fragment;
    final Group item;
    NewLayoutGroupTranslationCallback(DiscussionChatFragmentwithNewLayout fragment, Group item) {
        this.fragment = fragment;
        this.item = item;
    }
    public void onComplete(final Task<String> task) {
        if (task.isSuccessful()) {
            // The result goes through converToOriginalString only if the name contains "@", "{"
            // and "}" together. For example, a plain name such as "Fans" uses the raw translation.
            String translatedText = item.getName().contains("@") && item.getName().contains("{") &&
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
