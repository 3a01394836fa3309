/*
 * Shows the medal-won page with the fixed name 龙战士 in its title.
 */
package com.cyvorio.rc.modules.medal.detail;

/**
 * 龙战士的勋章页（地图 3）
 */
public class MedalLongWarriorFragment extends MedalDetailFragment {

    public MedalLongWarriorFragment() {
        super("龙战士");
    }
}
