/*
 * Plays a click sound, then hands the click to handleItemClick, which subclasses implement. The
 * audio service is looked up once in the constructor and reused for every click.
 */
package com.cyvorio.rc.widgets;

import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.service.CommonView;

/**
 * 带音效的adapter view item点击监听器，只需要覆写方法
 */
public abstract class AbstractItemClickListener implements AdapterView.OnItemClickListener {

    private CommonView audioService;

    public AbstractItemClickListener(){

        audioService = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sound path goes to the service before the subclass handler runs, so the sound is
        // requested even if the handler throws.
        audioService.showToast("music/ability/ability_click.wav",false);
        handleItemClick(parent, view, position, id);
    }

    public abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);

}
