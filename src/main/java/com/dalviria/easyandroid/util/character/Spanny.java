/*
 * A SpannableStringBuilder whose append overloads return the Spanny itself, so calls can be
 * chained. Extra forms apply style spans to just the appended text, or, in the constructor, to the
 * whole initial text.
 */
package com.dalviria.easyandroid.util.character;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 可链式拼接带样式文字的 SpannableStringBuilder
 */
public class Spanny extends SpannableStringBuilder {

    /**
     * Exclusive at both ends, so text later inserted right before or after a styled run does not
     * take its style.
     */
    private static final int FLAG = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    /**
     * 文字并对整段文字设置样式
     */
    public Spanny(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            setSpan(span, 0, length(), FLAG);
        }
    }

    /**
     * 追加文字并对追加的文字设置样式
     */
    public Spanny append(CharSequence text, Object... spans) {
        // The old length marks where the new text starts, so each span covers only what this call
        // adds. Passing the same span object again moves it rather than copying it.
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), FLAG);
        }
        return this;
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Override
    public Spanny append(char text) {
        super.append(text);
        return this;
    }

    @Override
    public Spanny append(CharSequence text, int start, int end) {
        super.append(text, start, end);
        return this;
    }
}
