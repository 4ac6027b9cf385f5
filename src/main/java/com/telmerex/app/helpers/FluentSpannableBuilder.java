/*
 * Builds text by chaining add calls: plain segments are appended, and segments given a listener
 * become clickable spans over exactly their own characters. build returns the same underlying
 * builder, so later add calls still change it.
 */
package com.telmerex.app.helpers;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

public class FluentSpannableBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public FluentSpannableBuilder add(String text) {
        builder.append(text);
        return this;
    }

    public FluentSpannableBuilder add(String text, View.OnClickListener listener) {
        // Example: after "Hi ", adding "here" gives start 3 and end 7.
        int start = builder.length();
        builder.append(text);
        int end = builder.length();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        };

        // Exclusive at both ends, so text added later next to the segment is not clickable.
        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
