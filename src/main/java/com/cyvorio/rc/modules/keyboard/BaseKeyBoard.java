/*
 * Vertical keyboard view that builds keys as rows of weighted cells and reports each press.
 * Subclasses call addRow to append a horizontal row, then add keys made by createKey,
 * createKeyWithBg or buildKey to it. Each key is a RelativeLayout with centred text or an image,
 * 1dp divider lines and a height tied to screen height. A click runs onKeyPressed with the key's
 * string, which plays a click sound if the audio service was obtained and then forwards the string
 * to the KeyboardCallback set through setListener.
 */
package com.cyvorio.rc.modules.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.services.audio.SoundService;

public class BaseKeyBoard extends LinearLayout {

    private KeyboardCallback listener;
    private SoundService soundService;

    public BaseKeyBoard(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        soundService = (SoundService) BaseApp.getAppContext().getSystemService("service_audioservice");
    }

    public BaseKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

    }

    public void onKeyPressed(String key) {
        // 从布局创建时没有音效服务
        if (soundService != null) {
            soundService.playSound("music/button_click.mp3", false);
        }
        if (listener != null) {
            listener.onKeyClick(key);
        }
    }

    public void setListener(KeyboardCallback mlistener) {
        this.listener = mlistener;
    }

    void prepareRow() {
    }

    /**
     * Text key with the default background and a divider colour read from a resource.
     */
    View createKey(String key, int id, boolean lastitem) {
        return buildKey(key, -1, -1, id, lastitem, getResources().getColor(2131165227));
    }

    View createKeyWithBg(String key, int id, boolean lastitem, int color) {
        return buildKey(key, -1, -1, id, lastitem, color);
    }

    /**
     * An img below zero gives a TextView showing the string; otherwise an ImageView of that
     * resource is shown, yet the string is still what a click reports.
     */
    View buildKey(final String object, int img, int bg, int id, boolean lastitem, int color) {
        RelativeLayout layout = new RelativeLayout(getContext());
        View content = null;
        if (img < 0) {
            TextView txtview = new TextView(getContext());
            txtview.setText(object);
            txtview.setTextColor(0xff505050);
            txtview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            txtview.getPaint().setFakeBoldText(true);
            txtview.setGravity(Gravity.CENTER);
            content = txtview;
        } else {
            ImageView imgview = new ImageView(getContext());
            imgview.setImageResource(img);
            content = imgview;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(content, lp);

        // When lastitem is true, a 1dp vertical divider is drawn at the key's right edge.
        if (lastitem) {
            View line = new View(getContext());
            line.setBackgroundColor(color);
            lp = new RelativeLayout.LayoutParams(DensityUtils.dip2px(1f), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(line, lp);
        }

        View line = new View(getContext());
        line.setBackgroundColor(color);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(1f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(line, lp);

        int h = getKeyHeight();
        LinearLayout.LayoutParams lp2 = new LayoutParams(0, h);
        // The id argument becomes the layout weight over a zero base width, so key widths are
        // proportional: a weight-2 key beside three weight-1 keys gets 2/5 of the row.
        lp2.weight = id;
        layout.setLayoutParams(lp2);

        // A bg of -1 selects a default background resource; any other value is used as the
        // resource id itself.
        if (bg == -1) {
            layout.setBackgroundResource(2130837832);
        } else {
            layout.setBackgroundResource(bg);
        }

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onKeyPressed(object);
            }
        });

        return layout;
    }

    /**
     * This view is vertical, so each call appends a full-width row below the earlier ones; callers
     * add keys to the returned row.
     */
    LinearLayout addRow() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(layout, lp);
        return layout;
    }

    public int getKeyHeight() {
        // 屏幕高1280时行高120
        int height = getResources().getDisplayMetrics().heightPixels * 120 / 1280;
        return height;
    }
}
