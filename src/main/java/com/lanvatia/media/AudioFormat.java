package com.lanvatia.media;

/**
 * Format of the recorded audio file.
 */
public enum AudioFormat {
    mp3,
    wav,
    pcm
}
