/*
 * RecyclerView adapter for award rows, each showing HTML-formatted text, an integral count and a
 * coin count. Each row also has top and bottom connector lines that are hidden at the ends of the
 * list. The list passed in is the one read on every call, and a null list gives zero items.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.StarRewardList;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class ClassroomAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The empty list is replaced in the constructor by the caller's list, which may be null.
     */
    private List<StarRewardList.StarRewardItem> awards = new ArrayList<>();

    public ClassroomAwardAdapter(Context context, List<StarRewardList.StarRewardItem> tips) {
        this.context = context;
        this.awards = tips;
    }

    @Override
    public int getItemCount() {
        // Null or empty gives 0, so RecyclerView never binds a row and bindAward never touches a
        // null list.
        if (awards != null && awards.size() > 0) {
            return awards.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout's root params are not resolved against the
        // RecyclerView.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popover_classroom_award, null);
        return new ClassroomAwardViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAward(holder, position);
    }

    private void bindAward(RecyclerView.ViewHolder holder, int position) {
        ClassroomAwardViewHolder awardHolder = (ClassroomAwardViewHolder) holder;
        // A position past the end of the list leaves the holder showing whatever it showed before.
        if (awards.size() > position) {
            // Lines join neighbouring rows. With one item both are hidden. With 3 items, position
            // 0 shows only the bottom line, position 2 only the top, and position 1 both.
            if (awards.size() == 1) {
                awardHolder.topLine.setVisibility(View.GONE);
                awardHolder.bottomLine.setVisibility(View.GONE);
            } else {
                if (position == 0) {
                    awardHolder.topLine.setVisibility(View.GONE);
                    awardHolder.bottomLine.setVisibility(View.VISIBLE);
                } else if (position == awards.size() - 1) {
                    awardHolder.topLine.setVisibility(View.VISIBLE);
                    awardHolder.bottomLine.setVisibility(View.GONE);
                } else {
                    awardHolder.topLine.setVisibility(View.VISIBLE);
                    awardHolder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            // Appending "" to each value makes it text; an int passed straight to setText would be
            // read as a string resource id.
            awardHolder.titleText.setText(Html.fromHtml(awards.get(position).txt));
            awardHolder.integralText.setText(awards.get(position).integral + "");
            awardHolder.coinText.setText(awards.get(position).coin + "");
        }
    }

    public static class ClassroomAwardViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView integralText;
        public TextView coinText;
        public View topLine;
        public View bottomLine;

        public ClassroomAwardViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            integralText = (TextView) view.findViewById(R.id.tv_integral);
            coinText = (TextView)view.findViewById(R.id.tv_coin);
            topLine = view.findViewById(R.id.line_top);
            bottomLine = view.findViewById(R.id.line_bottom);
        }
    }
}
