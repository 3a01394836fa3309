/*
 * Stand-in (stubs/): the calls into the speech engine's native library, which cannot be had here.
 * An engine can be made and deleted and takes tasks and audio, so the app's screens run; when a
 * task stops, the engine answers with an error result (eof with errId), as an engine that cannot
 * score does. No recording is ever scored.
 */
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class AIEngineProxy {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;
    public static final int AIENGINE_OPT_GET_VERSION = 1;

    /**
     * errId of the answer to every task.
     */
    public static final int ERROR_NO_ENGINE = 61001;

    private static final Map<Engine, Object[]> TASKS = new WeakHashMap<Engine, Object[]>();

    /**
     * An engine handle that scores nothing.
     */
    public static Engine aiengineNew(String cfg, Context context, boolean online, boolean vadLoaded, CoreType[] coreTypes) {
        return new Engine(1L, online, vadLoaded, coreTypes);
    }

    public static int aiengineDelete(Engine engine) {
        return 0;
    }

    /**
     * Takes the task: writes its token id into tokenId and keeps the callback for the answer.
     */
    public static int aiengineStart(Engine engine, String param, byte[] tokenId, AIEngine.aiengine_callback callback, Context context) {
        byte[] id = UUID.randomUUID().toString().replace("-", "").getBytes();
        System.arraycopy(id, 0, tokenId, 0, Math.min(id.length, tokenId.length));
        synchronized (TASKS) {
            TASKS.put(engine, new Object[]{id, callback});
        }
        return 0;
    }

    /**
     * The audio is taken and dropped.
     */
    public static int aiengineFeed(Engine engine, byte[] data, int size) {
        return 0;
    }

    /**
     * Ends the running task with the answer of an engine that cannot score.
     */
    public static int aiengineStop(Engine engine) {
        Object[] task;
        synchronized (TASKS) {
            task = TASKS.remove(engine);
        }
        if (task != null) {
            byte[] id = (byte[]) task[0];
            byte[] answer = ("{\"tokenId\":\"" + new String(id) + "\",\"eof\":1,\"errId\":" + ERROR_NO_ENGINE
                    + ",\"error\":\"speech engine not available\"}").getBytes();
            ((AIEngine.aiengine_callback) task[1]).run(id, AIENGINE_MESSAGE_TYPE_JSON, answer, answer.length);
        }
        return 0;
    }

    public static int aiengineRedo(Engine engine, byte[] tokenId, AIEngine.aiengine_callback callback, Context context) {
        if (aiengineStart(engine, null, new byte[64], callback, context) == 0) {
            return aiengineStop(engine);
        }
        return -1;
    }

    public static int aiengineOpt(Engine engine, int opt, byte[] data, int size) {
        return -1;
    }

    public static int aiengineGetDeviceId(byte[] deviceId, Context context) {
        return -1;
    }
}
