/*
 * Binds the list of mission slots. getView reuses a row through MissionViewHolder and hides its
 * number, stars, status icon and go label. It then hides the cell when its item is null; otherwise
 * it maps the item to a type code with getMissionType and lets applyStatus pick the artwork and
 * the views to show again. applyStatus reads the difficulty and level fields each time a row is
 * bound, so the setters refresh the list after changing them. getCount reports 20 slots when there
 * is no data.
 */
package com.cyvorio.rc.modules.h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.BoxInfo;
import com.cyvorio.rc.student.pk.R;

public class MissionAdapter extends BaseListAdapter<BoxInfo.BoxSection> {
    private int difficulty = 0;//题目难度
    private int level = 1; //难度级别

    public MissionAdapter(Context context, int difficulty, int level) {
        super(context);
        this.difficulty = difficulty;
        this.level = level;
    }

    /**
     * applyStatus reads difficulty each time a row is bound, so notifyDataSetChanged is needed to
     * redraw rows already on screen; without it, visible rows keep the old artwork until they are
     * recycled.
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        notifyDataSetChanged();
    }

    /**
     * Same as setDifficulty. Level only matters in applyStatus when difficulty is 0, but any
     * change still redraws every row.
     */
    public void setLevel(int level){
        this.level=level;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        MissionViewHolder holder = null;
        // A new row is inflated only when there is no view to reuse; the holder is stored as the
        // tag so a recycled row skips the findViewById lookups.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_gmc_mission_item, null);
            holder = new MissionViewHolder();
            view.setTag(holder);
            holder.bgView = (ImageView) view.findViewById(R.id.iv_gmc_mission_item_bg);
            holder.bottomView = (ImageView) view.findViewById(R.id.iv_gmc_mission_item_bottom_bg);
            holder.indexView = (TextView) view.findViewById(R.id.tv_gmc_mission_item_index);
            holder.star1View = (ImageView) view.findViewById(R.id.iv_gmc_mission_item_star1);
            holder.star2View = (ImageView) view.findViewById(R.id.iv_gmc_mission_item_star2);
            holder.star3View = (ImageView) view.findViewById(R.id.iv_gmc_mission_item_star3);
            holder.goView = (TextView) view.findViewById(R.id.tv_gmc_mission_item_go);
            holder.statusView = (ImageView) view.findViewById(R.id.iv_gmc_mission_item_status);
        } else {
            holder = (MissionViewHolder) view.getTag();
        }
        // Every optional view is hidden first because a recycled row may still show the views of
        // its previous type; applyStatus turns back on only the ones its type needs. Backgrounds
        // and the status image are not reset here, so each type sets its own.
        holder.indexView.setVisibility(View.GONE);
        holder.star1View.setVisibility(View.GONE);
        holder.star2View.setVisibility(View.GONE);
        holder.star3View.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.goView.setVisibility(View.GONE);

