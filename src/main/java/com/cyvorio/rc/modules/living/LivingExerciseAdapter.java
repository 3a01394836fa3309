/*
 * Builds one row per daily live exercise for an ItemViewAdapter and inflates a fresh view for each
 * call. The row title comes from DailyExercise.dayTitles at the row's position. The item's status
 * decides whether the row shows the lock icon, the finished icon or a result text. Rows 0 and 2
 * show a count out of 3, other rows show a correct rate, and the last row hides its bottom
 * divider.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.OnlineLivingExerciseLessonInfo.DailyExercise;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ItemViewAdapter;

import java.util.List;

/**
 *
 * 直播习题adapter
 *
 */
public class LivingExerciseAdapter extends ItemViewAdapter<DailyExercise> {

    public LivingExerciseAdapter(Context context, List<DailyExercise> list) {
        super(context, list);
    }

    @Override
    public View getItemView(int po, DailyExercise knowledge, ViewGroup parent) {
        // No view is reused; every call inflates a new row.
        View itemView = inflater.inflate(R.layout.item_living_day_exercise, null);
        View b_line=itemView.findViewById(R.id.v_line_b);
        TextView tp = (TextView) itemView.findViewById(R.id.rb_know_result);
        TextView tpName = (TextView) itemView.findViewById(R.id.tv_know_name);
        ImageView img_lock = (ImageView) itemView.findViewById(R.id.iv_know_lock);
        ImageView img_finish = (ImageView) itemView.findViewById(R.id.iv_know_answer);

        DailyExercise dailyExercise = getItemAt(po);
        // Titles are looked up by position, so the list must not have more items than dayTitles
        // has entries.
        tpName.setText(DailyExercise.dayTitles[po]);
        // Status 1 shows only the lock. Status 2 shows the result text on rows 0 and 2 and the
        // finished icon on other rows. Any other status shows the result text.
        if(dailyExercise.status == 1){
            img_finish.setVisibility(View.GONE);
            img_lock.setVisibility(View.VISIBLE);
            tp.setVisibility(View.GONE);
        }else if(dailyExercise.status == 2){
            if(po == 0 || po ==2){
                img_finish.setVisibility(View.GONE);
                img_lock.setVisibility(View.GONE);
                tp.setVisibility(View.VISIBLE);
            }else{
                img_finish.setVisibility(View.VISIBLE);
                img_lock.setVisibility(View.GONE);
                tp.setVisibility(View.GONE);
            }
        }else{
            img_finish.setVisibility(View.GONE);
            img_lock.setVisibility(View.GONE);
            tp.setVisibility(View.VISIBLE);
        }

        // Example: doneNum 2 on row 0 shows "2/3", and rightRate 80 on row 1 shows "正确率：80%".
        if(po == 0 || po ==2){
         tp.setText(dailyExercise.doneNum+"/"+3);
        }else{
            tp.setText("正确率："+dailyExercise.rightRate+"%");
        }

        // Only the last row hides its bottom line.
        if(po == getCount()-1){
            b_line.setVisibility(View.GONE);
        }else{
            b_line.setVisibility(View.VISIBLE);
        }

        return itemView;
    }
}
