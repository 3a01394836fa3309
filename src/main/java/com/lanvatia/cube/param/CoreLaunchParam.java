/*
 * Holds one task's settings and writes them as the JSON the engine is launched with. The request
 * part starts from the core type's own body, built once from the core type and the reference text,
 * and gets the core type, rank and phoneme flag on top.
 */
package com.lanvatia.cube.param;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.param.request.ScoreParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scoring or synthesis task: the core type, the reference text and the rank, turned into the
 * JSON the engine is started with.
 */
public class CoreLaunchParam {

    private final boolean online;
    private final CoreType coreType;
    private final boolean phonemeOutput;
    private final String refText;
    private final boolean vadEnable;
    private final Request request;
    /**
     * Used when setRank is never called; a later setRank affects only JSON written after it.
     */
    private Rank rank = Rank.rank100;

    public CoreLaunchParam(boolean online, CoreType coreType, String refText, boolean vadEnable) {
        this(online, coreType, false, refText, vadEnable);
    }

    /**
     * phonemeOutput asks the engine for the phonemes of each word as well.
     */
    public CoreLaunchParam(boolean online, CoreType coreType, boolean phonemeOutput, String refText, boolean vadEnable) {
        this.online = online;
        this.coreType = coreType;
        this.phonemeOutput = phonemeOutput;
        this.refText = refText;
        this.vadEnable = vadEnable;
        // Built once; getRequest and every later call to getCoreLaunchParams reuse it.
        this.request = new Request(coreType, refText);
    }

    public boolean isOnline() {
        return online;
    }

    public CoreType getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    /**
     * The request body for the core type; null for a type that takes none.
     */
    public ScoreParam getRequest() {
        return request.getRequest();
    }

    public String getCoreLaunchParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("coreProvideType", online ? "cloud" : "native");
        json.put("app", new JSONObject().put("userId", AIConfig.getInstance().getUserId()));
        // The audio format comes from AIConfig; the stream is fixed at 16000 samples a second, one
        // channel and two bytes a sample.
        json.put("audio", new JSONObject()
                .put("audioType", AIConfig.getInstance().isAudioFormatMp3() ? "mp3" : "wav")
                .put("sampleRate", 16000)
                .put("channel", 1)
                .put("sampleBytes", 2));
        json.put("vad", new JSONObject().put("enable", vadEnable));
        // A core type with no request body gets an object that holds only the three fields below.
        JSONObject requestJson = request.getRequest() == null ? new JSONObject() : request.toJsonObject();
        // Put after the request's own fields, so these replace any keys of the same name.
        requestJson.put("coreType", coreType.getType());
        requestJson.put("rank", rank.getValue());
        // Sent as 1 or 0, not as a boolean.
        requestJson.put("phoneme_output", phonemeOutput ? 1 : 0);
        json.put("request", requestJson);
        return json.toString();
    }
}
