/*
 * Builds a small edit form in code and fills it from the post decoded from the intent's JSON
 * extra. When Save is tapped, it sends the edited title and text to the server with
 * RestContext.updateSelfPublishContent. onCreate stores the decoded post in a field, and save
 * later reads the post id from it. The screen closes on success and stays open showing the server
 * error otherwise.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Edits a post the user published (the card comes as JSON in "news_feed_item"): its title and
 * text, saved on the server; the feed shows the change when it reloads.
 */
public class PublishActivity extends BaseActivity {

    private NewsFeedItem item;
    private EditText etTitle;
    private EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        setTitle(R.string.feeds_edit_post);
        setBottomNavigationVisibility(false);
        setDrawerCloseState();
        // item may be null here; the form then starts empty and save just closes the screen.
        item = ConversionHelper.objectFromJson(getIntent().getStringExtra("news_feed_item"), NewsFeedItem.class);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. On a density of 1.5 the padding is 24 px, and the cast drops
        // any fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        etTitle = new EditText(this);
        etTitle.setHint(R.string.feeds_post_title);
        etText = new EditText(this);
        etText.setHint(R.string.feeds_post_text);
        // The multi-line flag lets the caption hold line breaks instead of Enter acting as a
        // single-line action.
        etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        if (item != null && item.getContent() != null) {
            etTitle.setText(item.getContent().getTitle());
            etText.setText(item.getContent().getCaption());
        }
        Button save = new Button(this);
        save.setText(R.string.feeds_save);
        save.setOnClickListener(v -> save());
        form.addView(etTitle);
        form.addView(etText);
        // The form goes into fragmentContainerLayout, which must already exist in the activity's
        // content view, since this method sets none.
        form.addView(save);
        ((ViewGroup) findViewById(R.id.fragmentContainerLayout)).addView(form);
    }

    private void save() {
        // Without a post there is no id to save under, so the screen just closes.
        if (item == null) {
            finish();
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        // Both fields are sent as typed, even when empty. The callback dismisses the progress
        // dialog before either branch, so the dialog is not left over the error or the next
        // screen.
        RestContext.updateSelfPublishContent(item.getId(), etTitle.getText().toString(), etText.getText().toString(), response -> {
            dismissProgressDialog();
            if (response.isSuccess()) {
                finish();
            } else {
                showResponseError(response);
            }
        });
    }
}
