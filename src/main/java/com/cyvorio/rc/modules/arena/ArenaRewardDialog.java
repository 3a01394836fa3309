/*
 * A MessageDialog whose content view is inflated from the arena reward layout, with all other
 * behaviour inherited.
 */
package com.cyvorio.rc.modules.arena;

import android.view.View;

import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 竞技场-奖励对话框
 */

public class ArenaRewardDialog extends MessageDialog {

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_arena_reward, null);
    }
}
