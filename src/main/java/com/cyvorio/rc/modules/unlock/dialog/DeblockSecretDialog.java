package com.cyvorio.rc.modules.unlock.dialog;

import android.view.View;

/**
 * Unlocks a secret gmc level with a secret key card: the hint names the grade, and the confirm
 * button opens the study card payment page of the level tag, as BuyParserTipsDialog does.
 */
public class DeblockSecretDialog extends BuyParserTipsDialog {

    private int unlockLevel;

    public void setUnlockHint(int level) {
        this.unlockLevel = level;
    }

    @Override
    public View onCreateView() {
        View view = super.onCreateView();
        // The texts are read when the view is bound, after this.
        setTitle("秘密关卡");
        setDesc("使用秘钥卡即可解锁第" + unlockLevel + "阶的秘密关卡");
        return view;
    }
}
