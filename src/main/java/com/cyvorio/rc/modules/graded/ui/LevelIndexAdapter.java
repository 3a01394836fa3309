/*
 * Renders a column of level names, styling each against two public fields the caller sets
 * directly. The current level is emphasized, levels below the unlocked level are muted, and levels
 * above it are faded. Styling happens only in getView, so callers should refresh the list after
 * changing either field.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.ClassLevelInfo;
import com.cyvorio.rc.student.pk.R;

public class LevelIndexAdapter extends BaseListAdapter<ClassLevelInfo.LevelItem> {
    public int currentLevel;
    public int unlockedLevel;

    public LevelIndexAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LevelViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.item_graded_course_index, null);
            holder = new LevelViewHolder();
            holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);
            convertView.setTag(holder);
        } else {
            holder = (LevelViewHolder) convertView.getTag();
        }
        ClassLevelInfo.LevelItem k = getItem(position);
        // The current level is checked first, so it takes the large accent style even when it is
        // below the unlocked level.
        if (currentLevel == k.level) {
            holder.levelView.setTextColor(Color.parseColor("#3b8eff"));
            holder.levelView.setTextSize(23);
        } else if (k.level < unlockedLevel) {
            holder.levelView.setTextColor(Color.parseColor("#738ba3"));
            holder.levelView.setTextSize(12);
        } else if (k.level > unlockedLevel) {
            holder.levelView.setTextColor(Color.parseColor("#cfdbe6"));
            holder.levelView.setTextSize(12);
        }
        holder.levelView.setText(k.levelName);
        // A new layout is requested because the text size may have changed between 12 and 23.
        holder.levelView.requestLayout();
        return convertView;
    }

    private class LevelViewHolder {
        TextView levelView;
    }

}
