/*
 * Shows a list of reward items with an optional header view before them and an optional footer
 * view after them. getItemCount adds one slot for each extra view that is set. getItemViewType
 * gives slot 0 code 100 when a header exists and the last slot code 101 when a footer exists. Any
 * other slot maps to its item, shifted back one when a header exists, and gets code 0 when the
 * item's type is 3, otherwise code 1. onCreateViewHolder and onBindViewHolder branch on the same
 * codes, so the offset arithmetic in these methods must change together.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.RewardInfo;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 获取金币指页面的recycler view的adapter
 *
 */
public class GoldJarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts as an empty list so the count and type methods work before setItems is first called.
     */
    private List<RewardInfo.RewardItem> items = new ArrayList<>();
    //添加头部
    private View headView;
    //添加尾部
    private View footView;


    public GoldJarAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置items
     * @param items
     */
    public void setItems(List<RewardInfo.RewardItem> items) {
        // The caller's list is kept by reference, not copied, and must not be null because
        // getItemCount calls size() on it.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setHeadView(View headView) {
        this.headView = headView;
        // A header always occupies slot 0, so the insertion is reported there.
        notifyItemInserted(0);
    }

    public void setFootView(View footView) {
        this.footView = footView;
        // getItemCount already includes the new footer, so its slot is the count minus one; for
        // example, 4 items and a header give a count of 6, and slot 5 is reported.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 3 items the count is 5: slot 0 gives 100, slot 4 gives 101,
        // and slot 2 reads items[1].
        int type = 0;
        // Position 0 is special only when a head view is set, and the last position only when a
        // foot view is set.
        if (headView != null || footView != null) {
            if (headView != null && position == 0) {
                type = 100;
            } else {
                if (footView != null && position == getItemCount() - 1) {
                    type = 101;
                } else {
                    // The header shifts every item down by one, so slot 1 reads items[0].
                    if (3 == items.get(headView != null ? position - 1 : position).type) {
                        type = 0;  //标题
                    } else {
                        type = 1;
                    }
                }
            }
        } else {
            if (3 == items.get(position).type) {
                type = 0;  //标题
            } else {
                type = 1;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Header and footer are wrapped as they are in a FooterViewHolder; only item rows are
        // inflated from layouts.
        if (headView != null && viewType == 100) {
            viewHolder = new FooterViewHolder(headView);
        } else {
            if (footView != null && viewType == 101) {
                viewHolder = new FooterViewHolder(footView);
            } else {
                View itemView;
                if (viewType == 0) {  //标题
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_gold_jar_title, null);
                    viewHolder = new TitleViewHolder(itemView);
                } else {  //描述
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_gold_jar_desc, null);
                    viewHolder = new DescViewHolder(itemView);
                }
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header and footer slots bind nothing here; their content is filled in by the code
        // that built those views.
        if (getItemViewType(position) != 100 && getItemViewType(position) != 101) {
            // Offset by one only when a head is present, matching getItemViewType.
            RewardInfo.RewardItem rewardItem = items.get(headView != null ? position - 1 : position);
            switch (getItemViewType(position)) {
                case 0:
                    bindTitle(holder, rewardItem, position);
                    break;
                case 1:
                    bindDesc(holder, rewardItem, position);
                    break;
            }
        }
    }

    /**
     * One extra slot for each view that is set; for example, 2 items with only a footer give 3.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (headView == null && footView == null) {
            itemCount = items.size();
        } else {
            if (headView == null && footView != null) {
                itemCount = items.size() + 1;
            } else {
                if (headView != null && footView == null) {
                    itemCount = items.size() + 1;
                } else {
                    itemCount = items.size() + 2;
                }
            }
        }

        return itemCount;
    }

    /**
     * Holder for code-0 rows, which are items whose type is 3.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public static class DescViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView numberView;

        public DescViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }

    /**
     * Holds either the header or the footer view as given, for both code 100 and code 101.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View footView) {
            super(footView);
            if (footView == GoldJarAdapter.this.headView) {
            } else if (footView == GoldJarAdapter.this.footView) {
            }
        }
    }

    /**
     * The title text is the item name. The icon is chosen by matching that name against two fixed
     * strings, and any other name leaves the icon unchanged.
     */
    public void bindTitle(RecyclerView.ViewHolder holder, RewardInfo.RewardItem rewardItem, int position) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        titleViewHolder.titleView.setText(rewardItem.name);
        if ("课堂奖励".equals(rewardItem.name)) {
            titleViewHolder.iconView.setImageResource(R.drawable.popover_dialog_video_his_icon);
        } else {
            if ("作业奖励".equals(rewardItem.name)) {
                titleViewHolder.iconView.setImageResource(R.drawable.popover_dialog_home_work_icon);
            }
        }
    }

    /**
     * The coin count gets a leading plus sign; a coin value of 5 shows "+5".
     */
    public void bindDesc(RecyclerView.ViewHolder holder, RewardInfo.RewardItem rewardItem, int position) {
        DescViewHolder descViewHolder = (DescViewHolder) holder;
        descViewHolder.nameView.setText(rewardItem.name);
        descViewHolder.numberView.setText("+" + rewardItem.coin);
    }
}
