package com.cyvorio.base.service.push;

/**
 * The push service ("com.jens.base.push"): ties this device to the signed-in user on the
 * server, at the addresses the app gives. No push SDK is on this build, so nothing is bound; the
 * addresses are still made by the app.
 */
public abstract class PushServiceBase {

    /** The address that binds deviceId to the user; "" when nobody is signed in. */
    public abstract String getBindUrl(String deviceId);

    public abstract String getUnbindUrl(String deviceId);
}
