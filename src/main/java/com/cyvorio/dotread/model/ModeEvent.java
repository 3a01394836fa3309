/*
 * Wraps one PlaySegment value, which the constructor stores unchecked in the public mode field.
 */
package com.cyvorio.dotread.model;

import com.cyvorio.dotread.core.DotReadPlayer.PlaySegment;

public class ModeEvent {
    public PlaySegment mode;

    public ModeEvent(PlaySegment m) {
        mode = m;
    }
}
