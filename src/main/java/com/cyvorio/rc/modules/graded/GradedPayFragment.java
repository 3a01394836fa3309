/*
 * Shows the paid-but-not-joined page: the teacher avatar, a greeting, progress from the current
 * level to the next, the course's books, the course deadline and two buttons. The parent passes
 * the course summary under "params_data" and an optional experience flag, and must call
 * setListener before any tap, because every click is forwarded to the GradedActionListener.
 * fillContent runs once the view exists and reads the summary fields without null checks, so the
 * arguments must carry the summary. The book strip is filled after layout through a posted
 * Runnable, because the adapter sizes three covers from the list's measured width.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Context;
import android.os.Bundle;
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

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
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

public class GradedPayFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.iv_user_icon)
    ImageView userIcon;
    @AttachViewId(R.id.tv_user_name)
    TextView userName;
    @AttachViewId(R.id.tv_level_1)
    TextView level1Text;
    @AttachViewId(R.id.tv_level_2)
    TextView level2Text;
    @AttachViewId(com.cyvorio.dotread.R.id.tv_precent)
    TextView percentText;
    @AttachViewId(R.id.tv_mission_name)
    TextView missionName;
    @AttachViewId(R.id.hs_book)
    HorizontalListView bookList;
    @AttachViewId(R.id.tv_start)
    ScaleTextView startButton;
    @AttachViewId(R.id.tv_deadline)
    TextView deadlineText;
    @AttachViewId(R.id.tv_yanchang)
    ScaleTextView extendButton;

    private MissionDetailInfo mainInfo;
    /**
     * Receives every click. It is set by the parent before the fragment is shown and is not
     * null-checked here.
     */
    private GradedActionListener listener;
    /**
     * Read from "params_is_experience"; it is false when the key is absent, and only changes which
     * analytics event the extend button sends.
     */
    private boolean isExperience;

    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_graded_finish_test_finish_pay, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        StatsReporter.sendStats("399", null, true);
        if (getArguments() != null) {
            mainInfo = (MissionDetailInfo) getArguments().getSerializable("params_data");
            isExperience = getArguments().getBoolean("params_is_experience");
        }
        fillContent();
    }

    private void fillContent() {
        ImageLoader.getInstance().loadImage(mainInfo.teacherHeadImg, new RoundDisplayTarget(userIcon, -1, 3 * Units.ONE_DP), R.drawable.graded_home_user_icon_default, null);
        userName.setText("Hi " + AppUtils.getUserInfo().userName + "小朋友");
        level1Text.setText("Lv" + mainInfo.level);
        level2Text.setText("Lv" + (mainInfo.level + 1));
        // Progress toward the next level as a percentage. A value above 0 but below 1 is shown as
        // "1%" so a small gain never reads as zero; other values are truncated. For example, 1 of
        // 200 stars gives 0.5 and shows "1%", while 57 of 200 gives 28.5 and shows "28%".
        float precent = (mainInfo.gainedStar * 100f / mainInfo.levelStar);
        if (precent > 0 && precent < 1) {
            percentText.setText("1%");
        } else {
            percentText.setText((int) precent + "%");
        }
        missionName.setText("Lv" + mainInfo.level + " " + mainInfo.missionName);

        extendButton.setBackgroundColor(0);
        extendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        bookList.setDividerWidth(14 * Units.ONE_DP);
        // The width is read inside post so the adapter gets the list's laid-out width rather than
        // the zero a view reports before layout.
        bookList.post(new Runnable() {

            @Override
            public void run() {
                BookAdapter adapter = new BookAdapter(getActivity(), bookList.getWidth(), bookList.getDividerWidth());
                adapter.setItems(mainInfo.bookList);
                bookList.setAdapter(adapter);
            }
        });

        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AnalyticsUtils.trackEventName("b_book_main_book_cover");
                int bookId = mainInfo.bookList.get(position).bookId;
                // Every book cover leads to the class group, the same place as the start button,
                // whichever position was tapped.
                listener.openClassGroup();
            }

        });

        deadlineText.setText("阅读课程有效期至 " + TimeFormatUtils.formatDate(mainInfo.deadline));

        extendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths open renewal payment; only the tracked event differs between
                // experience and regular users.
                if (isExperience) {
                    AnalyticsUtils.trackEventName("b_book_main_purchase_new");
                } else {
                    AnalyticsUtils.trackEventName("b_book_main_purchase_extend");
                }
                listener.openRenewPay();
            }
        });

        startButton.setText("进入课程");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openClassGroup();
            }
        });
    }

    /**
     * Lays books out three to a visible row: each cover's width is the list width minus two
     * dividers, divided by three, and its height keeps a 123:86 ratio.
     */
    private static class BookAdapter extends SingleTypeAdapter<MissionDetailInfo.BookItem> {

        private final int itemHeight;
        private final int itemWidth;

        public BookAdapter(Context context, int width, int space) {
            super(context);
            // With a width of 900 and a divider of 42: (900 - 84) / 3 = 272 for the width, and 272
            // * 123 / 86 = 389.02, truncated to 389, for the height.
            itemWidth = (int) ((width - space * 2) / 3f);
            itemHeight = (int) (itemWidth * 123 / 86f);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder holder;
            // The sizes are set only when a row view is first inflated. The tag, status badge and
            // cover image are refreshed on every call, so recycled views show the current book.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_graded_book, null);
                holder = new BookViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_book);
                holder.statusView = (ImageView) convertView.findViewById(R.id.iv_book_status);

                holder.labelLayout = (FrameLayout) convertView.findViewById(R.id.fl_label);
                holder.labelText = (TextView) convertView.findViewById(R.id.label_text);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_book);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.coverView.setLayoutParams(params);
                // The row's root is 12 * Units.ONE_DP taller than the cover, which leaves room
                // below the image inside the row.
                holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight + Units.ONE_DP * 12));
                convertView.requestLayout();
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            MissionDetailInfo.BookItem info = getItem(position);
            // A non-empty long tag wins and hides the status badge. Without one, the experience
            // badge shows only when canExperience is true, and otherwise both are hidden.
            if (!TextUtils.isEmpty(info.longTag)) {
                holder.labelLayout.setVisibility(View.VISIBLE);
                holder.labelText.setText(info.longTag);
                holder.statusView.setVisibility(View.GONE);
            } else {
                if (info.canExperience) {
                    holder.statusView.setBackgroundResource(R.drawable.icon_graded_experience);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.labelLayout.setVisibility(View.GONE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.labelLayout.setVisibility(View.GONE);
                }
            }
            ImageLoader.getInstance().loadImage(info.imgUrl, new RoundedImageDisplayer(holder.coverView, Units.ONE_DP * 6), R.drawable.book_cover_default, null);
            return convertView;
        }

        private static final class BookViewHolder {

            ImageView coverView;
            ImageView statusView;
            RelativeLayout rootLayout;
            FrameLayout labelLayout;
            TextView labelText;
        }
    }
}
