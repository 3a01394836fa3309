/*
 * Shows five guide images in order, one tap per image, with sliding, the title bar and the
 * transition animation turned off. The tap on the last image closes the fragment through the base
 * finish and stores a per-user completion flag. This class's finish() is empty, so other calls to
 * it leave the fragment open.
 */
package com.cyvorio.rc.modules.playnative.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 数独游戏引导页
 */
public class SudokuGuideFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Page order; a tap while the last entry, index 4, is showing closes the guide.
     */
    int[] guideImages = {R.drawable.sudoku_guide_1,
                        R.drawable.sudoku_guide_2,
                        R.drawable.sudoku_guide_3,
                        R.drawable.sudoku_guide_4,
                        R.drawable.sudoku_guide_5};
    private int pageIndex;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        setAnimationType(AnimationType.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_sudoku_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        final ImageView gifView = (ImageView) view.findViewById(R.id.iv_guide);
        // Reset to 0 each time the view is created, so a recreated view starts again from the
        // first image.
        pageIndex = 0;
        gifView.setImageResource(guideImages[pageIndex]);
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex == guideImages.length - 1) {
                    SudokuGuideFragment.super.finish();
                    // The key appends the user name, so the flag is stored separately for each
                    // account.
                    PrefsUtils.putBoolean("is_finish_sudoku_guide"+ AppUtils.getUserName(), true);
                } else {
                    pageIndex++;
                    gifView.setImageResource(guideImages[pageIndex]);
                }

            }
        });
    }

    @Override
    public void finish() {

    }
}
