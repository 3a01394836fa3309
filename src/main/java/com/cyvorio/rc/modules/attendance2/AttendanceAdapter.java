/*
 * Shows a grid of daily check-in tiles followed by one wider bonus tile, all built from a single
 * CheckinInfo. The constructor computes tile sizes from the screen width. The view type sends the
 * last position to the bonus layout and every other position to the normal layout. Binding picks
 * each tile's background, coin visuals and animation from the day's active value and data.checked.
 * The coin and bag animators are kept in shared fields, so starting a new animation replaces the
 * old one, and setData and stopAnimations cancel them. Touching the bonus tile opens a popup
 * listing the last day's rewards.
 */
package com.cyvorio.rc.modules.attendance2;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.CheckinInfo;
import com.cyvorio.rc.modules.attendance.AttendanceRewardUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

public class AttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;

    private Context context;

    private CheckinInfo data;

    /**
     * Gates the bag animation in bindBonusViewHolder; a change only takes effect on the next bind.
     */
    private boolean animating = false;

    /**
     * Groups the four coin animators so they run in parallel; stopCoinAnimation cancels this set,
     * while cancelCoinAnimators cancels the individual animators.
     */
    private AnimatorSet coinAnimatorSet;

    private ObjectAnimator coinRotator;

    private ObjectAnimator scaleXAnimator;

    private ObjectAnimator scaleYAnimator;

    private ValueAnimator moveAnimator;

    /**
     * Created on the first touch of the bag tile and reused afterwards, so its reward rows are
     * filled only once.
     */
    private PopupWindow popupWindow;

    private boolean svip;

    /**
     * Padding and gaps are in dp and converted with dip2px when the sizes are computed.
     */
    private final int horizontalPadding = 80;

    private final int firstGap = 50;

    private final int secondGap = 50;

    private final int columnCount = 3;

    /**
     * Pixel side length of a square normal tile, and the height of the bonus tile.
     */
    private int itemWidth;

    private int bonusItemWidth;

    public AttendanceAdapter(Context context, OnItemClickListener listener, boolean isSvipUser) {
        this.context = context;
        this.listener = listener;
        this.svip = isSvipUser;
        this.computeItemSizes();
    }

    /**
     * Example at density 3 on a 1080 px wide screen: (1080 - 240 - 150 - 150) / 3 = 180 px per
     * tile, and the bonus width is 180 * 2 + 60 = 420 px. The context must be an Activity because
     * of the cast.
     */
    private void computeItemSizes() {
        itemWidth = (DensityUtils.getScreenWidth((Activity) this.context) - DensityUtils.dip2px(horizontalPadding) - DensityUtils.dip2px(firstGap) - DensityUtils.dip2px(secondGap)) / columnCount;
        bonusItemWidth = itemWidth * 2 + DensityUtils.dip2px(20f);
    }

    public void setAnimating(boolean doAnim) {
        this.animating = doAnim;
    }

    /**
     * notifyDataSetChanged only schedules a rebind, so the coin animators cancelled here are
     * restarted by the later bind if a tile still needs them.
     */
    public void setData(CheckinInfo data) {
        this.data = data;
        this.notifyDataSetChanged();
        cancelCoinAnimators();
    }

    @Override
    public int getItemCount() {
        // Returns 0 when data, or its list, is null or empty.
        return data != null && data.checkins != null && data.checkins.size() > 0 ? data.checkins.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only called for valid positions, so data is non-null here; the last entry gets type 1
        // (bonus).
        return position == data.checkins.size() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? createNormalViewHolder(parent) : createBonusViewHolder(parent);
    }

    private RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent) {
        // The root is inflated without a parent, and the size is forced on the inner tile and its
        // cover. The casts require both of them to sit inside a RelativeLayout.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attendance_main_item_1, null);
        NormalViewHolder vwHolder = new NormalViewHolder(rootView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vwHolder.itemLayout.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        lp = (RelativeLayout.LayoutParams) vwHolder.cover.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth;
        return vwHolder;
    }

    private RecyclerView.ViewHolder createBonusViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attendance_main_item_2, null);
        BonusViewHolder vwHolder = new BonusViewHolder(rootView);
        // The bonus tile is as tall as a normal tile and twice as wide plus 20dp.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vwHolder.bagLayout.getLayoutParams();
        lp.width = bonusItemWidth;
        lp.height = itemWidth;
        lp = (RelativeLayout.LayoutParams) vwHolder.cover.getLayoutParams();
        lp.width = bonusItemWidth;
        lp.height = itemWidth;
        return vwHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof BonusViewHolder) {
            bindBonusViewHolder(viewHolder, position);
        } else if (viewHolder instanceof NormalViewHolder) {
            bindNormalViewHolder(viewHolder, position);
            CheckinInfo.CheckinDay bonusDay = data.checkins.get(6);
        }

        // Captured as final so that the click listener below can read day.today later.
        final CheckinInfo.CheckinDay day = data.checkins.get(position);

        // Clicks are wired only for svip users. Index 7 is clickable when the entry at index 6 is
        // today; any other index is clickable when its own day is today.
        if (svip) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != 7 && listener != null && day.today) {
                        listener.onItemClick(position);
                    } else {
                        if (position == 7 && data.checkins.get(6).today) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    private void bindNormalViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NormalViewHolder holder = (NormalViewHolder) viewHolder;
        final CheckinInfo.CheckinDay day = data.checkins.get(position);
        // getDayLabel clamps the position to 0..6, so positions past 6 reuse the last label.
        holder.dayText.setText("" + getDayLabel(position) + "");
        // For svip users the icon image is swapped and its visibility is left as set by the
        // layout; otherwise the icon shows only on doubleRewards days.
        if (svip) {
            holder.vipIcon.setImageResource(R.drawable.attendance_svip_reward_icon);
        } else {
            if (day.doubleRewards) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
        }
        // Active 0 gives a plain tile, 1 highlights and animates the tile until data.checked is
        // set, and 2 shows the cover. Any other value leaves the recycled view's previous visuals.
        switch (day.active) {
            case 0:
                holder.cover.setVisibility(View.GONE);

                holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_10_solid_146eba_stroke_0e5590);
                showPlainCoin(holder);
                break;
            case 1:
                holder.cover.setVisibility(View.GONE);
                if (data.checked) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_10_solid_146eba_stroke_0e5590);
                    // Once checked, the coin animation that this tile may have started is
                    // cancelled, not just hidden.
                    cancelCoinAnimators();
                    showPlainCoin(holder);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_10_solid_146eba_stroke_ffe853);
                    showSelectedCoin(holder);
                    // startCoinAnimation cancels the previous animators first, so only the most
                    // recently bound active tile keeps animating.
                    startCoinAnimation(holder);
                }
                break;
            case 2:
                holder.cover.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_10_solid_146eba_stroke_0e5590);
                showPlainCoin(holder);
                break;
        }

        // Only the first reward's count is shown; with no rewards the text keeps whatever the
        // recycled view held.
        if (day.rewards != null && day.rewards.size() > 0) {
            CheckinInfo.CheckinReward reward = day.rewards.get(0);
            holder.prizeValueText.setText("+" + reward.rewardCount);
        }
    }

    private void bindBonusViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (position != data.checkins.size() - 1) {
            return;
        }
        final BonusViewHolder holder = (BonusViewHolder) viewHolder;
        final CheckinInfo.CheckinDay day = data.checkins.get(position);
        holder.dayText.setText("会员大礼包（第" + getDayLabel(position) + "");
        // The VIP flag comes from preferences under a key that includes the user name, defaulting
        // to false.
        boolean isVip = PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false);
        // The popup touch listener is attached unless the entry at index 6 is today and the user
        // is VIP.
        if (!data.checkins.get(6).today || !isVip) {
            holder.bagLayout.setOnTouchListener(bagTouchListener);
        }
        if (svip) {
            holder.vipIcon.setImageResource(R.drawable.attendance_svip_only_reward_icon);
        }
        // Combining both checks, the bag animates only when the tile before the bonus has active
        // 1, data.checked is false and animating is true. Active 2 counts as pending but also as
        // opened, so it cancels the animation.
        if (!isBagPending()) {
            cancelBagAnimation();
        } else {
            if (isBagOpened()) {
                cancelBagAnimation();
            } else {
                if (animating) {
                    // The light spins once every 5 s and the star fades in and out every 2 s, both
                    // repeating forever.
                    PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0.0f, 360f);
                    ObjectAnimator rotator = ObjectAnimator.ofPropertyValuesHolder(holder.bagLight, pvhRotation);
                    rotator.setDuration(5000);
                    rotator.setRepeatCount(ValueAnimator.INFINITE);
                    rotator.setRepeatMode(ValueAnimator.RESTART);
                    rotator.setInterpolator(new LinearInterpolator());

                    PropertyValuesHolder pvhAlpha0 = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f, 0.0f);
                    ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(holder.bagStar, pvhAlpha0);
                    alphaAnim.setDuration(2000);
                    alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
                    alphaAnim.setRepeatMode(ValueAnimator.RESTART);
                    alphaAnim.setInterpolator(new LinearInterpolator());

                    // The old set is cancelled before the field is overwritten, so a rebind never
                    // leaves an untracked infinite animation running.
                    cancelBagAnimation();
                    bagAnimatorSet = new AnimatorSet();
                    bagAnimatorSet.play(rotator).with(alphaAnim);
                    bagAnimatorSet.start();
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each coin layer's space, so switching between the plain and
     * selected coin does not shift the layout.
     */
    private void showSelectedCoin(NormalViewHolder holder) {
        holder.coinNormal.setVisibility(View.INVISIBLE);
        holder.coinAnim.setVisibility(View.VISIBLE);
        holder.coinShining.setVisibility(View.VISIBLE);
        holder.coinStar.setVisibility(View.VISIBLE);
    }

    private void showPlainCoin(NormalViewHolder holder) {
        holder.coinNormal.setVisibility(View.VISIBLE);
        holder.coinAnim.setVisibility(View.INVISIBLE);
        holder.coinShining.setVisibility(View.INVISIBLE);
        holder.coinStar.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs four infinite animators together: a shine rotation, an X and a Y pulse of the star, and
     * a star movement along an arc.
     */
    private void startCoinAnimation(final NormalViewHolder holder) {
        cancelCoinAnimators();
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0.0f, 360f);
        coinRotator = ObjectAnimator.ofPropertyValuesHolder(holder.coinShining, pvhRotation);
        coinRotator.setDuration(5000);
        coinRotator.setRepeatCount(ValueAnimator.INFINITE);
        coinRotator.setRepeatMode(ValueAnimator.RESTART);
        coinRotator.setInterpolator(new LinearInterpolator());

        // The five keyframes are spread evenly over 3 s, so the star grows from 0 to 1.1, then
        // settles through 0.9 and 1.0 to 0.8 before restarting.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.1f, 0.9f, 1.0f, 0.8f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.1f, 0.9f, 1.0f, 0.8f);
        scaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.coinStar, pvhScaleX);
        scaleXAnimator.setDuration(3000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());

        scaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.coinStar, pvhScaleY);
        scaleYAnimator.setDuration(3000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());


        // The animated value runs from -10 to 90 and is mapped to an angle in the update listener
        // below.
        moveAnimator = ValueAnimator.ofFloat(-10, 90);
        moveAnimator.setDuration(3000);
        moveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        moveAnimator.setRepeatMode(ValueAnimator.RESTART);
        moveAnimator.setInterpolator(new LinearInterpolator());
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // moves the star along a quarter-circle arc
                int radius = DensityUtils.dip2px(13.5f);
                // The value is turned into radians as value / 90 * π/2. At 90 with a 27 px radius
                // (13.5dp at density 2), dx = 27 and dy = -27, putting the star 27 px right and 27
                // px up. At -10 the star starts slightly right of and below its rest position.
                float degrees = (float) (Math.PI / 2 * ((float) animator.getAnimatedValue() / 90));
                float dx = (float) (radius * (1 - Math.cos(degrees)));
                float dy = (float) (radius * (0 - Math.sin(degrees)));
                ViewHelper.setTranslationX(holder.coinStar, dx);
                ViewHelper.setTranslationY(holder.coinStar, dy);
            }
        });


        // Any earlier set is cancelled before the new set is built.
        if (coinAnimatorSet != null) {
            coinAnimatorSet.cancel();
            coinAnimatorSet = null;
        }
        coinAnimatorSet = new AnimatorSet();
        coinAnimatorSet.play(coinRotator).with(scaleXAnimator).with(scaleYAnimator).with(moveAnimator);
        coinAnimatorSet.start();
    }

    /**
     * Cancels only the set and leaves the individual animator fields, which cancelCoinAnimators
     * clears.
     */
    private void stopCoinAnimation() {
        if (coinAnimatorSet != null) {
            coinAnimatorSet.cancel();
            coinAnimatorSet = null;
        }
    }

    private void cancelCoinAnimators() {
        if (coinRotator != null) {
            coinRotator.cancel();
            coinRotator = null;
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
        if (moveAnimator != null) {
            moveAnimator.cancel();
            moveAnimator = null;
        }
    }

    /**
     * Holds the bag's light and star animators; it is null whenever no bag animation is running.
     */
    private AnimatorSet bagAnimatorSet = null;

    private void cancelBagAnimation() {
        if (bagAnimatorSet != null) {
            bagAnimatorSet.cancel();
        }
        bagAnimatorSet = null;
    }

    /**
     * Cancels both sets; because every animator here repeats forever, the animations would
     * otherwise keep running.
     */
    public void stopAnimations() {
        cancelBagAnimation();
        stopCoinAnimation();
    }

    /**
     * Looks at the tile just before the bonus tile; with 8 items that is index 6. At least two
     * items are needed, or the index is negative.
     */
    private boolean isBagPending() {
        int pos = getItemCount() - 1 - 1;
        boolean pending = false;
        switch (data.checkins.get(pos).active) {
            case 0:
                pending = false;
                break;
            case 1:
                pending = !data.checked;
                break;
            case 2:
                pending = true;
                break;
        }
        return pending;
    }

    /**
     * True only when that same tile has active 2.
     */
    private boolean isBagOpened() {
        int pos = getItemCount() - 1 - 1;
        boolean opened = false;
        switch (data.checkins.get(pos).active) {
            case 2:
                opened = true;
                break;
            case 0:
                opened = false;
                break;
            case 1:
                opened = false;
                break;
        }
        return opened;
    }

    /**
     * On ACTION_DOWN the first touch builds the popup and later touches reopen it if it is hidden.
     * Returning true consumes every event on the bag tile.
     */
    private View.OnTouchListener bagTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (popupWindow == null) {
                        ViewGroup rootView = (ViewGroup) View.inflate(context, R.layout.layout_attendance_bag_popup, null);
                        CheckinInfo.CheckinDay lastDay = data.checkins.get(data.checkins.size() - 1);
                        // Counts the last day's rewards, or 0 when there are none, which hides
                        // every row of the popup.
                        int rewardCount = (lastDay.rewards != null && lastDay.rewards.size() > 0) ? lastDay.rewards.size() : 0;
                        for (int i = 0; i < rootView.getChildCount(); i++) {
                            View child = rootView.getChildAt(i);
                            // Rows beyond the reward count are hidden; the others show the
                            // reward's icon and count.
                            if (i > rewardCount - 1) {
                                child.setVisibility(View.GONE);
                            } else {
                                child.setVisibility(View.VISIBLE);
                                ImageView image = (ImageView) child.findViewById(R.id.iv_attendance_popup_item);
                                TextView tip = (TextView) child.findViewById(R.id.tv_attendance_popup_item);
                                CheckinInfo.CheckinReward reward = lastDay.rewards.get(i);
                                image.setImageResource(AttendanceRewardUtils.getRewardIcon(reward.rewardType));
                                tip.setText("" + reward.rewardCount);
                            }
                        }
                        // The popup is 20% larger than the tile and shifted left by 10% of the
                        // bonus width to center it. With a 420 x 180 tile it is 504 x 216 at x
                        // offset -42. The y offset of -360 from the tile bottom puts its top 180
                        // px above the tile.
                        popupWindow = DialogHelper.createPopup(rootView, (int) (bonusItemWidth * 1.2f), (int) (itemWidth * 1.2f));
                        popupWindow.showAsDropDown(v, -(int) (bonusItemWidth * 0.1f), -itemWidth * 2);
                        popupWindow.update((int) (bonusItemWidth * 1.2f), (int) (itemWidth * 1.2f));
                    } else {
                        if (popupWindow != null && !popupWindow.isShowing()) {
                            popupWindow.showAsDropDown(v, -(int) (bonusItemWidth * 0.1f), -itemWidth * 2);
                            popupWindow.update((int) (bonusItemWidth * 1.2f), (int) (itemWidth * 1.2f));
                        }
                    }
                }
                break;
            }
            return true;
        }
    };

    /**
     * Receives the adapter position of the tapped tile.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Caches the normal tile's child views once per holder, so binding needs no view lookups.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public View itemLayout;
        public ImageView coinNormal;
        public ImageView coinAnim;
        public ImageView coinShining;
        public ImageView coinStar;
        public TextView prizeValueText;
        public View cover;
        public ImageView vipIcon;

        public NormalViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_attendance_item_1_day);
            itemLayout = itemView.findViewById(R.id.fl_attendance_item_1);
            coinNormal = (ImageView) itemView.findViewById(R.id.iv_attendance_item_1_coin_normal);
            coinAnim = (ImageView) itemView.findViewById(R.id.iv_attendance_item_1_coin_anim);
            coinShining = (ImageView) itemView.findViewById(R.id.iv_attendance_item_1_coin_shining);
            coinStar = (ImageView) itemView.findViewById(R.id.iv_attendance_item_1_coin_star);
            prizeValueText = (TextView) itemView.findViewById(R.id.tv_attendance_item_1_prize_value);
            cover = itemView.findViewById(R.id.iv_attendance_item_1_cover);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_attendance_item_1_vip);
        }
    }

    /**
     * The day text uses the same id as in the normal layout, so both layouts must define it.
     */
    public static class BonusViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public View bagLayout;
        public ImageView bagStar;
        public ImageView bagLight;
        public View cover;
        public ImageView vipIcon;

        public BonusViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_attendance_item_1_day);
            bagLayout = itemView.findViewById(R.id.fl_attendance_item_2);
            bagStar = (ImageView) itemView.findViewById(R.id.iv_attendance_item_2_bag_star);
            bagLight = (ImageView) itemView.findViewById(R.id.iv_attendance_item_2_bag_light);
            cover = itemView.findViewById(R.id.iv_attendance_item_2_cover);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_attendance_item_2_vip);
        }
    }

    public static final String[] DAY_LABELS = {"", "", "", "", "", "", ""};

    /**
     * Clamps the index into 0..6; for example, 7 maps to 6 and -1 maps to 0.
     */
    public static String getDayLabel(int idx) {
        if (idx < 0) {
            idx = 0;
        }
        if (idx > 6) {
            idx = 6;
        }
        return DAY_LABELS[idx];
    }
}
