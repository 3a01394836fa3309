/*
 * Shows a class-picking dialog for one course: the user picks a course type (trial or regular), a
 * weekday or time slot, and a daily class time, then moves on to the order page. onViewCreatedImpl
 * wires the click handlers and starts a load of the course's sale schedule, built as a GET request
 * in onProcess. onGet either closes the dialog when the course is sold out or hands the response
 * to bindData, which builds the type buttons and the two tag groups. Every tap updates three
 * selection flags and calls refreshSelection, which enables only the options still compatible with
 * the current picks and then asks updateSelectedClass to resolve one ClassTimeOption. setCourseId,
 * setDefaultPrice and setFrom must be called before the view is created, since onViewCreatedImpl,
 * onProcess and the buy handler read those fields.
 */
package com.cyvorio.rc.modules.living.award;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.CourseSaleSchedule;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.widgets.tag.TagListView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.LiveOrderFragment;
import com.cyvorio.rc.modules.living.LivingCoursePlanFragment;
import com.cyvorio.rc.modules.util.EventStats;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程报名选择班级的弹窗
 */
public class ClassOptionPurchaseFragment extends BaseDialog implements View.OnClickListener {

    public static final String TAG = ClassOptionPurchaseFragment.class.getName();
    /**
     * Starts as an empty instance and is replaced by the response in onGet. bindData,
     * refreshSelection and updateSelectedClass all walk its productList, each product's dayList
     * and each day's timeList.
     */
    private CourseSaleSchedule data = new CourseSaleSchedule();//课程详细数据类（各个班级等数据）
    /**
     * Only updateSelectedClass sets this, and only when the chosen type, day and time match one
     * entry. refreshSelection clears it first on every call, so the buy and plan taps do nothing
     * unless the latest refresh found a match.
     */
    private CourseSaleSchedule.ProductSchedule selectedCourse;//用于选择班级之后，购买时候的当前课程
    /**
     * Holds the matched class; its classId, prices, discounts and date text are passed on to the
     * order and plan pages.
     */
    private CourseSaleSchedule.ClassTimeOption selectedClassTime;//用于选择班级之后，购买时候的当前班级
    /**
     * Compared against "from_course_detail" for an extra stat and passed to the order page as from
     * + "", which gives the text "null" if this was never set.
     */
    private String from; //来源页面，用于统计
    /**
     * Restored to moneyView whenever no class is fully matched. TextView treats a null value as
     * empty text.
     */
    private String defaultPrice;//默认的价格
    /**
     * Used in both stats calls, in the schedule URL and as an order argument, so it must be set
     * before the dialog's view is created.
     */
    private String courseId;//课程id

    // 课程类型、周几上课、上课时间 三项是否已选择
    private boolean isCourseTypeSelected;
    /**
     * Each flag mirrors the selected state of the tag last tapped in its group. refreshSelection
     * reads all three to pick one of eight states.
     */
    private boolean isWeekSelected;
    private boolean isTimeSelected;

    /**
     * Non-null only while isWeekSelected is true, as the week listener sets both together. Its
     * day_key tag is what all the day matching compares against.
     */
    private TextView selectedWeekView;//记录当前选择的是周几
    /**
     * Non-null only while isTimeSelected is true. Its time_key tag is compared against each
     * ClassTimeOption.timeKey.
     */
    private TextView selectedTimeView;//记录当前选择的上课时间

    /**
     * Rebuilt by bindData and cleared first, so binding again does not duplicate tags. The same
     * views are later reached through weekGroup.views and timeGroup.views.
     */
    private List<View> weekViews = new ArrayList<>();
    private List<View> timeViews = new ArrayList<>();

    // 弹窗布局
    @AttachViewId(R.id.rl_parent_view)
    private View parentView;//黑色透明部分，点击关闭
    @AttachViewId(R.id.iv_close)
    private View closeView;//点击关闭按钮

    @AttachViewId(R.id.tv_first_title)
    private TextView firstTitleView;// 课程title
    @AttachViewId(R.id.tv_first_desc)
    private TextView firstDescView;// 课程描述
    @AttachViewId(R.id.tv_first_number)
    private TextView firstNumberView;// 选中班级后的信息

    @AttachViewId(R.id.rl_course_time)
    private View courseTimeLayout;// 课程规划
    @AttachViewId(R.id.iv_arrows)
    private View arrowsView;//箭头，  点击后到规划页面
    @AttachViewId(R.id.tv_course_time)
    private TextView courseTimeView;// 课程时间提示

    @AttachViewId(R.id.line_course_type_top)
    private View courseTypeLine;
    @AttachViewId(R.id.rl_course_type_parent)
    private RelativeLayout courseTypeLayout;//课程类型view
    @AttachViewId(R.id.tv_type_experience)
    private TextView experienceView;//课程类型：体验课
    @AttachViewId(R.id.tv_type_price)
    private TextView priceView;//课程类型：大课

    @AttachViewId(R.id.tv_switch_day)
    private TextView switchDayView;//星期几一栏的标题
    @AttachViewId(R.id.group_week)
    private TagListView weekGroup;//周几上课的控件
    @AttachViewId(R.id.group_time)
    private TagListView timeGroup;//上课时间的控件

