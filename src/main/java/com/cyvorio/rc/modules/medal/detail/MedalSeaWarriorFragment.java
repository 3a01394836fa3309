/*
 * Shows the medal-won page with the fixed name 海洋勇士 in its title.
 */
package com.cyvorio.rc.modules.medal.detail;

/**
 * 海洋勇士的勋章页（地图 4）
 */
public class MedalSeaWarriorFragment extends MedalDetailFragment {

    public MedalSeaWarriorFragment() {
        super("海洋勇士");
    }
}
