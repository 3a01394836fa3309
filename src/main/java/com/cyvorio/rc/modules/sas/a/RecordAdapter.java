/*
 * Lists practice records. Each row shows a relative time built from the record's timestamp, the
 * stage name prefixed with "完成", a coloured dot picked by keywords in that name, the section name
 * and the power value. getView binds through a cached holder. formatDate turns the stored time
 * string into relative text, and getIconRes chooses the dot drawable.
 */
package com.cyvorio.rc.modules.sas.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.PracticeResult;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RecordAdapter extends BaseListAdapter<PracticeResult.PowerItem> {

    private Context context;
    /**
     * One parser is shared by every row of this adapter; it reads the pattern shown in the default
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public RecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null){
            holder = new RecordHolder();
            convertView = View.inflate(context, R.layout.layout_sas_record_item, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.sas_record_item_date);
            holder.typeView = (TextView) convertView.findViewById(R.id.sas_record_item_type);
            holder.iconView = (ImageView) convertView.findViewById(R.id.sas_record_item_type_icon);
            holder.scoreView = (TextView) convertView.findViewById(R.id.sas_record_item_score);
            holder.descView = (TextView) convertView.findViewById(R.id.sas_record_item_description);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        PracticeResult.PowerItem item = getItem(position);
        holder.dateView.setText(formatDate(item.addTime));
        // throughName is also passed to getIconRes, which calls contains on it, so it must not be
        // null.
        holder.typeView.setText("完成"+item.throughName);
        holder.iconView.setImageResource(getIconRes(item.throughName));
        holder.descView.setText(item.sectionName);
        holder.scoreView.setText(item.powerValue);
        return convertView;
    }

    private class RecordHolder{
        public TextView dateView;
        public TextView typeView;
        public ImageView iconView;
        public TextView scoreView;
        public TextView descView;
    }

    /**
     * Returns relative text when parsing succeeds, otherwise the input as given.
     */
    private String formatDate(String strTime) {
        String tmpStrTime = "";
        // Null or empty input gives an empty string.
        if (strTime == null || "".equals(strTime)) {
            return tmpStrTime;
        }
        // unparsable times are shown as they came
        tmpStrTime = strTime;
        // Both instants are turned from milliseconds into seconds by integer division before
        // formatting. For example, 1,700,000,000,500 ms becomes 1,700,000,000 s.
        long systemTime = System.currentTimeMillis();
        try {
            long startLong = dateFormat.parse(strTime).getTime();
            tmpStrTime = TimeFormatUtils.formatRelativeTime(startLong / 1000, systemTime / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tmpStrTime;
    }

    /**
     * Every keyword is tested in turn with no early return, so the last match wins. For example, a
     * name containing both 复习 and 提速 gets icon_dot_8_41a394. A name matching nothing keeps
     * icon_dot_8_ffffff.
     */
    private int getIconRes(String throughName){
        int iconRes = R.drawable.icon_dot_8_ffffff;
        if (throughName.contains("新手"))
            iconRes = R.drawable.icon_dot_8_ffffff;
        if (throughName.contains("强化"))
            iconRes = R.drawable.icon_dot_8_fea567;
        if (throughName.contains("复习"))
            iconRes = R.drawable.icon_dot_8_fea567;
        if (throughName.contains("预习"))
            iconRes = R.drawable.icon_dot_8_f4ba4e;
        if (throughName.contains("提速"))
            iconRes = R.drawable.icon_dot_8_41a394;
        if (throughName.contains("小综合"))
            iconRes = R.drawable.icon_dot_8_4d8bd9;
        if (throughName.contains("大综合"))
            iconRes = R.drawable.icon_dot_8_9660d5;
        return iconRes;
    }
}