    @AttachViewId(R.id.tv_money_number)
    private TextView moneyView; //售价，默认是defaultPrice，选中班级后为班级价格
    @AttachViewId(R.id.tv_qi)
    private TextView qiView;//默认 起 字，后期有班级之后隐藏

    @AttachViewId(R.id.tv_switch_time2)
    private TextView switchTimeView;//课时时长
    @AttachViewId(R.id.tv_start_buy)
    private TextView startBuyView;//开始购买

    /**
     * Set to true in bindData as soon as any day entry has a non-empty timeQuantum. No code shown
     * sets it back to false. It switches both the hint text and the toast text from weekly wording
     * to time-slot wording.
     */
    private boolean hasTimeQuantum;//是否按上课时段展示（控制周几上课和上课时间的标题文案）

    /**
     * Turns off sliding and the dialog title before the view is built.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    /**
     * Inflates the dialog layout with no parent.
     */
    @Override
    public View onCreateView() {
        // 弹窗布局
        View layoutView = View.inflate(getActivityIn(),
                R.layout.layout_popover_option_purchase, null);
        return layoutView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        //灰色背景颜色配置
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_100));

        parentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        experienceView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        startBuyView.setOnClickListener(this);
        // Shows the caller's default price until a class is fully matched.
        moneyView.setText(defaultPrice);//默认的价格

        // Header title, description and class info stay hidden but keep their space until bindData
        // or updateSelectedClass reveals them.
        firstTitleView.setVisibility(View.INVISIBLE);
        firstDescView.setVisibility(View.INVISIBLE);
        firstNumberView.setVisibility(View.INVISIBLE);
        courseTimeLayout.setOnClickListener(this);//点击课程时候跳转，但是前提是选择班级之后
        // All flags are still false here and hasTimeQuantum has not been set yet, so the hint
        // shows the combined weekly-and-daily prompt.
        updateHintTitle();

        // Starts the schedule load. The request itself is built in onProcess and its result
        // arrives in onGet or onFail.
        loadDefaultData(2);

        // Reports that the dialog opened, keyed by course id.
        HashMap<String, String> stats = new HashMap<>();
        stats.put("courseID", courseId);
        StatsReporter.sendStats("s03a", stats, false);
    }

    @Override
    public void onPreAction(int dialogAction, int actionId) {
        // Hides the content before the load runs. It becomes visible again only in onGet, after
        // the sold-out check passes.
        getContentView().setVisibility(View.GONE);
    }

    /**
     * Routes taps on the backdrop, the close button, the plan row, the two type buttons and the
     * buy button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            // Tapping the dimmed backdrop behaves like the close button.
            case R.id.rl_parent_view: {
                EventStats.trackEventName("b_liveclass_selection_quit_click");//课程报名界面,点关闭按钮
                finish();
                break;
            }
            case R.id.rl_course_time:// 课程规划
            {
                // Opening the plan page needs all three picks and a matched class. Otherwise the
                // tap is ignored without any message.
                if (isCourseTypeSelected && isWeekSelected && isTimeSelected) {
                    if (selectedClassTime != null) {
                        EventStats.trackEventName("b_liveclass_selection_schedule_click");//课程报名界面,点查看课表
                        Bundle bundle = new Bundle();
                        // The plan page gets only the matched class id.
                        bundle.putString("params_class_id",
                                selectedClassTime.classId);
                        LivingCoursePlanFragment fragment = newFragment(
                                getActivity(), LivingCoursePlanFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                }
                break;
            }
            case R.id.tv_type_experience: //体验课
            {
                priceView.setSelected(false);
                // Tapping the selected button deselects it. Tapping the other one moves the
                // selection across. For example, if trial is selected and the user taps regular,
                // trial is cleared, regular is selected and the flag stays true. A second tap on
                // regular clears it and sets the flag to false.
                experienceView.setSelected(experienceView.isSelected() ? false : true);
                isCourseTypeSelected = experienceView.isSelected() ? true : false;
                // Recomputes which days and times stay enabled under the new type, keeping the
                // current day and time picks.
                refreshSelection(selectedWeekView, selectedTimeView);
                break;
            }
            case R.id.tv_type_price://大课
            {
                experienceView.setSelected(false);
                // Mirrors the trial branch above, with the roles of the two buttons swapped.
                priceView.setSelected(priceView.isSelected() ? false : true);
                isCourseTypeSelected = priceView.isSelected() ? true : false;
                refreshSelection(selectedWeekView, selectedTimeView);
                break;
            }
            case R.id.tv_start_buy: //开始购买
            {
                //校验课程类型、周几、上课时间是否都已选择
                if (isWeekSelected || isTimeSelected) {
                    if (isCourseTypeSelected) {
                        if (isWeekSelected) {
                            if (isTimeSelected) {
                                // Even with all three flags true, nothing happens unless
                                // updateSelectedClass found a matching class.
                                if (selectedCourse != null) {
                                    if (selectedClassTime != null) {
                                        // 统计：从课程详情页提交选择
                                        if ("from_course_detail".equals(from)) {
                                            EventStats.trackEventName("b_liveclass_intro_select_submit");
                                        }

                                        HashMap<String, String> stats = new HashMap<>();
                                        stats.put("courseID", courseId);
                                        StatsReporter.sendStats("s03b", stats, false);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("params_course_id", courseId);
                                        bundle.putString("params_class_id",
                                                selectedClassTime.classId);

                                        // The original price and both discounts go over as ints.
                                        // The selling price and the class date text go over as
                                        // strings.
                                        bundle.putInt("params_originPrice", selectedClassTime.originPrice);
                                        bundle.putInt("params_timeLimitDiscount", selectedClassTime.timeLimitDiscount);
                                        bundle.putInt("params_jointDiscount", selectedClassTime.jointDiscount);

                                        bundle.putString("params_price", selectedClassTime.price);
                                        bundle.putString("params_classdatetxt", selectedClassTime.classDateTxt);

                                        bundle.putString("params_product_id", selectedCourse.productId);
                                        // Concatenating with "" turns a null source into the text
                                        // "null" rather than leaving the argument null.
                                        bundle.putString("params_from", from + "");
                                        LiveOrderFragment fragment = newFragment(
                                                getActivity(), LiveOrderFragment.class);
                                        fragment.setArguments(bundle);
                                        showFragment(fragment);
                                    }
                                }

                            } else //点击开始购买时候，如果是空，也就是未选择时间
                            {
                                // This point is reached with type and day picked but no daily
                                // time.
                                ToastUtil.showToast(App.getAppContext(), "请选择每天上课时间");
                            }
                        } else {
                            // Picks the slot wording if any day entry carried a timeQuantum.
                            if (hasTimeQuantum)//上课时段
                            {
                                ToastUtil.showToast(App.getAppContext(), "请选择上课时段");
                            } else {
                                ToastUtil.showToast(App.getAppContext(), "请选择每周上课时间");
                            }

                        }
                    } else {
                        ToastUtil.showToast(App.getAppContext(), "请选择课程类型");
                    }
                } else {
                    // Neither a day nor a time has been picked, whether or not a type has.
                    if (hasTimeQuantum)//上课时段
                    {
                        ToastUtil.showToast(App.getAppContext(), "请选择上课时段 每天上课时间");
                    } else {
                        ToastUtil.showToast(App.getAppContext(), "请选择每周上课时间 每天上课时间");
                    }

                }
                break;
            }
        }
    }


    /**
     * Clears this fragment's own references to the two tag listeners when the view is destroyed.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (weekClickListener != null) {
            weekClickListener = null;
        }
        if (timeClickListener != null) {
            timeClickListener = null;
        }
    }

    /**
     * Builds the GET request for this course's sale schedule, parsed into a new
     * CourseSaleSchedule.
     */
    @Override
    public DataResponse onProcess(int action, int actionId,
                                  Object... objects) {
        super.onProcess(action, actionId, objects);
        String url = ApiUrls.getCourseSaleScheduleUrl(courseId);
        return new RequestBuilder<CourseSaleSchedule>().get(url, new CourseSaleSchedule(), -1L);
    }

    @Override
    public void onGet(int action, int actionId, DataResponse returnObj,
                      Object... objects) {
        // Fires before the sold-out check, so loads of sold-out courses are counted too.
        EventStats.trackEventName("b_liveclass_selection_load");//课程报名界面加载成功
        data = (CourseSaleSchedule) returnObj;
        // A sold-out course shows a notice and closes the dialog. Its content was hidden in
        // onPreAction and is never shown.
        if (data.isSellOut) {
            ToastUtil.showToast(App.getAppContext(), "本期课程报名已满, 敬请期待下期课程");
            finish();
            return;
        }
        // Shows the content, switches the backdrop color and then fills the views from the
        // response.
        getContentView().setVisibility(View.VISIBLE);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        showContent();
        bindData();
    }

    @Override
    public void onFail(int action, int actionId, DataResponse returnObj,
                       Object... objects) {
        super.onFail(action, actionId, returnObj, objects);
        // Any failed load closes the whole dialog. No retry is offered.
        dismiss();
    }

    /**
     * Fills the dialog from data in this order: lesson length, type buttons, header, the week
     * tags, the time tags, and finally a default type choice. It does not call refreshSelection,
     * so no tag is disabled after binding.
     */
    private void bindData() {
        if (data != null) {
            // Puts the lesson length in minutes inside the parenthesised label; for example, an
            // onClassTime of 45 shows 45.
            switchTimeView.setText("(课时" + data.onClassTime + "分钟)");//赋值课时
            // Disables both type buttons, then enables the type of each product present.
            resetTypeStatus(); //重置课程类型

            // Both buttons start hidden and each product reveals its own type. setCourseInfo runs
            // for every product, so the header ends up showing the last product in the list. For
            // example, with [regular, trial] the header shows the trial title, while the
            // description is visible because a regular product exists.
            experienceView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            for (int i = 0; i < data.productList.size(); i++) {
                firstTitleView.setVisibility(View.VISIBLE);
                setCourseInfo(data.productList.get(i));
                if (data.productList.get(i).type == 0) { //type=0 表示正式课程，1：表示体验课
                    priceView.setVisibility(View.VISIBLE);
                    firstDescView.setVisibility(View.VISIBLE);
                }
                if (data.productList.get(i).type == 1) //体验课
                {
                    experienceView.setVisibility(View.VISIBLE);
                }


            }

            weekViews.clear();
            timeViews.clear();

            // 周几上上课
            for (int i = 0; i < data.dayList.size(); i++) {
                TextView textview = (TextView) View
                        .inflate(App.getAppContext(),
                                R.layout.item_popover_textview, null);
                // Any one entry with a timeQuantum switches the group title for the whole group,
                // but entries without one still show their day text.
                if (TextUtils.isEmpty(data.dayList.get(i).timeQuantum))//timeQuantum有值时按上课时段展示
                {
                    textview.setText(data.dayList.get(i).day);
                } else {
                    hasTimeQuantum = true;
                    switchDayView.setText("上课时段");
                    textview.setText(data.dayList.get(i).timeQuantum);
                }
                // Tags each day view with its dayKey. The enable helpers and the matching in
                // refreshSelection compare this tag with product day entries using equals.
                textview.setTag(R.id.day_key, data.dayList.get(i).dayKey);
                weekViews.add(textview);
            }

            weekGroup.setExpenseTounch(false);
            weekGroup.setViews(weekViews);
            weekGroup.setOnTextViewClickListener(weekClickListener);
            // 上课时间
            for (int i = 0; i < data.timeList.size(); i++) {
                TextView textview = (TextView) View
                        .inflate(App.getAppContext(),
                                R.layout.item_popover_textview, null);

                textview.setText(data.timeList.get(i).time);
                // Tags each time view with its timeKey for the same kind of matching.
                textview.setTag(R.id.time_key, data.timeList.get(i).timeKey);
                timeViews.add(textview);
            }

            timeGroup.setExpenseTounch(false);
            timeGroup.setViews(timeViews);
            timeGroup.setOnTextViewClickListener(timeClickListener);

            Logger.d(TAG, " list_week:" + weekViews.size());
            Logger.d(TAG, " mGroupWeek.views.size():" + weekGroup.views.size());

            Logger.d(TAG, " list_time:" + timeViews.size());
            Logger.d(TAG, " mGroupWeek.views.size()" + weekGroup.views.size());

            //如果两个都有的话，两种课程类型都可选，默认选中体验课
            if (experienceView.getVisibility() == View.VISIBLE && priceView.getVisibility() == View.VISIBLE) {
                priceView.setSelected(false);
                experienceView.setSelected(true);
                isCourseTypeSelected = true;

                courseTypeLayout.setVisibility(View.VISIBLE);
                courseTypeLine.setVisibility(View.VISIBLE);
            }
            if (experienceView.getVisibility() == View.VISIBLE && priceView.getVisibility() == View.GONE) {
                priceView.setSelected(false);
                experienceView.setSelected(true);
                isCourseTypeSelected = true;
                //说明只有一个选择，默认就是选中了
                courseTypeLayout.setVisibility(View.GONE);
                courseTypeLine.setVisibility(View.GONE);
            }
            if (experienceView.getVisibility() == View.GONE && priceView.getVisibility() == View.VISIBLE) {
                experienceView.setSelected(false);
                priceView.setSelected(true);
                isCourseTypeSelected = true;//说明只有一个选择，默认就是选中了
                courseTypeLayout.setVisibility(View.GONE);
                courseTypeLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the week group single-select. Tapping the selected tag clears it. Tapping another tag
     * clears every tag and selects the tapped one. The flag and selectedWeekView then follow the
     * tapped tag's state before the constraints are refreshed.
     */
    TagListView.OnTextViewClickListener weekClickListener = new TagListView.OnTextViewClickListener() {
        @Override
        public void onTextClick(TextView textView,
                                    int position) {
            EventStats.trackEventName("b_liveclass_selection_week_click");
            Logger.d(TAG, "onTextViewClick   mGroupDay.views.size(): " + weekGroup.views.size() + " daykey:" + textView.getTag(R.id.day_key));
            // This branch is taken when the tapped day is already selected, so the tap clears the
            // day selection.
            if (textView.isSelected()) {
                textView.setSelected(false);
            } else {
                for (int j = 0; j < weekGroup.views.size(); j++) {
                    weekGroup.views.get(j).setSelected(false);
                }
                textView.setSelected(true);
            }
            isWeekSelected = textView.isSelected();
            selectedWeekView = isWeekSelected ? textView : null;
            refreshSelection(selectedWeekView, selectedTimeView);
        }
    };
    /**
     * Works the same way for the daily time group: single-select toggle, then the flag and
     * selectedTimeView follow, then a refresh.
     */
    TagListView.OnTextViewClickListener timeClickListener = new TagListView.OnTextViewClickListener() {
        @Override
        public void onTextClick(TextView textView, int position) {
            EventStats.trackEventName("b_liveclass_selection_day_click");
            Logger.d(TAG, "onTextViewClick   mGroupTime.views.size(): " + timeGroup.views.size() + " timeKey" + textView.getTag(R.id.time_key));
            if (textView.isSelected()) {
                textView.setSelected(false);
            } else {
                for (int j = 0; j < timeGroup.views.size(); j++) {
                    timeGroup.views.get(j).setSelected(false);
                }
                textView.setSelected(true);
            }
            isTimeSelected = textView.isSelected();
            selectedTimeView = isTimeSelected ? textView : null;
            refreshSelection(selectedWeekView, selectedTimeView);

        }
    };

    /**
     * 根据当前选择状态规划将要选择的状态
     */
    private void refreshSelection(TextView day_textView, TextView time_textView) {

        //* 0 三个都未选择
        //* 1 只选择了课程种类，未选择星期几和上课时间
        //*
        //* 2 只选择了星期几，未选择课程种类和上课时间
        //* 3 只选择了上课时间，未选择除此以外任何
        //*
        //* 4 只选择了课程种类和星期几，未选择上课时间。
        //* 5 只选择了课程种类和上课时间，未选择星期几
        //*
        //*  6 只选择了星期几和上课时间，未选择课程种类
        //*
        //*  7 三个都选择了
        int currentState;
        // Combines the three flags into a state number: type, day and time picked gives 7; type
        // and day 4; type and time 5; type only 1; day and time 6; day only 2; time only 3; none
        // 0.
        if (isCourseTypeSelected) {
            if (isWeekSelected) {
                if (isTimeSelected) {
                    currentState = 7;//三个都选择了
                } else {
                    currentState = 4;//只选择了课程种类和星期几，未选择上课时间。
                }
            } else {
                if (isTimeSelected) {
                    currentState = 5;//只选择了课程种类和上课时间，未选择星期几
                } else //只选择了课程种类，未选择日期、时间
                {
                    currentState = 1;//只选择了课程种类，未选择星期几和上课时间。
                }
            }
        } else {
            if (isWeekSelected) {
                if (isTimeSelected) {
                    currentState = 6;//选择了星期几和上课时间，未选择课程种类
                } else {
                    currentState = 2;//只选择了星期几，未选择除此以外任何。
                }
            } else {
                if (isTimeSelected) {
                    currentState = 3;//只选择了上课时间，未选择除此以外任何
                } else {
                    currentState = 0;//三个都未选择
                }
            }
        }
        // Clears the matched class on every refresh. It is restored only if updateSelectedClass
        // finds an exact match again.
        selectedCourse = null;
        selectedClassTime = null;
        Logger.d(TAG, " type:" + currentState);
        // States 0 and 1 always go on to updateSelectedClass. States 2 to 7 do so only when the
        // view they need is non-null; otherwise they return early, leaving the price and hint
        // untouched.
        switch (currentState) {
            case 0: //0三个都未选择时候，都可点击
            {
                // Nothing is picked, so every type present becomes enabled and every day and time
                // tag is enabled and deselected.
                resetTypeStatus();
                for (int k = 1; k < data.productList.size(); k++) {
                    switchTypeStatus(data.productList.get(k));
                }
                for (int m = 0; m < weekGroup.views.size(); m++) {
                    weekGroup.views.get(m).setEnabled(true);
                    weekGroup.views.get(m).setSelected(false);
                }
                for (int t = 0; t < timeGroup.views.size(); t++) {
                    timeGroup.views.get(t).setEnabled(true);
                    timeGroup.views.get(t).setSelected(false);
                }
                break;
            }
            case 1: {
                //星期几和上课时间全部置灰
                for (int m = 0; m < weekGroup.views.size(); m++) {
                    weekGroup.views.get(m).setEnabled(false);
                    weekGroup.views.get(m).setSelected(false);
                }
                for (int t = 0; t < timeGroup.views.size(); t++) {
                    timeGroup.views.get(t).setEnabled(false);
                    timeGroup.views.get(t).setSelected(false);
                }

                // 选择体验课时候，大课时候，对应相关数据
                for (int k = 0; k < data.productList.size(); k++) {
                    // The selected type maps to a product type: trial button gives 1, otherwise 0.
                    if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {
                        setCourseInfo(data.productList.get(k));

                        for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {

                            enableWeekItem(data.productList.get(k).dayList.get(i));
                            for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);
                                enableTimeItem(classTimeOption);
                            }
                        }
                    }
                }
                break;
            }
            case 2:// 只选择了星期几，未选择课程种类和上课时间。
            {
                // Only a day is picked. Both type buttons and all times are disabled first. Each
                // product that offers the picked dayKey then re-enables its type button and its
                // times on that day. For example, if regular has Mon 9:00 and 10:00 and trial has
                // Mon 9:00, picking Mon enables both types and both times.
                if (day_textView != null) {
                    experienceView.setEnabled(false);
                    experienceView.setSelected(false);
                    priceView.setEnabled(false);
                    priceView.setSelected(false);

                    for (int t = 0; t < timeGroup.views.size(); t++) {
                        timeGroup.views.get(t).setEnabled(false);
                        timeGroup.views.get(t).setSelected(false);
                    }

                    for (int k = 0; k < data.productList.size(); k++) {
                        for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                            if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                switchTypeStatus(data.productList.get(k));
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);
                                    enableTimeItem(classTimeOption);
                                }
                            }
                        }
                    }

                    // Every day tag stays enabled so the user can switch to another day.
                    for (int m = 0; m < weekGroup.views.size(); m++) {
                        weekGroup.views.get(m).setEnabled(true);
                    }
                    break;
                }
                return;
            }
            case 3: {
                // Only a time is picked. Types and days are disabled. Each product with any day
                // containing that timeKey re-enables its type and that day. All time tags are then
                // left enabled.
                if (time_textView != null) {

                    experienceView.setEnabled(false);
                    experienceView.setSelected(false);
                    priceView.setEnabled(false);
                    priceView.setSelected(false);

                    for (int m = 0; m < weekGroup.views.size(); m++) {
                        weekGroup.views.get(m).setEnabled(false);
                        weekGroup.views.get(m).setSelected(false);
                    }

                    for (int k = 0; k < data.productList.size(); k++) {
                        for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                            for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                    switchTypeStatus(data.productList.get(k));
                                    enableWeekItem(data.productList.get(k).dayList.get(i));
                                }
                            }
                        }
                    }

                    for (int t = 0; t < timeGroup.views.size(); t++) {
                        timeGroup.views.get(t).setEnabled(true);
                    }
                    break;
                }
                return;
            }
            case 4:// 只选择了课程种类和星期几，未选择上课时间。
            {
                // Type and day are picked. Times are disabled and deselected, then the selected
                // type's product enables its times on the picked day.
                if (day_textView != null) {
                    //另外一个置灰
                    for (int m = 0; m < weekGroup.views.size(); m++) {
                        weekGroup.views.get(m).setEnabled(false);
                    }

                    for (int t = 0; t < timeGroup.views.size(); t++) {
                        timeGroup.views.get(t).setEnabled(false);
                        timeGroup.views.get(t).setSelected(false);
                    }
                    // 重置上课时间为可选状态
                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {

                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                    for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                        CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);
                                        enableTimeItem(classTimeOption);
                                    }
                                }
                            }
                        } else {
                            if (experienceView.isSelected()) {
                                priceView.setSelected(false);
                                priceView.setEnabled(false);
                            } else {
                                experienceView.setSelected(false);
                                experienceView.setEnabled(false);
                            }
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                    for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                        switchTypeStatus(data.productList.get(k));
                                    }
                                }
                            }
                        }
                    }
                    // 重置星期几为可选状态

                    for (int m = 0; m < weekGroup.views.size(); m++) {
                        weekGroup.views.get(m).setEnabled(false);
                    }
                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    enableWeekItem(data.productList.get(k).dayList.get(i));
                                }
                            }
                        }
                    }

                    break;
                }
                return;
            }
            case 5: // 只选择了课程种类和上课间，未选择周几
            {
                // Type and time are picked. Days are disabled and deselected, then the selected
                // type's product enables each of its days that contains the picked time.
                if (time_textView != null) {
                    //另外一个置灰
                    for (int m = 0; m < weekGroup.views.size(); m++) {

                        weekGroup.views.get(m).setEnabled(false);
                        weekGroup.views.get(m).setSelected(false);
                    }

                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {

                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                    if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                        enableWeekItem(data.productList.get(k).dayList.get(i));
                                    }
                                }
                            }
                        } else {
                            if (experienceView.isSelected()) {
                                priceView.setSelected(false);
                                priceView.setEnabled(false);
                            } else {
                                experienceView.setSelected(false);
                                experienceView.setEnabled(false);
                            }
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                    if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                        switchTypeStatus(data.productList.get(k));
                                    }
                                }
                            }
                        }
                    }

                    // Times are then limited to every time of the selected type's product, on any
                    // of its days.
                    for (int m = 0; m < timeGroup.views.size(); m++) {
                        timeGroup.views.get(m).setEnabled(false);
                    }
                    // 重置每天上课时间为可选状态
                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);
                                    enableTimeItem(classTimeOption);
                                }

                            }
                        }
                    }
                    break;
                }
                return;
            }
            case 6: // 只选择了星期几和上课时间，未选择课程种类
            {
                // Day and time are picked but no type. Both type buttons are disabled and
                // deselected, then each product offering that exact day-and-time pair re-enables
                // its type.
                if (day_textView != null && time_textView != null) {
                    //另外一个置灰
                    experienceView.setEnabled(false);
                    experienceView.setSelected(false);
                    priceView.setEnabled(false);
                    priceView.setSelected(false);


                    for (int k = 0; k < data.productList.size(); k++) {

                        for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                            if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                    if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                        switchTypeStatus(data.productList.get(k));
                                    }
                                }
                            }
                        }
                    }

                    // Days are limited to those where any product offers the picked time.
                    for (int m = 0; m < weekGroup.views.size(); m++) {
                        weekGroup.views.get(m).setEnabled(false);
                    }
                    // 选择了星期几和上课时间，未选择课程种类  时，刷新星期几的可点击状态
                    for (int k = 0; k < data.productList.size(); k++) {
                        for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {

                            for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                    enableWeekItem(data.productList.get(k).dayList.get(i));
                                }
                            }

                        }
                    }

                    // Times are limited to those any product offers on the picked day.
                    for (int m = 0; m < timeGroup.views.size(); m++) {
                        timeGroup.views.get(m).setEnabled(false);
                    }
                    // 选择了星期几和上课时间，未选择课程种类 时，刷新上课时间的可点击状态
                    for (int k = 0; k < data.productList.size(); k++) {
                        for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                            if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);
                                    enableTimeItem(classTimeOption);
                                }
                            }
                        }
                    }

                    break;
                }
                return;
            }
            case 7://三个都选择了
            {
                // All three are picked. The selected type's button is left as it is. The other
                // type's button is disabled, then re-enabled only if its product offers the exact
                // day-and-time pair.
                if (day_textView != null && time_textView != null) {
                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {
                            //当前选中的课种无需进行置灰、不置灰处理
                        } else {
                            //需要判断选择的是哪个课种，另外的进行置灰、不置灰处理
                            if (experienceView.isSelected()) {
                                priceView.setSelected(false);
                                priceView.setEnabled(false);
                            } else {
                                experienceView.setSelected(false);
                                experienceView.setEnabled(false);
                            }
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                                if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                    for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                        CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                        if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                            switchTypeStatus(data.productList.get(k));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Days are limited to those where the selected type's product offers the
                    // picked time.
                    for (int m = 0; m < weekGroup.views.size(); m++) {
                        weekGroup.views.get(m).setEnabled(false);
                    }
                    // 刷新星期几的可点击状态
                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {

                                for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                    CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);

                                    if (classTimeOption.timeKey.equals(time_textView.getTag(R.id.time_key))) {
                                        enableWeekItem(data.productList.get(k).dayList.get(i));

                                    }
                                }
                            }
                        }
                    }

                    // Times are limited to those the selected type's product offers on the picked
                    // day.
                    for (int m = 0; m < timeGroup.views.size(); m++) {
                        timeGroup.views.get(m).setEnabled(false);

                    }
                    // 刷新上课时间的可点击状态

                    for (int k = 0; k < data.productList.size(); k++) {
                        if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {
                            for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {

                                if (data.productList.get(k).dayList.get(i).dayKey.equals(day_textView.getTag(R.id.day_key))) {
                                    for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                        CourseSaleSchedule.ClassTimeOption classTimeOption = data.productList.get(k).dayList.get(i).timeList.get(j);
                                        enableTimeItem(classTimeOption);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
                return;
            }
        }

        // Reached only after a case breaks rather than returns. It shows either the matched class
        // or the default price and hint.
        updateSelectedClass();
    }

    /**
     * Sets the prompt for whatever is still missing among day and time. When both are picked, no
     * branch runs and the text keeps its last value.
     */
    private void updateHintTitle() {
        Logger.d(TAG, "switchHintTitle isSelectWeek:" + isWeekSelected +
                " isSelectTime:" + isTimeSelected + " isTimeQuantum:" + hasTimeQuantum);
        if (!isWeekSelected && !isTimeSelected) {
            if (hasTimeQuantum)//上课时段
            {
                courseTimeView.setText("请选择上课时段 每天上课时间");
            } else {
                courseTimeView.setText("请选择每周上课时间 每天上课时间");
            }
        } else if (!isWeekSelected) {
            if (hasTimeQuantum)//上课时段
            {
                courseTimeView.setText("请选择上课时段");
            } else {
                courseTimeView.setText("请选择每周上课时间");
            }
        } else if (!isTimeSelected) {
            courseTimeView.setText("请选择每天上课时间");
        }
    }

    /**
     * Needs all three flags, both tag views and one selected type button. It scans the product of
     * the selected type for the picked dayKey and timeKey. The loops do not stop on a match, so if
     * several entries match, the last one is kept.
     */
    private void updateSelectedClass() {
        if (isCourseTypeSelected && isWeekSelected && isTimeSelected && selectedWeekView != null &&
                selectedTimeView != null && (experienceView.isSelected() || priceView.isSelected())) {

            for (int k = 0; k < data.productList.size(); k++) {
                if (data.productList.get(k).type == (experienceView.isSelected() ? 1 : 0)) {

                    for (int i = 0; i < data.productList.get(k).dayList.size(); i++) {
                        if (data.productList.get(k).dayList.get(i).dayKey.equals(selectedWeekView.getTag(R.id.day_key))) {
                            for (int j = 0; j < data.productList.get(k).dayList.get(i).timeList.size(); j++) {
                                if (data.productList.get(k).dayList.get(i).timeList.get(j).timeKey.equals(selectedTimeView.getTag(R.id.time_key))) {
                                    // On a match the header, class date, price and plan arrow all
                                    // switch to this class, and the "from" price marker is hidden.
                                    // For example, a trial Mon 9:00 entry shows its own price in
                                    // place of defaultPrice.
                                    setCourseInfo(data.productList.get(k));//课程教室根据当前选择刷新下

                                    firstNumberView.setVisibility(View.VISIBLE);
                                    firstNumberView.setText(data.productList.get(k).dayList.get(i).timeList.get(j).classDateTxt);

                                    moneyView.setText(data.productList.get(k).dayList.get(i).timeList.get(j).price);
                                    qiView.setVisibility(View.GONE);
                                    arrowsView.setVisibility(View.VISIBLE);
                                    courseTimeView.setTextColor(Color.parseColor("#FF845D"));

                                    courseTimeView.setText(data.productList.get(k).dayList.get(i).timeList.get(j).classDateTxt);
                                    // These two fields are what the buy and plan taps need. If no
                                    // entry matches, they stay null as cleared in refreshSelection
                                    // and the screen is not changed here.
                                    selectedClassTime = data.productList.get(k).dayList.get(i).timeList.get(j);
                                    selectedCourse = data.productList.get(k);
                                }
                            }
                        }
                    }

                }
            }

        } else {

            // Any incomplete selection brings back the prompt, the default price, the "from" price
            // marker and the plain hint color, and hides the arrow and class info.
            updateHintTitle();
            moneyView.setText(defaultPrice);
            arrowsView.setVisibility(View.INVISIBLE);
            courseTimeView.setTextColor(Color.parseColor("#728CA3"));

            qiView.setVisibility(View.VISIBLE);
            firstNumberView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Disables and deselects both type buttons, then re-enables the type of each product. It
     * leaves isCourseTypeSelected unchanged, so callers must keep that flag in step themselves.
     */
    private void resetTypeStatus() {
        if (data == null) {
            return;
        }
        experienceView.setEnabled(false);
        experienceView.setSelected(false);
        priceView.setEnabled(false);
        priceView.setSelected(false);
        for (int k = 0; k < data.productList.size(); k++) {
            switchTypeStatus(data.productList.get(k));


        }
    }

    /**
     * Only ever enables buttons and never disables them. Product types other than 0 and 1 are
     * ignored.
     */
    private void switchTypeStatus(
            CourseSaleSchedule.ProductSchedule product) {
        Logger.d(TAG, "switchTypeStatus  重置课程类型  product.type:" + product.type);

        if (product.type == 0) {//正式课程
            priceView.setEnabled(true);
        } else if (product.type == 1)//体验课
        {
            experienceView.setEnabled(true);
        }

    }

    /**
     * 重置周几上课
     */
    private void enableWeekItem(CourseSaleSchedule.DaySchedule schedule) {
        // Enables every day tag whose day_key tag equals the entry's dayKey. Other tags are left
        // as they are, so callers disable the group first.
        Logger.d(TAG, "switchGroupWeekItemStatus  重置周几上课");
        for (int i = 0; i < weekGroup.views.size(); i++) {
            TextView weekView = (TextView) weekGroup.views.get(i);
            if (weekView.getTag(R.id.day_key).equals(schedule.dayKey)) {
                weekGroup.views.get(i).setEnabled(true);
            }
        }
    }

    /**
     * 重置每天上课时间
     */
    private void enableTimeItem(CourseSaleSchedule.ClassTimeOption time) {
        // Enables every time tag whose time_key tag equals the option's timeKey. It never disables
        // a tag, so callers disable the group first.
        Logger.d(TAG, "switchGroupTimeItemStatus  重置每天上课时间");
        for (int j = 0; j < timeGroup.views.size(); j++) {
            TextView timeView = (TextView) timeGroup.views.get(j);
            if (timeView.getTag(R.id.time_key).equals(time.timeKey)) {
                timeGroup.views.get(j).setEnabled(true);
            }
        }
    }


    /**
     * Fills the header for one product. Trial products get a fixed notice. Other products get a
     * sentence where the join count and the rest of the text have different colors. For example, a
     * joinNum of "120" colors characters 0 to 3 with the first color and the rest with the second.
     */
    public void setCourseInfo(
            CourseSaleSchedule.ProductSchedule course) {
        firstTitleView.setText(course.title);
        if (course.type == 1) {
            firstDescView.setText("所有体验课每人只有一次报名机会");
        } else {
            String msg = course.joinNum + "位小朋友加入学堂";
            SpannableStringBuilder spanStr = new SpannableStringBuilder(msg);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fb4d28")), 0, course.joinNum.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#728ca3")), course.joinNum.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            firstDescView.setText(spanStr);
        }
    }

    /**
     * Must be set before the dialog is shown, as the schedule URL and the stats use it.
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Read in onViewCreatedImpl and again whenever the selection becomes incomplete.
     */
    public void setDefaultPrice(String defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    /**
     * Only used for the extra submit stat and the order page argument.
     */
    public void setFrom(String from) {
        this.from = from;
    }
}
