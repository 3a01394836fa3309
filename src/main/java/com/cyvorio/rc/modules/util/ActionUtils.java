package com.cyvorio.rc.modules.util;

/**
 * The arena result page's friend action (the shield change that the arena mode page reloads on),
 * under the key of BroadcastActions.
 */
public class ActionUtils {
    public static final String extraAction = BroadcastActions.extraAction;
    public static final String ACTION_NAME = BroadcastActions.extraAction;
    public static final String friendActionName = BroadcastActions.friendActionShieldChange;
}
