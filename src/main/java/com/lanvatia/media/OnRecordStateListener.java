/*
 * Told when a recorder starts and when it stops recording.
 */
package com.lanvatia.media;

public interface OnRecordStateListener {

    void onStart();

    void onStop();
}
