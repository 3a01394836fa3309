/*
 * Click listener that picks a sound path by soundType and passes it to the audio service's
 * showToast. It then hands the click to BaseClickListener.onClick.
 */
package com.cyvorio.rc.widgets;

import android.view.View;

import com.solsabex.framework.ui.listener.BaseClickListener;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.service.CommonView;

/**
 * 带音效的点击事件
 */
public class DebouncedClickListener extends BaseClickListener {

    private int soundType ;
    private CommonView audioService;

    public DebouncedClickListener(int soundType) {
        super();
        this.soundType = soundType;
        audioService = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");
    }

    @Override
    public void onClick(View v) {
        // Type 2 selects the reading sound. Type 1 and any other value select the ability sound.
        switch (soundType) {
            case 1:
                audioService.showToast("music/ability/ability_click.wav",false);
                break;
            case 2:
                audioService.showToast("music/reading/reading_click.mp3",false);
                break;
            default:
                audioService.showToast("music/ability/ability_click.wav",false);
                break;
        }
        audioService.showToast("music/ability/ability_click.wav",false);
        // The parent's onClick runs only after the sound calls, so its handling follows them.
        super.onClick(v);
    }
}
