/*
 * Receives a loaded value of type Q; R is unused here.
 */
package com.cyvorio.rc.modules.play;

public interface DataCallback <Q,R> {
    public void onDataReady(Q data);
}
