/*
 * Stand-in (stubs/): the calls into the speech engine's native library, a device/vendor engine
 * that cannot be had here and is not rebuilt. An engine can be made and deleted and takes tasks
 * and audio, so the app's screens run. It does not recognise speech: when a task stops, it answers
 * with an evaluation (eof 1) in the form that the app's parsers read (result: overall, details per
 * word of the task's refText, fluency, info.tipId 0), each score the share of the audio fed to the
 * task that holds sound: the 16-bit samples above SOUND (of 32767), in percent. Silence scores 0.
 */
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class AIEngineProxy {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;
    public static final int AIENGINE_OPT_GET_VERSION = 1;

    /**
     * The smallest sample (16 bit, either sign) that counts as sound.
     */
    public static final int SOUND = 500;

    private static final Map<Engine, Task> TASKS = new WeakHashMap<Engine, Task>();

    /** A running task: its token id, callback, reference text, and the samples fed so far. */
    private static class Task {
        byte[] id;
        AIEngine.aiengine_callback callback;
        String refText = "";
        long samples;
        long sound;
    }

    /**
     * An engine handle.
     */
    public static Engine aiengineNew(String cfg, Context context, boolean online, boolean vadLoaded, CoreType[] coreTypes) {
        return new Engine(1L, online, vadLoaded, coreTypes);
    }

    public static int aiengineDelete(Engine engine) {
        return 0;
    }

    /**
     * Takes the task: writes its token id into tokenId and keeps the callback for the answer and the request's refText.
     */
    public static int aiengineStart(Engine engine, String param, byte[] tokenId, AIEngine.aiengine_callback callback, Context context) {
        Task task = new Task();
        task.id = UUID.randomUUID().toString().replace("-", "").getBytes();
        task.callback = callback;
        try {
            JSONObject request = param == null ? null : new JSONObject(param).optJSONObject("request");
            task.refText = request == null ? "" : request.optString("refText");
        } catch (JSONException e) {
            task.refText = "";
        }
        System.arraycopy(task.id, 0, tokenId, 0, Math.min(task.id.length, tokenId.length));
        synchronized (TASKS) {
            TASKS.put(engine, task);
        }
        return 0;
    }

    /**
     * Counts the samples of the audio (16-bit little-endian mono) and those that hold sound.
     */
    public static int aiengineFeed(Engine engine, byte[] data, int size) {
        synchronized (TASKS) {
            Task task = TASKS.get(engine);
            for (int i = 0; task != null && data != null && i + 1 < Math.min(size, data.length); i += 2) {
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                task.samples++;
                task.sound += Math.abs(sample) > SOUND ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * Ends the running task with its evaluation.
     */
    public static int aiengineStop(Engine engine) {
        Task task;
        synchronized (TASKS) {
            task = TASKS.remove(engine);
        }
        if (task != null) {
            int score = task.samples == 0 ? 0 : (int) (task.sound * 100 / task.samples);
            byte[] answer;
            try {
                answer = evaluation(task, score).toString().getBytes("UTF-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            task.callback.run(task.id, AIENGINE_MESSAGE_TYPE_JSON, answer, answer.length);
        }
        return 0;
    }

    /** The evaluation of a task: each word (English) or character (Chinese) of its refText, and the whole, at score. */
    private static JSONObject evaluation(Task task, int score) throws JSONException {
        JSONArray details = new JSONArray();
        String text = task.refText.toLowerCase();
        boolean words = text.matches(".*[a-z].*");
        for (int i = 0; i < text.length(); ) {
            int end = i + 1;
            if (words) {
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end)) == Character.isLetterOrDigit(text.charAt(i))) {
                    end++;
                }
            }
            if (Character.isLetterOrDigit(text.charAt(i))) {
                details.put(new JSONObject().put("char", text.substring(i, end)).put("score", score)
                        .put("beginindex", i).put("endindex", end - 1));
            }
            i = end;
        }
        return new JSONObject().put("tokenId", new String(task.id)).put("eof", 1)
                .put("result", new JSONObject().put("overall", score).put("details", details)
                        .put("fluency", new JSONObject().put("overall", score)).put("info", new JSONObject().put("tipId", 0)));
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
