/*
 * Shows a holiday hint dialog that closes through finish() when its goon button is tapped.
 * Back-key handling depends on backEnabled: it stays false until setBackEnabled(true) is called,
 * and while it is false the back key is consumed before BaseDialog sees it.
 */
package com.cyvorio.rc.modules.play.hint;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class HolidayHintDialog extends BaseDialog {

    private View goonButton;
    /**
     * Defaults to false, so back is blocked unless a caller enables it, either before or while the
     * dialog shows.
     */
    private boolean backEnabled;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_play_hw_holiday_hint, null);
    }

    public void setBackEnabled(boolean enabled)
    {
        backEnabled = enabled;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle saveInstanceState) {
        super.onViewCreatedImpl(view, saveInstanceState);
        goonButton = view.findViewById(R.id.rl_play_hw_holiday_hint_goon);
        goonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed unless it has been enabled
        if(keyCode == KeyEvent.KEYCODE_BACK && !backEnabled){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
