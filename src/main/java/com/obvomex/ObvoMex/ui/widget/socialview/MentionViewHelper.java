/*
 * Wraps an EditText. setText turns real text into shown text with a MentionSpan on each "@name".
 * getRealText reverses this, and addMention inserts one at the cursor. Once mentioning is enabled,
 * each edit runs suggest: it looks for "@partial" before the cursor and asks the server for names.
 * A reply for a name that is no longer the latest is dropped. Otherwise the names fill a popup
 * under the anchor view, and a pick replaces the typed "@partial" with a mention and a space.
 */
package com.obvomex.ObvoMex.ui.widget.socialview;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @mentions in a text box. A mention shows as "@username" in the hyper-link colour; the real
 * text (what is sent) writes it "@{username}", as the app marks mentions. With mentioning
 * enabled, typing "@" and the start of a name lists the matching users (the server's name
 * suggestions) under the anchor view; picking one completes the mention.
 */
public class MentionViewHelper {

    private static final Pattern TYPED = Pattern.compile("@([\\w.]+)$");
    /**
     * Takes everything up to the first '}', so "@{}" gives a mention shown as just "@".
     */
    private static final Pattern REAL = Pattern.compile("@\\{([^}]*)\\}");

    private final Context context;
    private final EditText editText;
    private View anchorView;
    /**
     * Used for spans made from now on; setHyperLinkColor also recolours the existing ones.
     */
    private int hyperLinkColor = 0xFF1E88E5;
    private boolean mentioningEnabled;
    private ListPopupWindow popup;
    /**
     * The newest name asked for; replies to older requests are dropped.
     */
    private String lastConstraint;

    public MentionViewHelper(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
        // The popup hangs from the box itself until another anchor is set.
        this.anchorView = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mentioningEnabled) {
                    // Runs on every change, including those made by setText and by a pick.
                    suggest(s);
                }
            }
        });
    }

    public void setPopupAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setHyperLinkColor(int color) {
        hyperLinkColor = color;
        Editable text = editText.getText();
        // Each span is swapped for a new one, since a ForegroundColorSpan's colour is fixed when
        // it is made.
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new MentionSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setMentioningEnabled() {
        mentioningEnabled = true;
    }

    /** The text as shown: "@{name}" mentions become "@name" spans. */
    public void setText(CharSequence realText) {
        // Null goes through the String overload and leaves the box empty.
        setText(realText == null ? null : realText.toString());
    }

    public void setText(String realText) {
        SpannableStringBuilder shown = new SpannableStringBuilder();
        String text = realText == null ? "" : realText;
        Matcher matcher = REAL.matcher(text);
        int last = 0;
        while (matcher.find()) {
            // Copies the text between mentions unchanged: "hi @{ann}!" becomes "hi ", a span over
            // "@ann", then "!".
            shown.append(text, last, matcher.start());
            // No space is added after a loaded mention, so the text round-trips through
            // getRealText.
            appendMention(shown, matcher.group(1), false);
            last = matcher.end();
        }
        shown.append(text.substring(last));
        editText.setText(shown);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /** The text with each mention written "@{username}". */
    public CharSequence getRealText() {
        Editable text = editText.getText();
        StringBuilder real = new StringBuilder(text);
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        // from the last, so the earlier offsets stay right
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(b) - text.getSpanStart(a));
        for (MentionSpan span : spans) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            // Keeps the span's text after its "@": with spans over "@ann" at 0–4 and "@bo" at
            // 8–11, the one at 8 becomes "@{bo}" first, and the one at 0 still points at "@ann".
            real.replace(start, end, "@{" + text.subSequence(start + 1, end) + "}");
        }
        return real;
    }

    /** Adds a mention of the user at the cursor. */
    public void addMention(String username) {
        Editable text = editText.getText();
        SpannableStringBuilder mention = new SpannableStringBuilder();
        appendMention(mention, username, true);
        // With no cursor the selection is -1, so the mention goes at the start.
        int at = Math.max(editText.getSelectionStart(), 0);
        text.insert(at, mention);
        editText.setSelection(at + mention.length());
    }

    private void appendMention(SpannableStringBuilder text, String username, boolean space) {
        int start = text.length();
        text.append("@").append(username);
        // Exclusive on both ends, so typing next to a mention does not widen its span, and the
        // trailing space stays outside it.
        text.setSpan(new MentionSpan(hyperLinkColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (space) {
            text.append(" ");
        }
    }

    private void suggest(Editable text) {
        int cursor = editText.getSelectionStart();
        // A selection of -1 gives an empty string, which never matches.
        Matcher matcher = TYPED.matcher(text.subSequence(0, Math.max(cursor, 0)));
        // A match inside an existing mention, such as the cursor right after a loaded "@ann",
        // closes the popup rather than suggesting again.
        if (!matcher.find() || text.getSpans(matcher.start(), cursor, MentionSpan.class).length > 0) {
            dismiss();
            return;
        }
        final String constraint = matcher.group(1);
        // The "@" position is taken now and used later to place the pick.
        final int start = matcher.start();
        lastConstraint = constraint;
        RestContext.getMentionUsernameList(constraint, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Drops stale or failed replies. The reply must be a list of
                // MentionSuggestionResponse items, and names that are null are skipped.
                if (!constraint.equals(lastConstraint) || !response.isSuccess() || !(response instanceof List)) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (Object item : (List<?>) response) {
                    String name = ((MentionSuggestionResponse) item).getUsername();
                    if (name != null) names.add(name);
                }
                // The length covers the "@", so typing "jo" replaces 3 characters from the "@".
                show(names, start, constraint.length() + 1);
            }
        }, 1);
    }

    private void show(final List<String> names, final int start, final int length) {
        // Only one popup is open at a time.
        dismiss();
        // With no names the popup stays closed, and nothing is shown while the anchor is not
        // attached to a window.
        if (names.isEmpty() || anchorView.getWindowToken() == null) {
            return;
        }
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchorView);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpannableStringBuilder mention = new SpannableStringBuilder();
                appendMention(mention, names.get(position), true);
                // Replaces "@jo" with a mention span, such as "@john", followed by a space.
                editText.getText().replace(start, start + length, mention);
                // Clamped so the cursor stays within the text.
                editText.setSelection(Math.min(start + mention.length(), editText.length()));
                dismiss();
            }
        });
        popup.show();
    }

    private void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /** Marks a mention in the box (and colours it). */
    private static class MentionSpan extends ForegroundColorSpan {
        /**
         * A type of its own, so getSpans finds only mentions and not other colour spans in the
         * box.
         */
        MentionSpan(int color) {
            super(color);
        }
    }
}
