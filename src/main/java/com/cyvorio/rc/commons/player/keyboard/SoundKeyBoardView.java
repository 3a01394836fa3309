/*
 * Builds a keyboard view from a list of key strings, laid out in rows of equal-width keys with a
 * delete key closing the last row, and requests a click sound after each key is sent. The values
 * are copied in the constructor and the layout is built once from that copy. Key dispatch is left
 * to the KeyBoardView base through sendKey, which this class extends only with the sound request.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.service.CommonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按键带点击音效的键盘
 */
public class SoundKeyBoardView extends KeyBoardView {
    private final int columnCount = 5;
    private final int compactThreshold = columnCount + 1;
    private LinearLayout contentLayout;
    /**
     * Own copy of the caller's list; a null list leaves it empty.
     */
    private List<String> values = new ArrayList<>();
    private Context context;
    private CommonView audioService;

    public SoundKeyBoardView(Context context, List<String> values) {
        super(context);
        this.context = context;
        this.values.clear();
        if (values != null) {
            this.values.addAll(values);
        }
        // Fetched before buildLayout and used on every key press in sendKey.
        audioService = (CommonView) BaseApp.getAppContext().getSystemService("srv_bg_audio");
        buildLayout();
    }


    private void buildLayout() {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int column = columnCount;
        // Up to 6 values share one row of 6 columns; more use 5 columns, e.g. 7 values give 2 rows
        // holding 5 and 2.
        if (values.size() > 6) {
            column = 5;
        } else {
            column = 6;
        }
        // Empty values give 0 rows, so only the divider is added and no delete key appears.
        int rows = (int) Math.ceil((values.size() * 1.0f) / column);
        View divide = new View(context);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(1.0f));
        divide.setBackgroundColor(0x38000000);
        divide.setLayoutParams(viewParams);
        contentLayout.addView(divide);
        for (int row = 0; row < rows; row++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(DensityUtils.dip2px(2.5f), DensityUtils.dip2px(5), DensityUtils.dip2px(2.5f), DensityUtils.dip2px(5));
            // Positions past the end of values are skipped, so the last row can hold fewer keys;
            // each cell has weight 1, so a short row's keys grow wider, e.g. 2 values plus delete
            // take a third each.
            for (int i = 0; i < column; i++) {
                if (values.size() > row * column + i) {
                    String value = values.get(row * column + i);
                    View itemView = createTextKeyView(value);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemParams.weight = 1;
                    itemParams.setMargins(DensityUtils.dip2px(2.5f), 0, DensityUtils.dip2px(2.5f), 0);
                    itemView.setLayoutParams(itemParams);
                    layout.addView(itemView);
                }
            }
            // With 6 values in one row, that row holds 7 cells: 6 keys plus delete.
            if (row == (rows - 1)) {//最后一行多加一个删除按钮
                View itemView = createDeleteView();
                LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpParams.weight = 1;
                lpParams.setMargins(DensityUtils.dip2px(2.5f), 0, DensityUtils.dip2px(2.5f), 0);
                itemView.setLayoutParams(lpParams);
                layout.addView(itemView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(layout, layoutParams);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void sendKey(String value) {
        super.sendKey(value);
        audioService.showToast("music/button_click_new.mp3", false);
    }

}
