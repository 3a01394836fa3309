/*
 * Shows the user's reading level, star progress toward the next level, the current mission's books
 * and the course validity date, with controls to open a book or go to purchase. onViewCreatedImpl
 * reads the MissionDetailInfo and a trial flag from the fragment arguments, and bindData fills
 * every view from them in one pass. The trial flag changes how the screen is laid out, which book
 * the start button opens and which analytics event each tap sends. Taps on books, the start button
 * and the purchase views are all forwarded to the GradedActionListener, which must be set through
 * setListener before the user can tap anything.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.display.round.RoundDisplayTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.HorizontalListView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;
import com.cyvorio.rc.widgets.ScaleTextView;

/**
 * 分级阅读：通测完成，支付
 */
public class GradedFinishPayFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{

    @AttachViewId(R.id.iv_user_icon)
    ImageView userIcon;

    @AttachViewId(R.id.tv_user_name)
    TextView userName;

    @AttachViewId(R.id.tv_level_1)
    TextView level1Text;

    @AttachViewId(R.id.ll_line2)
    LinearLayout line2Layout;

    @AttachViewId(R.id.tv_level_2)
    TextView level2Text;

    @AttachViewId(com.cyvorio.dotread.R.id.tv_precent)
    TextView precentText;

    @AttachViewId(R.id.tv_mission_name)
    TextView missionNameText;

    @AttachViewId(R.id.hs_book)
    HorizontalListView bookList;

    @AttachViewId(R.id.tv_start)
    ScaleTextView startButton;

    @AttachViewId(R.id.tv_deadline)
    TextView deadlineText;

    @AttachViewId(R.id.tv_yanchang)
    ScaleTextView yanchangButton;

    @AttachViewId(R.id.iv_arrow)
    ImageView arrowIcon;

    @AttachViewId(R.id.lav_discount)
    LottieAnimationView discountAnimation;

    /**
     * Set once from the 'params_data' argument and read by bindData, the item click listener and
     * onClick.
     */
    private MissionDetailInfo data;

    /**
     * True for the trial variant: it hides the second level line and the deadline, relabels both
     * buttons, and makes the start button open the middle book instead of sending -1.
     */
    private boolean isExperience;

