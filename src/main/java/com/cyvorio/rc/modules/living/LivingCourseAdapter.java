/*
 * Shows each live course as a tappable image card in the course list. getView reuses a row through
 * CourseViewHolder and sizes the image from the width that the host LivingCourseFragment2 sets
 * through setWidth. It loads the course's bigListImg into the row. A tap sends stats and then asks
 * the host fragment to show either the graded course page or a live-course page. Which one depends
 * on the item's courseType and guideType.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.CourseItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.HashMap;

import org.apache.http.NameValuePair;

public class LivingCourseAdapter extends SingleTypeAdapter<CourseItem> {

    /**
     * Host fragment that tapped rows use to open the next page through showFragment and to get the
     * activity.
     */
    private LivingCourseFragment2 fragment;

    /**
     * Screen width in pixels, set by the fragment right after it creates the adapter; it stays 0
     * until setWidth is called.
     */
    private int width = 0;

    public LivingCourseAdapter(Context context,LivingCourseFragment2 fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        if (convertView == null) {
            holder = new CourseViewHolder();
            convertView = View.inflate(mContext, R.layout.item_living_course, null);
            holder.rootView = convertView.findViewById(R.id.rl_root);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_image_bg);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }

        final CourseItem item = getItem(position);

        ViewGroup.LayoutParams params = holder.bgImage.getLayoutParams();
        // Image width is the stored width minus 35 dp, and height keeps a 20:23 ratio. Example:
        // width 1080 px at density 3 gives 1080 - 105 = 975 px wide and 975 * 23 / 20 = 1121 px
        // tall.
        params.width = width -  DensityUtils.dip2px(10f * 3.5f);
        params.height = (int)((params.width) * 23 / 20.0f);

        ImageLoader.getInstance().loadImage(item.bigListImg, new RoundedImageDisplayer(holder.bgImage, DensityUtils.dip2px(0f)), R.drawable.living_course_item_def_icon, null);
        // A new listener is set on every bind, so a recycled row always opens the item now at this
        // position, not the one it showed before.
        holder.rootView.setOnClickListener(new DebouncedClickListener(0){
            @Override
            public void onDebouncedClick(View v) {
                super.onDebouncedClick(v);
                // Only courseType 0 opens the graded page; every other value takes the live-course
                // branch.
                if (item.courseType == 0) { //跳转至报名的点播课
                    AnalyticsUtils.trackEventName("b_liveclass_course_booker");
                    StatsReporter.sendStats("lc11", null, false);
                    fragment.showFragment(GradedMainFragment.newFragment(fragment.getActivity(), GradedMainFragment.class));
                } else { //跳转至报名的直播课
                    // This local map hides the layout params variable of the same name in the
                    // enclosing method.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("courseID", String.valueOf(item.courseId));
                    StatsReporter.sendStats("s02b", params,false);
                    AnalyticsUtils.trackEventName("b_liveclass_course_zhibo");
                    // guideType 0 opens the detail page by course id, 1 opens webUrl with the
                    // token added; other values report the stats and open nothing.
                    switch (item.guideType) {
                        case 0:
                            Bundle args = new Bundle();
                            // The id is passed as a string because the detail fragment reads it
                            // with getString.
                            args.putString("living_task_course_id", "" + item.courseId);
                            LivingCourseDetailFragment fragment2 = LivingCourseDetailFragment.newFragment(fragment.getActivity(),
                                    LivingCourseDetailFragment.class);
                            fragment2.setArguments(args);
                            fragment.showFragment(fragment2);
                            break;
                        case 1:
                            Bundle bundle = new Bundle();
                            // The web page gets the course's webUrl passed through
                            // buildUrlWithToken with an empty pair array.
                            bundle.putString("weburl", ApiUrls.buildUrlWithToken(item.webUrl, new NameValuePair[0]));
                            LivingWebFragment webFragment = BaseFragment.newFragment(fragment.getActivity(), LivingWebFragment.class);
                            webFragment.setArguments(bundle);
                            fragment.showFragment(webFragment);
                            break;
                    }
                }
            }
        });
        return convertView;
    }


    /**
     * Must be called before the list draws rows; with the default 0 the width computed in getView
     * would be negative.
     */
    public void setWidth(int w){
        width = w;
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    static class CourseViewHolder {
        public View rootView;
        public ImageView bgImage;
    }
}
