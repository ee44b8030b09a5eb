package com.nordevel.android.fiigame.v2.View;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.TextView;

/** The body of one message in a report thread; links in it can be tapped. */
public class ContentTextView extends TextView {
    public ContentTextView(Context context) {
        super(context);
        setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
