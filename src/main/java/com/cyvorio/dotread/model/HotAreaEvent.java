/*
 * Empty class whose only member is a no-argument constructor that does nothing.
 */
package com.cyvorio.dotread.model;

public class HotAreaEvent {

    public HotAreaEvent() {

    }
}
