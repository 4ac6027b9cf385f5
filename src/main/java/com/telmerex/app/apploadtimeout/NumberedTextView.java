/*
 * A list row built in code: it inflates its layout into itself, sets the number label (e.g. 3
 * becomes "3."), and fills a text body whose clickable spans respond to taps.
 */
package com.telmerex.app.apploadtimeout;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.app.R;

public class NumberedTextView extends LinearLayout {
    public NumberedTextView(Context context, int number, CharSequence text) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.numbered_text_view, this, true);

        TextView numberView = findViewById(R.id.number);
        numberView.setText(number + ".");

        TextView textView = findViewById(R.id.text);
        textView.setText(text);
        // Without LinkMovementMethod, click spans in the text would still render but taps on them
        // would not fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
