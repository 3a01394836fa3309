/*
 * Shows an end-of-course summary for a mission: the user's name, study days, time, books and
 * characters read, the days left until the next level, and a horizontal strip of unread books. The
 * data arrives as a MissionDetailInfo under "params_data" in the arguments. bindContent fills the
 * texts, and the strip's adapter is built in a posted runnable once the strip's width is known.
 * The start button hands off to GradedActionListener.openPayPage.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.HorizontalListView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;
import com.cyvorio.rc.widgets.ScaleTextView;

public class GradedExpiredFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.tv_user_name)
    TextView nameView;
    @AttachViewId(R.id.tv_desc)
    TextView descView;
    @AttachViewId(R.id.tv_time)
    TextView timeView;
    @AttachViewId(R.id.tv_books)
    TextView booksView;
    @AttachViewId(R.id.tv_numbers)
    TextView numbersView;
    @AttachViewId(R.id.tv_mission_name)
    TextView missionView;
    @AttachViewId(R.id.hs_book)
    HorizontalListView bookStrip;
    @AttachViewId(R.id.tv_start)
    ScaleTextView startView;
    /**
     * Filled from the arguments in onViewCreatedImpl before bindContent reads it.
     */
    private MissionDetailInfo expiredData;
    private GradedActionListener listener;
    private boolean experience;

    /**
     * The start button calls this listener's openPayPage, so it has to be set before the user can
     * tap start.
     */
    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_graded_home_expired, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Reports a stats event each time the view is created.
        StatsReporter.sendStats("399", null, true);
        if (getArguments() != null) {
            expiredData = (MissionDetailInfo) getArguments().getSerializable("params_data");
            experience = getArguments().getBoolean("params_is_experience");
        }
        bindContent();
    }

    private void bindContent() {
        nameView.setText("- " + AppUtils.getUserInfo().userName + "小朋友 -");
        // The summary texts, mission text and book strip are filled only when the nested
        // expiredData is present. The start button is bound in either case.
        if (expiredData.expiredData != null) {
            // Html.fromHtml turns the markup into spans. learnDays sits inside a font tag, so the
            // day count is drawn in its own color.
            Spanned descText = Html.fromHtml("<br>恭喜你顺利完成课程<br/>你在学习布克阅读的<font color='#4894ff'>" + expiredData.expiredData.learnDays + "天</font>里的成果");
            descView.setText(descText);
            timeView.setText(expiredData.expiredData.learnTime);
            booksView.setText(expiredData.expiredData.readBookCount);
            numbersView.setText(expiredData.expiredData.readCharacter);

            // leftDays and nextLevel are each wrapped in a colored font tag. For example, leftDays
            // 5 and nextLevel 3 render with "5天" and "LV3" highlighted.
            Spanned missionDesc = Html.fromHtml("继续学习<font color='#ffa27a'>" + expiredData.expiredData.leftDays + "天</font>，就能达到<font color='#ff834e'>LV" + expiredData.expiredData.nextLevel + "</font>咯");
            missionView.setText(missionDesc);
            // The 14dp gap is read back by the adapter through getDividerWidth, so the item width
            // calculation uses the same spacing.
            bookStrip.setDividerWidth(Units.ONE_DP * 14);
            // Posted so the strip has been measured and getWidth returns its real width, not 0.
            bookStrip.post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    BookAdapter adapter = new BookAdapter(getActivity(), bookStrip.getWidth(), bookStrip.getDividerWidth());
                    adapter.setItems(expiredData.expiredData.unreadBookList);
                    bookStrip.setAdapter(adapter);
                }
            });
        }
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openPayPage();
            }
        });
    }


    /**
     * Sizes each book so that three covers and two gaps fill the strip's width. The cover height
     * follows an 86:123 width-to-height ratio.
     */
    private static class BookAdapter extends SingleTypeAdapter<MissionDetailInfo.BookItem> {
        private final int itemWidth;
        private final int itemHeight;

        public BookAdapter(Context context, int viewportWidth, int itemGap) {
            super(context);
            // Three items need two gaps. For example, a viewport of 1000px and a gap of 42px gives
            // (1000 - 84) / 3 = 305.33, truncated to 305.
            itemWidth = (int) ((viewportWidth - itemGap * 2) / 3.0f);
            // itemWidth * 123 is integer arithmetic before the float division. With width 305:
            // 37515 / 86 = 436.2, so the height is 436.
            itemHeight = (int) (itemWidth * 123 / 86.0f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BookItemHolder mHolder;
            // Sizes are applied only when a view is inflated. A recycled view keeps them, which
            // holds because both sizes are fixed per adapter.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_graded_book, null);
                mHolder = new BookItemHolder();
                mHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_book);
                mHolder.statusView = (ImageView) convertView.findViewById(R.id.iv_book_status);
                mHolder.labelLayout = (FrameLayout) convertView.findViewById(R.id.fl_label);
                mHolder.labelView = (TextView) convertView.findViewById(R.id.label_text);
                mHolder.bookLayout = (RelativeLayout) convertView.findViewById(R.id.rl_book);
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                mHolder.coverView.setLayoutParams(lParams);
                // The outer book layout is 12dp taller than the cover, leaving room below it.
                LinearLayout.LayoutParams plParams = new LinearLayout.LayoutParams(itemWidth, itemHeight + Units.ONE_DP * 12);
                mHolder.bookLayout.setLayoutParams(plParams);
                convertView.requestLayout();
                convertView.setTag(mHolder);
            } else {
                mHolder = (BookItemHolder) convertView.getTag();
            }
            MissionDetailInfo.BookItem bookItem = getItem(position);
            // The cover image and badges are rebound on each call, with a placeholder drawable
            // shown while the cover loads.
            ImageLoader.getInstance().loadImage(bookItem.imgUrl, new RoundedImageDisplayer(mHolder.coverView, Units.ONE_DP * 6), R.drawable.book_cover_default, null);
            // The three badge states are exclusive: a non-empty longTag label takes precedence
            // over the experience icon. Every branch sets the visibility of both views, so a
            // recycled row never keeps a badge from its previous item.
            if (!TextUtils.isEmpty(bookItem.longTag)) {
                mHolder.labelLayout.setVisibility(View.VISIBLE);
                mHolder.labelView.setText(bookItem.longTag);
                mHolder.statusView.setVisibility(View.GONE);
            } else if (bookItem.canExperience) {
                mHolder.statusView.setBackgroundResource(R.drawable.icon_graded_experience);
                mHolder.statusView.setVisibility(View.VISIBLE);
                mHolder.labelLayout.setVisibility(View.GONE);
            } else {
                mHolder.statusView.setVisibility(View.GONE);
                mHolder.labelLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the views of one book row; it is stored as the convertView tag.
         */
        private static final class BookItemHolder {
            ImageView coverView;
            ImageView statusView;
            RelativeLayout bookLayout;
            FrameLayout labelLayout;
            TextView labelView;
        }
    }
}
