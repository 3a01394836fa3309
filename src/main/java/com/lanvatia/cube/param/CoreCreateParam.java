package com.lanvatia.cube.param;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.NativeResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What an engine is created with: its core types, voice activity detection, and for a native
 * engine its resources.
 */
public class CoreCreateParam extends CoreParam {

    private final CoreType[] supportCoreTypes;
    private final boolean vadEnable;
    private final List<NativeResource> nativeResources;

    public CoreCreateParam(boolean online, CoreType[] supportCoreTypes, boolean vadEnable, List<NativeResource> nativeResources) {
        super(online);
        this.supportCoreTypes = supportCoreTypes;
        this.vadEnable = vadEnable;
        this.nativeResources = nativeResources;
    }

    public CoreType[] getSupportCoreTypes() {
        return supportCoreTypes;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public List<NativeResource> getNativeResources() {
        return nativeResources;
    }

    /**
     * The engine's configuration: the app's keys and provision file from AIConfig, where it
     * scores, and whether VAD is on. Null when it cannot be written.
     */
    @Override
    public String getCoreCreateParams() {
        AIConfig config = AIConfig.getInstance();
        try {
            JSONObject json = new JSONObject();
            json.put("appKey", config.getAppKey());
            json.put("secretKey", config.getSecretKey());
            json.put("provision", config.getProvisionFile());
            json.put("coreProvideType", isOnline() ? "cloud" : "native");
            json.put("vad", new JSONObject().put("enable", vadEnable).put("res", config.getVadRes()));
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
