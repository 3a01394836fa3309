/*
 * Shows the medal-won page with the fixed name 冰雪之王 in its title.
 */
package com.cyvorio.rc.modules.medal.detail;

/**
 * 冰雪之王的勋章页（地图 5）
 */
public class MedalSnowKingFragment extends MedalDetailFragment {

    public MedalSnowKingFragment() {
        super("冰雪之王");
    }
}