        // When getItem yields null, for example in one of the 20 slots getCount reports for an
        // empty list, the cell keeps its space but draws nothing.
        BoxInfo.BoxSection item = getItem(index);
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            // Numbers are 1-based, so index 0 shows 1. The text is set for every item but is
            // visible only for types 1, 2 and 3.
            holder.indexView.setText(String.valueOf(index + 1));
            ImageView[] stars = new ImageView[]{holder.star1View, holder.star2View, holder.star3View};
            // A star is selected while its position is below item.stars. For example, 2 selects
            // the first two stars, 0 or less selects none, and 3 or more selects all three. The
            // stars are shown only for types 1 and 3.
            for (int i = 0; i < stars.length; i++) {
                stars[i].setSelected(i < item.stars);
            }
            applyStatus(getMissionType(item), holder);
        }
        return view;
    }

    /**
     * Turns a section into a type code for applyStatus. Box sections are checked first: status 0
     * gives 7, 1 gives 8 and 2 gives 6; a box with any other status falls through to the lock
     * checks. For example, isBox with status 3 and isLock 0 ends up as 2. For isLock 0, status 2
     * gives 1, status 1 and 3 give 2, status 0 gives 3, and anything else gives 4, the same as
     * isLock 1. isLock 2 gives 5, and any other isLock gives 0, which applyStatus matches to no
     * branch.
     */
    public int getMissionType(BoxInfo.BoxSection boxSection) {
        if (boxSection.isBox) {
            if (boxSection.status == 0) {
                return 7;
            } else if (boxSection.status == 1) {
                //领取完毕
                return 8;
            } else if (boxSection.status == 2) {
                return 6;
            }
        }

        if (boxSection.isLock == 0) {
            //本关解锁了
            if (boxSection.status == 0) {
                //本关尚未完成
                return 3;
            } else if (boxSection.status == 1) {
                //本关正在进行中
                return 2;
            } else if (boxSection.status == 2) {
                //本关已经完成了
                return 1;
            } else if (boxSection.status == 3) {
                //本关未完成
                return 2;
            } else {
                return 4;
            }
        } else if (boxSection.isLock == 1) {
            //即将解锁
            return 4;
        } else if (boxSection.isLock == 2) {
            //本关没解锁
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * Each branch sets the artwork and then shows only the views its type uses. Types 1 and 3 show
     * the number and stars, type 2 shows the number and the go label, and types 4 to 8 show only
     * the status icon. The artwork for types 1, 3, 5 and 6 also depends on difficulty and, when
     * difficulty is 0, on level.
     */
    private void applyStatus(int status, MissionViewHolder holder) {
        if (status == 1) {
            //本关已经完成了
            final int[] colors = new int[]{0xff0565aa, 0xffe75263, 0xff00a0e9};
            final int[] res = new int[]{R.drawable.bg_gmc_mission_item_normal_easy_1_2, R.drawable.bg_gmc_mission_item_normal_easy_2_4, R.drawable.bg_gmc_mission_item_normal_easy_3_6};
            int colorId = 0xffff7f02;
            int icon = R.drawable.bg_gmc_mission_item_normal;
            // Difficulty 0 takes entry level-1 from both arrays, so level 2 gives colors[1] and
            // res[1]; a level outside 1 to 3 keeps the defaults. Difficulty 2 replaces both
            // values, and any other difficulty keeps the defaults set just above.
            switch (difficulty) {
                case 0:
                    switch (level) {
                        case 1:
                            colorId = colors[0];
                            icon = res[0];
                            break;
                        case 2:
                            colorId = colors[1];
                            icon = res[1];
                            break;
                        case 3:
                            colorId = colors[2];
                            icon = res[2];
                            break;
                    }
                    break;
                case 2:
                    icon = R.drawable.bg_gmc_mission_item_normal_crazy;
                    colorId = 0xff861963;
                    break;
            }
            holder.bgView.setBackgroundResource(icon);
            holder.indexView.setTextColor(colorId);
            holder.bottomView.setBackgroundResource(R.drawable.bg_gmc_mission_item_normal_bottom);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.star1View.setVisibility(View.VISIBLE);
            holder.star2View.setVisibility(View.VISIBLE);
            holder.star3View.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            //本关正在进行中
            holder.bgView.setBackgroundResource(R.drawable.bg_gmc_mission_item_current);
            holder.bottomView.setBackgroundResource(R.drawable.bg_gmc_mission_item_current_bottom);
            holder.indexView.setTextColor(0xffffffff);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.goView.setVisibility(View.VISIBLE);
        } else if (status == 3) {
            //本关尚未完成
            final int[] res = new int[]{R.drawable.bg_gmc_mission_item_normal_easy_1_2, R.drawable.bg_gmc_mission_item_normal_easy_2_4, R.drawable.bg_gmc_mission_item_normal_easy_3_6};
            // Unlike type 1, the number color is the same at every difficulty and only the
            // background changes. The level table applies for difficulty 0, and the unfinish
            // artwork stays for difficulty 1 or for a level outside 1 to 3.
            int colorId = 0xffaaaaaa;
            int icon = R.drawable.bg_gmc_mission_item_unfinish;
            switch (difficulty) {
                case 0:
                        switch (level) {
                            case 1:
                                icon = res[0];
                                break;
                            case 2:
                                icon = res[1];
                                break;
                            case 3:
                                icon = res[2];
                                break;
                    }
                    break;
                case 1:
                    icon = R.drawable.bg_gmc_mission_item_unfinish;
                    break;
                case 2:
                    icon = R.drawable.bg_gmc_mission_item_normal_crazy;
                    break;
            }
            holder.bgView.setBackgroundResource(icon);
            holder.bottomView.setBackgroundResource(R.drawable.bg_gmc_mission_item_unfinish_bottom);
            holder.indexView.setTextColor(colorId);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.star1View.setVisibility(View.VISIBLE);
            holder.star2View.setVisibility(View.VISIBLE);
            holder.star3View.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            //即将解锁
            holder.bgView.setBackgroundResource(R.drawable.bg_gmc_mission_item_deblock_done);
            // Types 4, 7 and 8 share this background and differ only in their bottom image and
            // status icon, and none of these depends on difficulty or level.
            holder.bottomView.setBackgroundResource(R.drawable.bg_gmc_mission_item_deblock_bottom);
            holder.statusView.setImageResource(R.drawable.icon_gmc_mission_item_lock_deblock);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (status == 5) {
            //本关没解锁
            int icon = R.drawable.bg_gmc_mission_item_block_bg_junior;
            // Junior artwork is the fallback for any difficulty outside 0 to 2 and for difficulty
            // 0 with a level outside 1 to 3. The background, bottom image and lock icon are chosen
            // together so they always come from one set.
            int bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_junior;
            int lock_icon = R.drawable.icon_gmc_mission_item_lock_junior;
            switch (difficulty) {
                case 0:
                    switch (level) {
                        case 1:
                            icon = R.drawable.bg_gmc_mission_item_block_bg_fresh_1_2;
                            bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_fresh_1_2;
                            lock_icon = R.drawable.icon_gmc_mission_item_lock_fresh_1_2;
                            break;
                        case 2:
                            icon = R.drawable.bg_gmc_mission_item_block_bg_fresh_2_4;
                            bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_fresh_2_4;
                            lock_icon = R.drawable.icon_gmc_mission_item_lock_fresh_2_4;
                            break;
                        case 3:
                            icon = R.drawable.bg_gmc_mission_item_block_bg_fresh_3_6;
                            bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_fresh_3_6;
                            lock_icon = R.drawable.icon_gmc_mission_item_lock_fresh_3_6;
                            break;
                    }
                    break;
                case 1:
                    icon = R.drawable.bg_gmc_mission_item_block_bg_junior;
                    bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_junior;
                    lock_icon = R.drawable.icon_gmc_mission_item_lock_junior;
                    break;
                case 2:
                    icon = R.drawable.bg_gmc_mission_item_block_bg_senior;
                    bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_senior;
                    lock_icon = R.drawable.icon_gmc_mission_item_lock_senior;
                    break;
            }
            holder.bgView.setBackgroundResource(icon);
            holder.bottomView.setBackgroundResource(bottom_icon);
            holder.statusView.setImageResource(lock_icon);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (status == 6) {
            // Type 6 uses the same background and bottom table as type 5, but shows a fixed bag
            // icon instead of a level-dependent lock icon.
            int icon = R.drawable.bg_gmc_mission_item_block_bg_junior;
            int bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_junior;
            switch (difficulty) {
                case 0:
                    switch (level) {
                        case 1:
                            icon = R.drawable.bg_gmc_mission_item_block_bg_fresh_1_2;
                            bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_fresh_1_2;
                            break;
                        case 2:
                            icon = R.drawable.bg_gmc_mission_item_block_bg_fresh_2_4;
                            bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_fresh_2_4;
                            break;
                        case 3:
                            icon = R.drawable.bg_gmc_mission_item_block_bg_fresh_3_6;
                            bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_fresh_3_6;
                            break;
                    }
                    break;
                case 1:
                    icon = R.drawable.bg_gmc_mission_item_block_bg_junior;
                    bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_junior;
                    break;
                case 2:
                    icon = R.drawable.bg_gmc_mission_item_block_bg_senior;
                    bottom_icon = R.drawable.bg_gmc_mission_item_block_bottom_senior;
                    break;
            }
            holder.bgView.setBackgroundResource(icon);
            holder.bottomView.setBackgroundResource(bottom_icon);
            holder.statusView.setImageResource(R.drawable.icon_gmc_mission_item_bag_disable);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (status == 7) {
            holder.bgView.setBackgroundResource(R.drawable.bg_gmc_mission_item_deblock_done);
            holder.bottomView.setBackgroundResource(R.drawable.bg_gmc_mission_item_deblock_bottom);
            holder.statusView.setImageResource(R.drawable.icon_gmc_mission_item_bag_enable);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (status == 8) {
            //领取完毕
            holder.bgView.setBackgroundResource(R.drawable.bg_gmc_mission_item_deblock_done);
            // Type 8 differs from type 7 in its bottom image, which it shares with type 1.
            holder.bottomView.setBackgroundResource(R.drawable.bg_gmc_mission_item_normal_bottom);
            holder.statusView.setImageResource(R.drawable.icon_gmc_mission_item_bag_finish);
            holder.statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        // An empty adapter still reports 20 rows, so getView runs for indexes that have no data;
        // with data, the real count is used unchanged.
        int count = super.getCount();
        return count == 0 ? 20 : count;
    }

    /**
     * Caches a row's child views; one instance is kept in each inflated row's tag.
     */
    class MissionViewHolder {
        ImageView bgView;
        ImageView bottomView;
        ImageView statusView;
        TextView indexView;
        ImageView star1View;
        ImageView star2View;
        ImageView star3View;
        TextView goView;
    }
}
