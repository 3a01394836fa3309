package com.cyvorio.dotread.event;

/**
 * Posted when continuous playback reaches a page with nothing to read.
 */
public class NoContentEvent {
}