    /**
     * Receives every navigation request and is used without a null check, so it must be set before
     * any click reaches this fragment.
     */
    private GradedActionListener listener;

    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_finish_test_finish_pay, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        StatsReporter.sendStats("399", null, true);
        // When there are no arguments, data stays null and isExperience stays false; bindData then
        // reads data without a check, so this fragment depends on being created with the
        // 'params_data' argument.
        if (getArguments() != null) {
            data = (MissionDetailInfo) getArguments().getSerializable("params_data");
            isExperience = getArguments().getBoolean("params_is_experience");
        }
        bindData();
    }

    private void bindData() {
        ImageLoader.getInstance().loadImage(data.teacherHeadImg, new RoundDisplayTarget(userIcon, Integer.valueOf(Color.WHITE), Units.ONE_DP * 3), R.drawable.graded_home_user_icon_default, null);
        // The discount animation is only ever made visible here; when the flag is false it keeps
        // whatever visibility the layout gives it.
        if (data.isShowDiscountTag) {
            discountAnimation.setScale(0.5f);
            discountAnimation.setVisibility(View.VISIBLE);
        }

        userName.setText("Hi " + AppUtils.getLoginUser().userName + "小朋友");

        level1Text.setText("Lv" + data.level);

        // Trial mode hides the second level line with GONE and the deadline with INVISIBLE, which
        // keeps its space. It also restyles the start button as transparent 16 dp text in the
        // color_899fb3 color.
        if (isExperience) {
            line2Layout.setVisibility(View.GONE);
            missionNameText.setText("体验课程");
            deadlineText.setVisibility(View.INVISIBLE);
            yanchangButton.setText("开启完整课程");
            startButton.setText("进入体验课程 >");
            startButton.setBackgroundColor(Color.TRANSPARENT);
            startButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_899fb3));
        } else {
            // Paid mode shows the current and the next level, e.g. level 3 gives Lv3 and Lv4.
            level2Text.setText("Lv" + (data.level + 1));

            // Share of the level's stars already gained, e.g. 45 of 60 stars gives 75.0. The int
            // cast below truncates, so 119 of 120 (99.17) shows 99%.
            float percent = data.gainedStar * 100.0f / data.levelStar;
            // 进度不足1%时显示为1%
            if (percent > 0 && percent < 1) {
                precentText.setText("1%");
            } else {
                precentText.setText((int) percent + "%");
            }

            missionNameText.setText("Lv" + data.level + " " + data.missionName);
        }

        // BookAdapter subtracts two dividers from the list width, so this must be set before the
        // posted runnable reads getDividerWidth.
        bookList.setDividerWidth(Units.ONE_DP * 14);

        // Posted so the adapter is built after the list has been laid out; before layout getWidth
        // returns 0, and the item sizes derived from it would not match the list.
        bookList.post(new Runnable() {
            @Override
            public void run() {
                BookAdapter adapter = new BookAdapter(getActivity(), bookList.getWidth(), bookList.getDividerWidth());
                adapter.setItems(data.bookList);
                bookList.setAdapter(adapter);
            }
        });
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AnalyticsUtils.trackEventName("b_book_main_book_cover");

                // The adapter holds this same list, so the clicked position i maps directly to
                // data.bookList.get(i).
                int bookId = data.bookList.get(i).bookId;
                listener.openBookTask(bookId);
            }
        });

        // The date is formatted and set in both modes, even though trial mode makes the text
        // invisible.
        deadlineText.setText("阅读课程有效期至 " + TimeFormatUtils.formatDate(data.deadline));

        // The arrow, the extend button and the discount animation all lead to purchase through
        // onClick; the start button opens a book.
        arrowIcon.setOnClickListener(this);
        yanchangButton.setOnClickListener(this);
        discountAnimation.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                // Stays -1 in paid mode, and in trial mode when the book list is null or empty.
                int bookId = -1;
                if (isExperience) {
                    AnalyticsUtils.trackEventName("b_book_main_enter_trail");

                    if (data.bookList != null && !data.bookList.isEmpty()) {
                        // Trial mode opens the middle book: 5 books give index 2 because the
                        // division rounds down, and 4 books also give index 2, the third book.
                        bookId = data.bookList.get(data.bookList.size() / 2).bookId;
                    }
                } else {
                    AnalyticsUtils.trackEventName("b_book_main_enter_course");
                }
                listener.openBookTask(bookId);
                break;
            case R.id.iv_arrow:
            case R.id.tv_yanchang:
            case R.id.lav_discount:
                // Each purchase entry point reports a new-purchase event for trial users and an
                // extension event for paid users before opening purchase.
                if (isExperience) {
                    AnalyticsUtils.trackEventName("b_book_main_purchase_new");
                } else {
                    AnalyticsUtils.trackEventName("b_book_main_purchase_extend");
                }
                listener.openPurchase();
                break;
            case R.id.tv_deadline:
                listener.openPurchase();
                break;
        }
    }

    /**
     * Feeds the horizontal book strip. It sizes each cover so that three covers and two dividers
     * fill the list's width, and marks each book with its long tag or a trial badge.
     */
    private static class BookAdapter extends BaseListAdapter<MissionDetailInfo.BookItem> {

        private final int itemWidth;
        private final int itemHeight;

        public BookAdapter(Context context, int totalWidth, int dividerWidth) {
            super(context);

            // Three items and two dividers fill the width: for example, 1080 px with 42 px
            // dividers gives (1080 - 84) / 3 = 332 px.
            itemWidth = (int) ((totalWidth - dividerWidth * 2) / 3f);
            // Keeps an 86:123 cover ratio: a width of 332 px gives 332 * 123 / 86 = 474.8,
            // truncated to 474 px.
            itemHeight = (int) (itemWidth * 123 / 86f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // The label and status badge are set for every position, including reused views.
            if( convertView == null ){
                // Sizes are applied only when a row view is created and reused views keep them,
                // which works because every item in one adapter has the same size.
                convertView = View.inflate(context, R.layout.item_graded_book, null);
                vh = new ViewHolder();
                vh.coverImage = (ImageView) convertView.findViewById(R.id.iv_book);
                vh.statusImage = (ImageView) convertView.findViewById(R.id.iv_book_status);
                vh.labelLayout = (FrameLayout) convertView.findViewById(R.id.fl_label);
                vh.labelText = (TextView) convertView.findViewById(R.id.label_text);
                vh.bookLayout = (RelativeLayout) convertView.findViewById(R.id.rl_book);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                vh.coverImage.setLayoutParams(lp);

                // The book container is 12 dp taller than the cover it holds.
                ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(itemWidth, itemHeight + Units.ONE_DP * 12);
                vh.bookLayout.setLayoutParams(lp2);

                convertView.requestLayout();

                convertView.setTag(vh);
            } else
                vh = (ViewHolder) convertView.getTag();

            // The cover image, label and badge are rebound for every position, including reused views.
            MissionDetailInfo.BookItem readBookItem = getItem(position);
            // A long tag takes precedence over the trial badge, so a book that has both shows only
            // the tag.
            if (!TextUtils.isEmpty(readBookItem.longTag)) {
                vh.labelLayout.setVisibility(View.VISIBLE);
                vh.labelText.setText(readBookItem.longTag);
                vh.statusImage.setVisibility(View.GONE);
            } else if (readBookItem.canExperience){
                vh.statusImage.setBackgroundResource(R.drawable.icon_graded_experience);
                vh.statusImage.setVisibility(View.VISIBLE);
                vh.labelLayout.setVisibility(View.GONE);
            } else {
                vh.statusImage.setVisibility(View.GONE);
                vh.labelLayout.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().loadImage(readBookItem.imgUrl, new RoundedImageDisplayer(vh.coverImage, Units.ONE_DP * 6), R.drawable.book_cover_default, null);
            return convertView;
        }

        private static final class ViewHolder{
            ImageView coverImage;
            ImageView statusImage;
            RelativeLayout bookLayout;
            FrameLayout labelLayout;
            TextView labelText;
        }
    }
}
