// Stand-in for the textbook reader SDK's event, posted on EventBus by its reader (BookReaderActivity here).
package com.rjsz.booksdk.event;

import android.app.Activity;

public class SdkEvent {
    /** 2: the reader asks the app to sell the open book. */
    public static final int TYPE_PAY = 2;

    public int eventType;
    public Activity activity;
    public String bookId;

    public SdkEvent(int eventType, Activity activity, String bookId) {
        this.eventType = eventType;
        this.activity = activity;
        this.bookId = bookId;
    }
}
