/*
 * Shows the props just won over a falling-pieces animation, using rewardProps, which must be set
 * before the view is created. A single prop gets a large icon and its name. Several props go into
 * a RecyclerView on a 12-column grid, where the span lookup and resizeRecycler use the same count
 * to pick items per row and the view's width. A sound plays whenever the list is non-empty, and
 * the animation is stopped on destroy.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.adapter.RewardPropAdapter;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

import java.util.List;

public class RewardPropDialog extends BaseDialog {

    @AttachViewId(R.id.rl_parent)
    RelativeLayout parentLayout;
    @AttachViewId(R.id.iv_prop_reward)
    ImageView propIcon;
    @AttachViewId(R.id.tv_prop_name)
    TextView propName;
    @AttachViewId(R.id.snowFall)
    SnowFall snowView;
    @AttachViewId(R.id.recycleView)
    RecyclerView recyclerView;

    /**
     * A null or empty list leaves the inflated layout as it is and plays no sound.
     */
    public List<AvatarProp> rewardProps;
    private GridLayoutManager layoutManager;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.fragment_reading_reward_prop, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        snowView.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        // The animation runs until onDestroyImpl calls stop.
        snowView.start(2);

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // With 12 columns, spans of 6, 4 and 3 give 2, 3 and 4 items per row.
        layoutManager = new GridLayoutManager(getActivity(),12);
        recyclerView.setLayoutManager(layoutManager);
        refreshContent();
    }

    private void refreshContent() {
        if(rewardProps!=null&&rewardProps.size()!=0){
            if(rewardProps.size()==1){
                propIcon.setVisibility(View.VISIBLE);
                propName.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(rewardProps.get(0).getDisplayImgUrl(), propIcon, 0);
                propName.setText(rewardProps.get(0).name+"");
            }else{
                final int count = rewardProps.size();
                propIcon.setVisibility(View.GONE);
                propName.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                RewardPropAdapter adapter = new RewardPropAdapter(getActivityIn(),recyclerView,rewardProps);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // Spacing is 0, so the decoration only adds its fixed 20px left offset.
                recyclerView.addItemDecoration(new SpacingDecoration(0 * Units.ONE_DP));
                // The width must match the row sizes set by the span lookup below, or rows would
                // not line up with the view.
                resizeRecycler(count);

                // span of each item in the 12-column grid, by number of props
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (count){
                            case 2:
                                return 6;
                            case 5:
                                // Five props go three on the first row (positions 0 to 2, span 4)
                                // and two on the next (span 6).
                                return position <= 2 ? 4 : 6;
                            case 3:
                                return 4;
                            case 6:
                                return 4;
                            case 4:
                            case 8:
                                return 3;
                            case 7:
                                // Seven props go four on the first row (positions 0 to 3, span 3)
                                // and three on the next (span 4).
                                return position <= 3 ? 3 : 4;
                            default:
                                // Counts above 8 place one item on each row.
                                return 12;
                        }
                    }
                });
            }
            getUIFragmentHelper().playAudio("music/reading/reading_fetch_daoju.mp3", false);
        }
    }

    /**
     * Height is always two rows: (screenHeight*140/1334 + 11dp)*2. Width is columns*cell +
     * (columns-1)*18dp, where cell = screenWidth*132/750. For example, on a 750px-wide screen with
     * 3 props the width is 396px + 36dp.
     */
    private void resizeRecycler(int count) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        int height = DensityUtils.getScreenHeight(getActivityIn());
        int weight = DensityUtils.getScreenWidth(getActivityIn());
        // The vertical and horizontal cell sizes scale from a 1334 by 750 base against the
        // screen's actual height and width.
        params.height   = (int) ((height*140/1334.0F+Units.ONE_DP*11)*2.0F);
        int w = (int) (weight*132/750.0F*4.0F+Units.ONE_DP*3*18);
        switch (count){
            case 2:w = (int) (weight*132/750.0F*2.0F+Units.ONE_DP*1*18); break;
            case 5:
            case 6:
            case 3:w = (int) (weight*132/750.0F*3.0F+Units.ONE_DP*2*18); break;
            case 4:
            case 7:
            case 8:w = (int) (weight*132/750.0F*4.0F+Units.ONE_DP*3*18); break;
            // Counts not listed keep the four-column width set above.
            default:break;
        }
        params.width = w;
    }

    /**
     * Every item except the one at adapter position 0 gets a top offset of spacing and a left
     * offset of 20px.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0) {
                outRect.top = spacing;
                outRect.left = 20;
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        snowView.stop();
    }

}
