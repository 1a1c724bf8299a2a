/*
 * Every setText rebuilds the spans from the plain text and keeps that text in mRawText. Each
 * setter re-sets that stored text, so a change to the flags or the listener takes effect on the
 * text already shown. Mentions start on and hash tags off. Hash tag spans look like links, but
 * tapping them does nothing.
 */
package com.obvomex.ObvoMex.ui.widget.socialview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A post's text with its mentions ("@name") and, when enabled, hash tags made tappable; a tapped
 * mention goes to the listener with the name.
 */
public class MentionTextView extends AppCompatTextView {

    private static final Pattern MENTION = Pattern.compile("@([\\w.]+)");
    private static final Pattern HASH_TAG = Pattern.compile("#(\\w+)");

    private boolean mMentionEnabled = true;
    private boolean mHashTagEnabled;
    private ClickableSpanListener mListener;
    /**
     * The text as last passed in, before spans were added; null is stored as "".
     */
    private CharSequence mRawText;

    public MentionTextView(Context context) {
        super(context);
    }

    public MentionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MentionTextView setMentionTagEnabled(boolean enabled) {
        mMentionEnabled = enabled;
        // Falls back to getText only when no text has been recorded yet.
        setText(mRawText != null ? mRawText : getText());
        return this;
    }

    public MentionTextView setHashTagEnabled(boolean enabled) {
        mHashTagEnabled = enabled;
        setText(mRawText != null ? mRawText : getText());
        return this;
    }

    public MentionTextView setOnMentionNameClickListener(ClickableSpanListener listener) {
        mListener = listener;
        setText(mRawText != null ? mRawText : getText());
        return this;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mRawText = text == null ? "" : text;
        // The raw text is still recorded here, so turning a flag back on restores the spans.
        if (!mMentionEnabled && !mHashTagEnabled) {
            super.setText(text, type);
            return;
        }
        // Copies the text, keeping any spans it already carries.
        SpannableString spannable = new SpannableString(mRawText);
        if (mMentionEnabled) {
            Matcher matcher = MENTION.matcher(spannable);
            while (matcher.find()) {
                // Each span keeps its own name, without the "@".
                final String name = matcher.group(1);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The listener is read at tap time, so one set after the text still
                        // receives taps.
                        if (mListener != null) mListener.onMentionNameClicked(name);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the link colour but drops the underline.
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (mHashTagEnabled) {
            Matcher matcher = HASH_TAG.matcher(spannable);
            while (matcher.find()) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The caller's buffer type is replaced by SPANNABLE on this path.
        super.setText(spannable, BufferType.SPANNABLE);
        // Without a link movement method, taps never reach the clickable spans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
