/*
 * Plays a click sound, then hands DynamicListView item clicks to handleItemClick, which subclasses
 * implement. The audio service is looked up once in the constructor.
 */
package com.cyvorio.rc.widgets;

import android.view.View;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.service.CommonView;

/**
 * 带音效的dynamiclistview adapter view item 点击监听器
 */
public abstract class DynamicItemClickListener implements DynamicListView.ItemClickListener {

    private CommonView audioService;

    public DynamicItemClickListener(){
        audioService = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");
    }

    @Override
    public void onItemClick(View child, View view, int pos, long l) {
        // The sound is requested before the subclass handler, so it plays whatever the handler
        // does.
        audioService.showToast("music/ability/ability_click.wav",false);
        handleItemClick(child, view, pos, l);
    }

    public abstract void handleItemClick(View child, View view, int pos, long l) ;
}
