package com.cyvorio.rc.modules.util;

/**
 * The reading rank's friend action, under the key of BroadcastActions.
 */
public class FriendsActionUtils {
    public static final String ACTION_TYPE = BroadcastActions.extraAction;
    public static final String ACTION_READING_RANK_CHANGED = "friend_action_reading_rank_changed";
}
