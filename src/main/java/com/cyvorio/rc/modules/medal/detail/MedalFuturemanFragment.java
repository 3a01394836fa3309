/*
 * Shows the medal-won page with the fixed name 未来人 in its title.
 */
package com.cyvorio.rc.modules.medal.detail;

/**
 * 未来人的勋章页（地图 1）
 */
public class MedalFuturemanFragment extends MedalDetailFragment {

    public MedalFuturemanFragment() {
        super("未来人");
    }
}
