package com.cyvorio.rc.modules.playnative.living;

import com.cyvorio.rc.modules.playnative.base.PlayFragment;

/**
 * Player of a live-class homework scene of MainPlayFragment, which nothing in the app opens; it answers
 * through the common PlayFragment.
 */
public class LivingHomeworkFragment extends PlayFragment {
}
