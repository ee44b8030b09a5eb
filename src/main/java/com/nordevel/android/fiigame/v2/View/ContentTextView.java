package com.nordevel.android.fiigame.v2.View;

import android.content.Context;
import android.widget.TextView;

/** The body of one message in a report thread. */
public class ContentTextView extends TextView {
    public ContentTextView(Context context) {
        super(context);
    }
}
