/*
 * Lists the sections a user must clear. Each row shows the section's name, its image, its
 * earned-over-needed stars, and either a go button or a passed mark. Data arrives in one piece
 * through setConditions. A single click listener shared by all go buttons finds the section from
 * the button's tag. The constructor computes a width from the screen, so the context passed in
 * must be an Activity.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.SectionListInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ScaleTextView;

import java.util.List;

public class ConditionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SectionListInfo.SectionInfo> conditions;
    private int itemWidth;
    private Context context;
    private View.OnClickListener clickListener;

    public ConditionListAdapter(Context context) {
        this.context = context;
        computeItemWidth();

    }

    private void computeItemWidth() {
        int screenWidth = DensityUtils.getScreenWidth((Activity) context);
        // 20 * 2.875 is 57.5 dp; it is converted to pixels and taken off both sides of the screen
        // width.
        itemWidth = screenWidth - DensityUtils.dip2px(20 * 2.875f) * 2;
    }

    public void setConditions(List<SectionListInfo.SectionInfo> conditions) {
        this.conditions = conditions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return conditions != null && conditions.size() > 0 ? conditions.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_graded_condition_item, null);
        ConditionViewHolder holder = new ConditionViewHolder(root);
        View content = root.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Only the height is fixed here, at 97.5 dp. The cast needs content_layout's parent to be
        // a LinearLayout.
        lp.height = DensityUtils.dip2px(97.5f);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SectionListInfo.SectionInfo info = conditions.get(position);
        ConditionViewHolder condtionHolder = (ConditionViewHolder) holder;
        condtionHolder.titleView.setText(info.name);
        condtionHolder.countView.setText(info.star + "/" + info.needStar);
        // Reaching or passing the target counts as passed: 5/5 or 6/5 hides the go button, while
        // 4/5 shows it. Both branches set both views, so a recycled holder never keeps the
        // previous row's state.
        if (info.star >= info.needStar) {
            condtionHolder.goButton.setVisibility(View.GONE);
            condtionHolder.passedIcon.setVisibility(View.VISIBLE);
        } else {
            condtionHolder.goButton.setVisibility(View.VISIBLE);
            condtionHolder.passedIcon.setVisibility(View.GONE);
        }
        // The listener gets the SectionInfo back from this tag to know which section's go button
        // was pressed.
        condtionHolder.goButton.setTag(info);
        condtionHolder.goButton.setOnClickListener(clickListener);
        SectionListInfo.SectionInfo temp = conditions.get(position);
        ImageLoader.getInstance().loadImage(temp.imgUrl, condtionHolder.sectionImage, 0);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ConditionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ScaleTextView goButton;
        public ImageView sectionImage;
        public ImageView passedIcon;

        public ConditionViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(com.cyvorio.dotread.R.id.section_name);
            countView = (TextView) v.findViewById(R.id.section_star_count);
            goButton = (ScaleTextView) v.findViewById(R.id.go_to_star_book);
            sectionImage = (ImageView) v.findViewById(R.id.section_img);
            passedIcon = (ImageView) v.findViewById(R.id.passed);
        }


    }
}
