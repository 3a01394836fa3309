package com.cyvorio.base.video.listener;

/**
 * A player state listener under an older name: the same as OnPlayStatusChangeListener.
 */
public interface PlayStatusListener extends OnPlayStatusChangeListener {
}
