/*
 * Stand-in (stubs/): the calls into the speech engine's native library, which cannot be had here.
 * An engine can be made and deleted, so the app's screens run; starting a task fails (-1), as on a
 * device whose engine will not start, so no recording is ever scored.
 */
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;

public class AIEngineProxy {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;
    public static final int AIENGINE_OPT_GET_VERSION = 1;

    /**
     * An engine handle that scores nothing.
     */
    public static Engine aiengineNew(String cfg, Context context, boolean online, boolean vadLoaded, CoreType[] coreTypes) {
        return new Engine(1L, online, vadLoaded, coreTypes);
    }

    public static int aiengineDelete(Engine engine) {
        return 0;
    }

    public static int aiengineStart(Engine engine, String param, byte[] tokenId, AIEngine.aiengine_callback callback, Context context) {
        return -1;
    }

    public static int aiengineFeed(Engine engine, byte[] data, int size) {
        return -1;
    }

    public static int aiengineStop(Engine engine) {
        return 0;
    }

    public static int aiengineRedo(Engine engine, byte[] tokenId, AIEngine.aiengine_callback callback, Context context) {
        return -1;
    }

    public static int aiengineOpt(Engine engine, int opt, byte[] data, int size) {
        return -1;
    }

    public static int aiengineGetDeviceId(byte[] deviceId, Context context) {
        return -1;
    }
}
