/*
 * Play page that starts loading with loadDefaultData(2) as soon as its view is created. After
 * PlayPageFragment's own handling, it forwards each loaded result to onItemAdded and each failed
 * one to onItemRemoved.
 */
package com.cyvorio.rc.modules.play;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.play.answer.PlayPageFragment;

public class HomeworkPlayFragment extends PlayPageFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        return super.onProcess(action, updateType, objects);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse result, Object... objects) {
        super.onGet(action, updateType, result, objects);
        onItemAdded(result);
    }

    @Override
    public void onFail(int action, int updateType, DataResponse result, Object... objects) {
        super.onFail(action, updateType, result, objects);
        onItemRemoved(result);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
