/*
 * Callback that receives a newly loaded lyric, which may be null.
 */
package com.cyvorio.rc.base.lyric;

import com.cyvorio.rc.base.lyric.model.Lyric;

public interface LyricListener {

    public void onLyricLoaded(Lyric lyric);

}
