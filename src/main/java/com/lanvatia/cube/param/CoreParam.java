package com.lanvatia.cube.param;

/**
 * Parameters of an engine: whether it scores in the cloud or on the device, and the
 * configuration text the engine is created with.
 */
public abstract class CoreParam {

    private final boolean online;

    protected CoreParam(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public abstract String getCoreCreateParams();
}
