/*
 * A TextView that carries two string keys, a day key and a time key; each constructor sets both to
 * "def" and callers read or replace them later.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SaveDataTextView extends TextView {
    /**
     * Stays "def" until setDaykey is called.
     */
    private String dayKey;
    private String timeKey;

    public SaveDataTextView(Context context) {
        super(context);
        this.dayKey = "def";
        this.timeKey = "def";
    }

    public SaveDataTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.dayKey = "def";
        this.timeKey = "def";
    }

    public SaveDataTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.dayKey = "def";
        this.timeKey = "def";
    }

    public String getDaykey() {
        return dayKey;
    }

    /**
     * Stores the given value as is, null included, with no check.
     */
    public void setDaykey(String dayKey) {
        this.dayKey = dayKey;
    }

    public String getTimekey() {
        return timeKey;
    }

    public void setTimekey(String timeKey) {
        this.timeKey = timeKey;
    }
}
