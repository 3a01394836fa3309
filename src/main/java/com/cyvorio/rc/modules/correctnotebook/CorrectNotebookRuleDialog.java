/*
 * Shows a two-page rules dialog: a ViewPager with one image per page, two tab views and a close
 * button that dismisses it. The tab of the page in view is disabled and the other enabled, so the
 * tabs work as a page indicator that onPageSelected keeps in step with swipes. If no activity is
 * available, no content view is built.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvorio.rc.commons.dialog.BaseDialog;

public class CorrectNotebookRuleDialog extends BaseDialog {
    private Context context;
    private ViewPager pager;
    private View tabLeft;
    private View tabRight;
    private View closeButton;
    private RulePagerAdapter adapter;

    @Override
    public View createContentView() {
        // Without an activity the layout cannot be inflated, so the content view is null.
        if (getActivityIn() != null) {
            context = getActivityIn();
            View view = View.inflate(getActivityIn(), com.cyvorio.rc.student.pk.R.layout.correct_notebook_rule_dialog, null);
            initViews(view);
            return view;
        } else {
            return null;
        }
    }

    private void initViews(View view) {
        pager = (ViewPager) view.findViewById(com.cyvorio.rc.student.pk.R.id.viewpager);
        closeButton = view.findViewById(com.cyvorio.rc.student.pk.R.id.iv_close);
        tabLeft = view.findViewById(com.cyvorio.rc.student.pk.R.id.tab_left);
        tabRight = view.findViewById(com.cyvorio.rc.student.pk.R.id.tab_right);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        adapter = new RulePagerAdapter();
        pager.setAdapter(adapter);
        // The listener is added after this call and does not fire for the initial page, so the tab
        // state for page 0 is set by hand.
        pager.setCurrentItem(0);
        tabLeft.setEnabled(false);
        tabRight.setEnabled(true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter holds only positions 0 and 1, so no other value reaches this
                // callback.
                if (position == 0) {
                    tabLeft.setEnabled(false);
                    tabRight.setEnabled(true);
                } else if (position == 1) {
                    tabLeft.setEnabled(true);
                    tabRight.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves two pages, each a fresh inflation showing one rule image.
     */
    private class RulePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getContext(), com.cyvorio.rc.student.pk.R.layout.correct_notebook_rule_item, null);
            ImageView imgContent = (ImageView) view.findViewById(com.cyvorio.rc.student.pk.R.id.img_content);
            if (position == 0) {
                imgContent.setImageResource(com.cyvorio.rc.student.pk.R.drawable.correct_notebook_rule1);
            } else if (position == 1) {
                imgContent.setImageResource(com.cyvorio.rc.student.pk.R.drawable.correct_notebook_rule2);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild pages when the data set changes.
            return POSITION_NONE;
        }
    }
}
