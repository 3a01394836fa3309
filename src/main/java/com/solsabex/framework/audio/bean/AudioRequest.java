package com.solsabex.framework.audio.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One sound to play: from the network (url) or from a local file (filePath).
 */
public class AudioRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean online;
    private final String url;
    private final String filePath;

    public AudioRequest(boolean online, String url, String filePath) {
        this.online = online;
        this.url = url;
        this.filePath = filePath;
    }

    public boolean isOnline() {
        return online;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /** What the player opens: the file when there is one, else the URL. */
    public String getSource() {
        return !online && !TextUtils.isEmpty(filePath) ? filePath : url;
    }
}
