/*
 * Shows the medal-won page with the fixed name 太空人 in its title.
 */
package com.cyvorio.rc.modules.medal.detail;

/**
 * 太空人的勋章页（地图 6）
 */
public class MedalSpacemanFragment extends MedalDetailFragment {

    public MedalSpacemanFragment() {
        super("太空人");
    }
}
