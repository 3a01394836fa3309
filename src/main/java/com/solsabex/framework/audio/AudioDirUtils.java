package com.solsabex.framework.audio;

/**
 * The sounds' folder under an older name: the same as AudioCache.
 */
public class AudioDirUtils extends AudioCache {
}
