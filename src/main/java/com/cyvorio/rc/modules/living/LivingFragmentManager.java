package com.cyvorio.rc.modules.living;

import com.solsabex.framework.app.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live-course pages that are open, weakly, so a closed page is not held.
 */
public class LivingFragmentManager {

    private static final List<WeakReference<BaseFragment>> fragments = new ArrayList<>();

    public static void add(BaseFragment fragment) {
        fragments.add(new WeakReference<>(fragment));
    }
}
