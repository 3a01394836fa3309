/*
 * Shows a three-page swipeable description in a ViewPager, with a circle page indicator along the
 * bottom and a close button. The inner adapter inflates all three page views up front and keeps
 * them in a list, adding them to and removing them from the pager by position. The third page has
 * a rules link that opens a web page with the class match rules URL and then closes the dialog.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BlockDescriptionDialog extends BaseDialog {

    private ViewPager pager;
    private BlockDescriptionAdapter adapter;
    private CirclePageIndicator indicator;


    @Override
    public View onCreateView() {

        FrameLayout containerView = (FrameLayout) View.inflate(getActivityIn(),
                R.layout.dialog_layout_block_description, null);
        containerView.findViewById(R.id.close_block_des_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        pager = (ViewPager)containerView.findViewById(R.id.description_pages);

        // Reads the display size in pixels. For example, a 1600 by 2560 screen passes both checks
        // and gets a fixed 700 dp pager height. Other screens keep the height set in the layout.
        DisplayMetrics mtc = new DisplayMetrics();
        getActivityIn().getWindowManager().getDefaultDisplay().getMetrics(mtc);
        if (mtc.widthPixels > 1500 && mtc.heightPixels > 2000) {
            pager.getLayoutParams().height = DensityUtils.dip2px(700);
        }
        adapter = new BlockDescriptionAdapter();
        pager.setAdapter(adapter);
        // The indicator is created in code and follows the pager's pages. It is placed 20 dp above
        // the bottom of the container, centred horizontally, with 5 dp side padding.
        indicator = new CirclePageIndicator(getActivityIn());
        indicator.setViewPager(pager);
        indicator.setPadding(DensityUtils.dip2px(5), 0, DensityUtils.dip2px(5), 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = DensityUtils.dip2px(20);
        containerView.addView(indicator, params);
        return containerView;
    }


    /**
     * Pages are never recreated: instantiateItem adds the stored view for that position and
     * destroyItem removes the same object, so the three inflated views are reused for the dialog's
     * lifetime.
     */
    private class BlockDescriptionAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<View>();

        /**
         * Constructed inside onCreateView, after the factory has stored the activity, so
         * getActivityIn is available here.
         */
        public BlockDescriptionAdapter() {
            View view = View.inflate(getActivityIn(),
                    R.layout.layout_block_desc_item_1, null);
            views.add(view);
            view = View.inflate(getActivityIn(),
                    R.layout.layout_block_desc_item_2, null);
            views.add(view);
            view = View.inflate(getActivityIn(),
                    R.layout.layout_block_desc_item_3, null);
            view.findViewById(R.id.block_rules_desc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a fixed title and the rules URL to the web page helper, then
                    // dismisses this dialog.
                    Bundle args = new Bundle();
                    args.putString("title", "班群战规则");
                    args.putString("weburl", ApiUrls.getClassPkRuleUrl());
                    getUIFragmentHelper().openWebPage(args);
                    dismiss();
                }
            });
            views.add(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because instantiateItem returns the page view itself as its key
            // object.
            return view == object;

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

    }
}
