package com.cyvorio.rc.modules.playnative.living;

import com.cyvorio.rc.modules.playnative.base.loading.LoadDataFragment;

/**
 * Loader of the live-class scenes (70 to 72) of MainPlayFragment, which nothing in the app opens;
 * it adds no request of its own.
 */
public class PlayLoadingFragment extends LoadDataFragment {
}
