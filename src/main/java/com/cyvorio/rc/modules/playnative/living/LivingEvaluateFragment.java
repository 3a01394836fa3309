package com.cyvorio.rc.modules.playnative.living;

import com.cyvorio.rc.modules.playnative.base.PlayFragment;

/**
 * Player of a live-class evaluation scene of MainPlayFragment, which nothing in the app opens; it answers
 * through the common PlayFragment.
 */
public class LivingEvaluateFragment extends PlayFragment {
}
