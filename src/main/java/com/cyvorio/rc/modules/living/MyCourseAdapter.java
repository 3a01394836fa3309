/*
 * Binds the user's purchased courses into a recycler list. View type 0 gives a course row, and any
 * other type gives a "finished" tag row that onBindViewHolder leaves as inflated. Each course row
 * is drawn from its CourseItem in one of two modes, ended (status 1) or ongoing, with courseType 0
 * marking reading courses apart from online classes. A tap sends a stats event and pushes a page,
 * chosen by type and status, onto the host fragment passed to the constructor. The clock icon is
 * built once and shared by every ended row.
 */
package com.cyvorio.rc.modules.living;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.CourseItem;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;
import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.util.HashMap;

public class MyCourseAdapter extends SimpleRecycleView.ItemListAdapter<CourseItem> {

    /**
     * Host fragment; every row tap opens the next page through its showFragment and its activity.
     */
    private BaseFragment fragment;
    private Drawable clockIcon;

    public MyCourseAdapter(Context context, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set once
        // here to the intrinsic size. With empty bounds the icon would draw nothing.
        clockIcon = ContextCompat.getDrawable(this.context, R.drawable.icon_living_course_end_clock);
        clockIcon.setBounds(0, 0, clockIcon.getIntrinsicWidth(), clockIcon.getIntrinsicHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the tag row; the types come from the inherited
        // getItemViewType.
        if (viewType == 0) {
            return new CourseViewHolder(View.inflate(context, R.layout.item_living_my_course, null));
        } else {
            return new FinishedViewHolder(View.inflate(context, R.layout.item_living_tag_finish, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Tag rows need no per-item binding.
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
            final CourseItem item = getItem(position);

            // Reading courses (type 0) and other types use different placeholders while the image
            // loads. Both round the image corners by 10dp.
            if (item.courseType == 0) {
                ImageLoader.getInstance().loadImage(item.listImg, new RoundedImageDisplayer(courseViewHolder.ivImageBg, DensityUtils.dip2px(10.0F)), R.drawable.living_course_default_bg, null);
            } else {
                ImageLoader.getInstance().loadImage(item.listImg, new RoundedImageDisplayer(courseViewHolder.ivImageBg, DensityUtils.dip2px(10.0F)), R.drawable.bg_living_course_item_default, null);
            }
            // Rows are recycled, so the status line is hidden first. Each branch shows it again
            // only when it has text for this item.
            courseViewHolder.tvCourseStatus.setVisibility(View.GONE);
            if (item.status == 1) {
                // 如果已经完成了，不区分，统一认为是阅读/课堂做完了
                courseViewHolder.tvCourseName.setText(item.courseName);
                courseViewHolder.nameEmptyBlock.setVisibility(View.GONE);
                courseViewHolder.tvCourseStatus.setVisibility(View.VISIBLE);
                courseViewHolder.tvCourseStatus.setText("课程已结束");
                courseViewHolder.tvCourseStatus.setCompoundDrawables(clockIcon, null, null, null);
                courseViewHolder.tvCourseStatus.setCompoundDrawablePadding(DensityUtils.dip2px(2.0F));
                // For example, start and end both "X" show just "X", while start "X" and end "Y"
                // show "X-Y". An empty start always takes the range form.
                if (!TextUtils.isEmpty(item.classStartTime) && item.classStartTime.equals(item.classEndTime)) {
                    courseViewHolder.tvCourseTime.setText(item.classStartTime);
                } else {
                    courseViewHolder.tvCourseTime.setText(item.classStartTime + "-" + item.classEndTime);
                }
                courseViewHolder.tvCourseTime.setVisibility(View.VISIBLE);
                // Ended rows hide the stars and the type label, and the ongoing branch turns them
                // back on.
                courseViewHolder.llCourseStar.setVisibility(View.GONE);
                courseViewHolder.llCourseTypeBg.setVisibility(View.GONE);
            } else {
                // Ongoing reading courses are titled by class name, other types by course name.
                if (item.courseType == 0) {
                    courseViewHolder.tvCourseName.setText(item.className);
                } else {
                    courseViewHolder.tvCourseName.setText(item.courseName);
                }
                courseViewHolder.nameEmptyBlock.setVisibility(View.VISIBLE);
                // With no next class time the status line stays hidden from the reset above. The
                // icon and padding are cleared because a recycled row may still carry the ended
                // clock.
                if (!TextUtils.isEmpty(item.nextClassTime)) {
                    courseViewHolder.tvCourseStatus.setVisibility(View.VISIBLE);
                    courseViewHolder.tvCourseStatus.setText("预告课程 " + item.nextClassTime + "上课");
                    courseViewHolder.tvCourseStatus.setCompoundDrawables(null, null, null, null);
                    courseViewHolder.tvCourseStatus.setCompoundDrawablePadding(0);
                }
                courseViewHolder.llCourseTypeBg.setVisibility(View.VISIBLE);
                courseViewHolder.llCourseTypeBg.setBackgroundResource(item.courseType == 0 ? R.drawable.bg_living_my_read_label : R.drawable.bg_living_my_course_label);
                courseViewHolder.tvCourseType.setText(item.courseType == 0 ? "星河阅读" : "在线课堂");
                // The conditional binds tighter than the surrounding expression, so a reading
                // course always shows " 获得星数" and only other courses show the chapter.
                courseViewHolder.tvCourseSectionName.setText(item.courseType == 0 ? " 获得星数" : "" + item.chapter);
                // Statuses 2 and 3 hide the star count. Other ongoing statuses show gained/total;
                // for example, 3 of 10 shows "3/10" with the "3" highlighted.
                if (item.status == 2 || item.status == 3) {
                    courseViewHolder.llCourseStar.setVisibility(View.GONE);
                } else {
                    courseViewHolder.tvCourseGainStar.setText(buildHighlightText(item.gainStars + "/" + item.allStars));
                    courseViewHolder.llCourseStar.setVisibility(View.VISIBLE);
                }
                // The time line is shown only on ended rows.
                courseViewHolder.tvCourseTime.setVisibility(View.GONE);
            }
            // A new listener is set on every bind and captures this item, so a recycled row always
            // opens the item it currently shows.
            courseViewHolder.itemRoot.setOnClickListener(new DebouncedClickListener(0) {
                @Override
                public void onDebouncedClick(View v) {
                    super.onDebouncedClick(v);
                    HashMap<String, String> statsMap = new HashMap<>();
                    // The stats event fires on every tap, before any branching, even when no page
                    // follows.
                    statsMap.put("courseID", item.courseId + "");
                    StatsReporter.sendStats("s09b", statsMap, false);
                    // Reading courses open the graded page whatever their status. For other types,
                    // statuses 0–2 open the task page with the ids, name and coupon type, status 3
                    // opens the welcome page, and any other status opens nothing.
                    if (item.courseType == 0) {
                        AnalyticsUtils.trackEventName("b_liveclass_purchaesd_booker");
                        MyCourseAdapter.this.fragment.showFragment(GradedMainFragment.newFragment(MyCourseAdapter.this.fragment.getActivity(), GradedMainFragment.class));
                    } else {
                        if (item.status == 0 || item.status == 1 || item.status == 2) {
                            AnalyticsUtils.trackEventName("b_liveclass_purchaesd_zhibo");
                            Bundle bundle = new Bundle();
                            bundle.putInt("living_task_course_id", item.courseId);
                            bundle.putString("living_task_class_id", item.classId);
                            bundle.putString("living_task_course_name", item.courseName);
                            bundle.putInt("living_task_coupon_type", item.couponType);
                            LivingTaskMainFragment fragment = LivingTaskMainFragment.newFragment(MyCourseAdapter.this.fragment.getActivity(), LivingTaskMainFragment.class);
                            fragment.setArguments(bundle);
                            MyCourseAdapter.this.fragment.showFragment(fragment);
                        } else if (item.status == 3) {
                            AnalyticsUtils.trackEventName("b_liveclass_purchaesd_zhibo");
                            Bundle bundle = new Bundle();
                            // LivingWelcomeFragment reads params_class_id and params_course_id
                            // with getString, so both ids are turned into strings here.
                            bundle.putString("params_class_id", item.classId + "");
                            bundle.putString("params_course_id", item.courseId + "");
                            LivingWelcomeFragment welcomeFragment = LivingWelcomeFragment.newFragment(MyCourseAdapter.this.fragment.getActivity(), LivingWelcomeFragment.class);
                            welcomeFragment.setArguments(bundle);
                            MyCourseAdapter.this.fragment.showFragment(welcomeFragment);
                        }
                    }
                }
            });
        }

    }

    /**
     * Colors everything before the first '/' with the highlight color. The caller always builds
     * "gained/total", so the slash is found; for "12/30" the span covers "12".
     */
    private SpannableString buildHighlightText(String text){
        SpannableString spannableString = new SpannableString(text);
        int index = text.indexOf('/');
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, com.cyvorio.dotread.R.color.color_ffde26)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Holds a course row's views, looked up once when the holder is created so binding does not
     * repeat findViewById.
     */
    private static class CourseViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        public ImageView ivImageBg;
        public View bgImageLayer;
        public TextView tvCourseName;
        public TextView tvCourseStatus;
        public TextView tvCourseTime;
        public TextView tvCourseType;
        public View llCourseStar;
        public TextView tvCourseGainStar;
        public View llCourseTypeBg;
        public View llNameLayout;
        public View nameEmptyBlock;
        public TextView tvCourseSectionName;

        public CourseViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item_root);
            ivImageBg = (ImageView) itemView.findViewById(R.id.iv_image_bg);
            bgImageLayer = itemView.findViewById(R.id.bg_image_layer);
            tvCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            tvCourseStatus = (TextView) itemView.findViewById(R.id.tv_course_status);
            tvCourseTime = (TextView) itemView.findViewById(R.id.tv_course_time);
            tvCourseType = (TextView) itemView.findViewById(R.id.tv_course_type);
            llCourseStar = itemView.findViewById(R.id.ll_course_star);
            tvCourseGainStar = (TextView) itemView.findViewById(R.id.tv_course_gain_star);
            llCourseTypeBg = itemView.findViewById(R.id.ll_course_type_bg);
            llNameLayout = itemView.findViewById(R.id.ll_name_layout);
            nameEmptyBlock = itemView.findViewById(R.id.name_empty_block);
            tvCourseSectionName = ((TextView) itemView.findViewById(R.id.tv_course_section_name));
        }
    }

    private static class FinishedViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFinished;

        public FinishedViewHolder(View itemView) {
            super(itemView);
            tvFinished = (TextView) itemView.findViewById(R.id.tv_finished);
        }
    }
}
