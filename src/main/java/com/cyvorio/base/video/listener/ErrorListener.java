package com.cyvorio.base.video.listener;

/**
 * A video failure listener under an older name: the same as OnErrorListener.
 */
public interface ErrorListener extends OnErrorListener {
}
