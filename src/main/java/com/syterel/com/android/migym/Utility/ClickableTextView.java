package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A TextView whose text has some words that react to taps, each with its own action
 * (setTextWithClickableWords).
 */
public class ClickableTextView extends TextView {

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text and makes every occurrence of each given word clickable. A word that does
     * not occur in the text is ignored.
     */
    public void setTextWithClickableWords(String text, List<ClickableWord> clickableWords) {
        // A null text shows as empty, and every word is then skipped because none occurs.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Searching the plain copy is enough: it holds the same characters, so its indexes are
        // valid span positions.
        String plain = spannable.toString();
        if (clickableWords != null) {
            for (ClickableWord clickableWord : clickableWords) {
                String word = clickableWord.getWord();
                if (word == null || word.isEmpty()) {
                    continue;
                }
                int start = plain.indexOf(word);
                while (start >= 0) {
                    // one span object may be attached only once, so later occurrences get a copy
                    // that forwards to it
                    ClickableSpan span = clickableWord.getClickableSpan();
                    // getSpanStart is -1 while the span is not attached, so the first occurrence
                    // uses the caller's own span.
                    if (spannable.getSpanStart(span) >= 0) {
                        span = new ForwardingSpan(span);
                    }
                    spannable.setSpan(span, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching on from the end of the match keeps occurrences apart: in "aaaa"
                    // the word "aa" is found at 0 and 2, never at 1.
                    start = plain.indexOf(word, start + word.length());
                }
            }
        }
        // Without LinkMovementMethod the spans are drawn but taps never reach
        // ClickableSpan.onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the coloured box the TextView otherwise draws behind a
        // tapped word.
        setHighlightColor(0);
        // BufferType.SPANNABLE keeps the text as a Spannable, so the spans set above stay
        // attached.
        setText(spannable, BufferType.SPANNABLE);
    }

    /** A word of the text and what a tap on it does. */
    public static class ClickableWord {
        private final String word;
        private final ClickableSpan clickableSpan;

        public ClickableWord(String word, ClickableSpan clickableSpan) {
            this.word = word;
            this.clickableSpan = clickableSpan;
        }

        public String getWord() {
            return word;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }

    /** A clickable span drawn in the given colour, without underline. */
    public abstract static class CustomClickableSpan extends ClickableSpan {
        private final int color;

        public CustomClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            // The given colour replaces the default link colour, and the underline is turned off.
            ds.setUnderlineText(false);
        }
    }

    /**
     * A separate span object that draws and handles taps exactly like its target, so one
     * ClickableSpan can serve several ranges of the text.
     */
    private static class ForwardingSpan extends ClickableSpan {
        private final ClickableSpan target;

        ForwardingSpan(ClickableSpan target) {
            this.target = target;
        }

        @Override
        public void onClick(android.view.View widget) {
            target.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            target.updateDrawState(ds);
        }
    }
}
