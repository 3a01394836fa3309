/*
 * Stand-in (stubs/): the speech engine's native library, which cannot be had here. It holds the
 * callback type through which the native engine answers.
 */
package com.lanvatia;

public class AIEngine {

    public interface aiengine_callback {
        int run(byte[] tokenId, int type, byte[] data, int size);
    }
}
