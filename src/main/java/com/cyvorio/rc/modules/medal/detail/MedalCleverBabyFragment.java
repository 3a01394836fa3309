/*
 * Shows the medal-won page with the fixed name 聪明宝宝 in its title.
 */
package com.cyvorio.rc.modules.medal.detail;

/**
 * 聪明宝宝的勋章页（地图 2）
 */
public class MedalCleverBabyFragment extends MedalDetailFragment {

    public MedalCleverBabyFragment() {
        super("聪明宝宝");
    }
}
