/*
 * Shows a renewal page for a live class. It reads course, class and lesson ids plus a teacher
 * photo url from the fragment arguments and requests renewal details for them. It then fills the
 * page from the returned ClassStatusInfo. onViewCreatedImpl binds every view before calling
 * loadDefaultData; onProcess builds the GET request; onGet stores the response in renewInfo and
 * calls bindRenewInfo, which writes to those views. The renew button opens a
 * ClassOptionPurchaseFragment dialog priced from renewInfo, and a payment-success broadcast closes
 * the page.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.ClassStatusInfo;
import com.cyvorio.rc.base.bean.VipProductInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.award.ClassOptionPurchaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class LivingRenewCostFragment extends BaseFragment<MainNavigationFragment> {

    private int courseId;
    private String classId;
    private String lessonId;
    private String teacherHeadUrl;

    private ImageView bgView;
    private ImageView headView;
    private TextView nameText;
    private TextView greetingsText;
    private TextView renewTitleText;
    private TextView knowCountText;
    private TextView starCountText;
    private TextView tryCourseCountText;
    private TextView coinCountText;
    private View coinAwardLayout;
    private TextView priceText;
    private TextView signCountText;
    private TextView renewActionText;

    private ClassStatusInfo renewInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        this.setTitleStyle(TITLE_STYLE_NONE);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 and getString returns null for a missing key, so absent
            // arguments leave courseId at 0 and the ids null.
            courseId = arguments.getInt("living_task_course_id");
            classId = arguments.getString("living_task_class_id");
            lessonId = arguments.getString("living_task_lesson_id");
            teacherHeadUrl = arguments.getString("living_class_teacher_head_photo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_renew_cost, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        String title = getArguments().getString("living_task_course_name");
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);

        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);

        bgView = (ImageView) view.findViewById(R.id.iv_bg);
        headView = (ImageView) view.findViewById(R.id.iv_head);
        ImageLoader.getInstance().loadImage(this.teacherHeadUrl, new ImageViewTarget(headView), R.drawable.default_teacher_new_icon, null);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        greetingsText = (TextView) view.findViewById(R.id.tv_greetings);
        renewTitleText = (TextView) view.findViewById(R.id.tv_renew_title);
        knowCountText = (TextView) view.findViewById(R.id.tv_renew_know_count);
        starCountText = (TextView) view.findViewById(R.id.tv_renew_star_count);
        tryCourseCountText = (TextView) view.findViewById(R.id.iv_renew_trycourse_count);
        coinCountText = (TextView) view.findViewById(R.id.tv_coin_count);
        coinAwardLayout = view.findViewById(R.id.ll_coin_award);
        priceText = (TextView) view.findViewById(R.id.living_price);
        signCountText = (TextView) view.findViewById(R.id.living_sign_count);
        renewActionText = (TextView) view.findViewById(R.id.living_renew_action);
        renewActionText.setOnClickListener(clickListener);

        // Called only after every view field is assigned, because the load ends in bindRenewInfo,
        // which writes to them.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int what, int updateType, Object... params) {
        super.onProcess(what, updateType, params);
        // courseId is an int and becomes a string by concatenation; classId and lessonId are null
        // here if they were absent from the arguments.
        String url = ApiUrls.getRenewCourseInfoUrl("" + courseId, classId, lessonId);
        return new RequestBuilder<>().get(url, new ClassStatusInfo(), -1L);
    }

    @Override
    public void onGet(int what, int updateType, DataResponse response, Object... params) {
        super.onGet(what, updateType, response, params);
        // renewInfo stays null until this point, and startRenew checks for that before opening the
        // purchase dialog.
        renewInfo = (ClassStatusInfo) response;
        bindRenewInfo();
    }

    private void bindRenewInfo() {
        AnalyticsUtils.trackEventName("p_liveclass_renew");
        String name = AppUtils.getUserInfo().userName + "宝贝：";
        nameText.setText(name);
        ImageLoader.getInstance().loadImage(renewInfo.image, bgView, 0);

        // Offsets are counted against the fixed text built below. The prefix before joinWeek is 7
        // characters and the text between joinWeek and knowsGained is 6, so knowsGained starts at
        // 13 plus joinWeek's length. The 7 characters after it put starsGained at 20 plus both
        // lengths. For joinWeek "3", knowsGained "12" and starsGained "40", the ranges are 14 to
        // 16 and 23 to 25, highlighting "12" and "40". Rewording the text means recomputing these
        // numbers, and all three fields must be non-null since their length is read.
        List<VipProductInfo.PositionRange> greetingRanges = new ArrayList<>();
        greetingRanges.add(new VipProductInfo.PositionRange(
                13 + renewInfo.joinWeek.length(),
                13 + renewInfo.joinWeek.length() + renewInfo.knowsGained.length()));
        greetingRanges.add(new VipProductInfo.PositionRange(
                20 + renewInfo.joinWeek.length() + renewInfo.knowsGained.length(),
                20 + renewInfo.joinWeek.length() +  renewInfo.knowsGained.length() + renewInfo.starsGained.length()
                )); // 获得

        String greetings = "你已经加入学堂" + renewInfo.joinWeek + "周了，学到了" +
                renewInfo.knowsGained + "个知识点，获得" + renewInfo.starsGained + "颗智慧星";

        greetingsText.setText(highlightSpans(greetings, greetingRanges));

        renewTitleText.setText("- 后" + renewInfo.remainderClassNum + "节课中你将会继续获得 -");
        knowCountText.setText(renewInfo.remainderKnow);
        starCountText.setText(renewInfo.remainderStars);
        // The prefix before tryClassRemainderNum is 5 characters, so styleHintText, which styles
        // index 5 to 6, marks the first character of the count.
        String trialLessonTips = "体验课还剩" + renewInfo.tryClassRemainderNum + "节,\n报名后续课程，继续跟老师探索数学的奥秘吧";
        tryCourseCountText.setText(styleHintText(trialLessonTips));
        // TextUtils.isEmpty also covers null, so the coin row is hidden when coinNum is null,
        // empty or "0" and shown with the count otherwise.
        if (TextUtils.isEmpty(renewInfo.coinNum) || "0".equals(renewInfo.coinNum)) {
            coinAwardLayout.setVisibility(View.GONE);
        } else {
            coinAwardLayout.setVisibility(View.VISIBLE);
            coinCountText.setText(renewInfo.coinNum);
        }
        priceText.setText(renewInfo.price);
        signCountText.setText("已报名" + renewInfo.joinNum + "人");
    }

    /**
     * Applies one colour span per range to a copy of content; every start and end must lie within
     * the text, or setSpan throws.
     */
    private SpannableString highlightSpans(CharSequence content, List<VipProductInfo.PositionRange> ranges) {
        SpannableString spanContent = new SpannableString(content);
        for (int i = 0; i < ranges.size(); i++) {
            spanContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_ffe34b))
                    , ranges.get(i).start, ranges.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanContent;
    }

    /**
     * One listener serves both the back arrow and the renew button, told apart by view id; any
     * other id falls through and does nothing.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener(0) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.living_renew_action:
                    AnalyticsUtils.trackEventName("b_liveclass_renew_submit");
                    startRenew();
                    break;
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Styles exactly one character, index 5, at 15dp in bold and an accent colour; content must be
     * at least 6 characters long.
     */
    private SpannableString styleHintText(CharSequence content) {
        SpannableString hintSpan = new SpannableString(content);
        hintSpan.setSpan(new AbsoluteSizeSpan(15, true) , 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpan.setSpan(new StyleSpan(Typeface.BOLD), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534)),
                5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return hintSpan;
    }

    private void startRenew() {
        // Taps before the renewal info has arrived are ignored, since the dialog needs its price.
        if (renewInfo == null) {
            return;
        }
        ClassOptionPurchaseFragment fragment = (ClassOptionPurchaseFragment) BaseDialog.create(getActivity(), ClassOptionPurchaseFragment.class,
                0, 0, BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
        // A null result from BaseDialog.create is skipped and no dialog appears.
        if (fragment != null) {
            fragment.setCourseId("" + courseId);
            fragment.setDefaultPrice(renewInfo.price);
            fragment.setFrom("from_renew");
            fragment.show(this);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // A successful payment announced through this broadcast closes the renewal page; other
        // actions are ignored.
        if ("com.cyvorio.rc.action_living_pay_success".equals(action)) {
            this.finish();
        }
    }
}
