/*
 * Builds the rows of a course list, one per class of a level. Each row has a header with the class
 * name and its stars, and up to three book covers below it. getView fills the header from the
 * unlock state; bindBook then wires each cover either to open the book's task page or to a locked
 * response, and unused slots are cleared. The ClassLevelInfo given through setInfo decides whether
 * a tap shows the purchase dialog instead, so it must be set before any cover is tapped.
 * Navigation goes through the fragment passed to the constructor, which also supplies the activity
 * used as context.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ClassLevelInfo;
import com.cyvorio.rc.modules.graded.GradedNotifier;
import com.cyvorio.rc.modules.graded.GradedTaskFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

public class GradedCourseAdapter extends BaseListAdapter<ClassLevelInfo.ClassInfo> {
    /**
     * These sizes are fixed once, at construction, from the screen width the caller passes in.
     */
    private final int cardWidth,cardHeight, columnWidth;
    private BaseFragment fragment;
    private ClassLevelInfo info;

    public GradedCourseAdapter(BaseFragment fragment, int screenWidth, int defaultHorizontalSpacing) {
        super(fragment.getActivity());
        this.fragment = fragment;
        columnWidth = (int) (screenWidth/3.0f);
        // Three cards share the width left after twice the horizontal spacing and 24 dp on each
        // side. With a 1080 px screen, 30 px spacing and ONE_DP of 3, that is (1080 - 60 - 144) /
        // 3 = 292 px.
        cardWidth = (int) ((screenWidth - defaultHorizontalSpacing * 2 - Units.ONE_DP * 24 * 2) / 3.0f);
        // The height keeps an 86:132 width-to-height ratio, so a 292 px card is 292 * 132 / 86,
        // about 448 px after truncation.
        cardHeight = (int) (cardWidth*132/86.0f);
    }

    public void setInfo(ClassLevelInfo info) {
        this.info = info;
    }

    @Override
     public View getView(int i, View view, ViewGroup parent) {
           CourseViewHolder holder = null;
           // A new row view gets its holder and card sizes once; recycled views reuse the holder
           // stored in their tag.
           if (view == null) {
            view = View.inflate(context,R.layout.item_graded_course,null);
            holder = new CourseViewHolder();
               holder.sectionView = (TextView) view.findViewById(R.id.tv_section);
               holder.descView = (TextView) view.findViewById(R.id.tv_desc);
               holder.starCountView = (TextView) view.findViewById(R.id.tv_star_count);
               holder.bookLayouts[0] = (RelativeLayout) view.findViewById(R.id.ll_book1);
               holder.bookLayouts[1] = (RelativeLayout) view.findViewById(R.id.ll_book2);
               holder.bookLayouts[2] = (RelativeLayout) view.findViewById(R.id.ll_book3);
               holder.bookImages[0]= (ImageView) view.findViewById(R.id.iv_book1);
               holder.bookImages[1]= (ImageView) view.findViewById(R.id.iv_book2);
               holder.bookImages[2]= (ImageView) view.findViewById(R.id.iv_book3);
               holder.labelLayouts[0] = (FrameLayout) view.findViewById(R.id.fl_label_1);
               holder.labelLayouts[1] = (FrameLayout) view.findViewById(R.id.fl_label_2);
               holder.labelLayouts[2] = (FrameLayout) view.findViewById(R.id.fl_label_3);
               holder.labelTexts[0] = (TextView) view.findViewById(R.id.label_text_1);
               holder.labelTexts[1] = (TextView) view.findViewById(R.id.label_text_2);
               holder.labelTexts[2] = (TextView) view.findViewById(R.id.label_text_3);
               holder.bookNames[0] = (TextView) view.findViewById(R.id.tv_book1_name);
               holder.bookNames[1] = (TextView) view.findViewById(R.id.tv_book2_name);
               holder.bookNames[2] = (TextView) view.findViewById(R.id.tv_book3_name);

               // One params object is shared by all three covers, each sized cardWidth by
               // cardHeight.
               RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(cardWidth,cardHeight);
               holder.bookImages[0].setLayoutParams(l);
               holder.bookImages[1].setLayoutParams(l);
               holder.bookImages[2].setLayoutParams(l);

               view.setTag(holder);
           } else {
               holder = (CourseViewHolder) view.getTag();
           }
           final ClassLevelInfo.ClassInfo k = getItem(i);
            // A class with zero or more gained stars counts as unlocked. A negative value marks it
            // locked, and the locked header then shows 0 over the class total.
            boolean isClassUnlock = k.gainedStar >= 0 ? true:false;
           if(isClassUnlock){
                holder.sectionView.setBackgroundResource(R.drawable.graded_course_frame_enable);
               holder.descView.setText("已获得星数");
               holder.starCountView.setVisibility(View.VISIBLE);
               holder.starCountView.setText(k.gainedStar + "/" + k.classStars);
           }else{
               holder.sectionView.setBackgroundResource(R.drawable.graded_course_frame_disable);
               holder.descView.setText("还未开放");
               holder.starCountView.setText("0/" + k.classStars);
               holder.starCountView.setVisibility(View.VISIBLE);
           }
           holder.sectionView.setText(k.name);
           // Lists longer than three are skipped entirely because the holder has only three slots.
           // Slots beyond the list size are cleared so a recycled row shows nothing stale there.
           int boundCount = 0;
           if (k.bookList != null && k.bookList.size() <= 3) {
               for (int position = 0; position < k.bookList.size(); position++) {
                   bindBook(position, holder, k, k.bookList.get(position), isClassUnlock);
               }
               boundCount = k.bookList.size();
           }
           // With a null book list, boundCount stays 0, so all three slots are cleared.
           for (int position = boundCount; position < 3; position++) {
               holder.bookImages[position].setImageDrawable(null);
               holder.bookImages[position].setOnClickListener(null);
               holder.bookNames[position].setText("");
               holder.labelLayouts[position].setVisibility(View.GONE);
           }
        return view;
    }

    /**
     * page is the slot index 0 to 2 and indexes every holder array. isFrameUnlock picks which
     * click behaviour the cover gets.
     */
    private void bindBook(final int page, CourseViewHolder holder, final ClassLevelInfo.ClassInfo levelItem,
                          final ClassLevelInfo.ClassInfo.BookInfo item, boolean isFrameUnlock) {
        ImageLoader.getInstance().loadImage(item.imgUrl, new RoundedImageDisplayer(holder.bookImages[page], Units.ONE_DP * 6), 0, null);
        if (isFrameUnlock) {// 已解锁
            holder.bookImages[page].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 体验班直接跳到购买界面
                    if (info.isExperience){
                        AccountManager.showPurchaseDialog(fragment,false);
                    }else {
                        // Two bundles with the same ids are built. One notifies other graded
                        // screens of the book change; the other becomes the arguments of the new
                        // task page.
                        Bundle args = new Bundle();
                        args.putString("class_id", levelItem.classId);
                        args.putString("params_book_id", "" + item.bookId);
                        GradedNotifier.notifyChangeBook(fragment, args);
                        Bundle taskArgs = new Bundle();
                        taskArgs.putString("class_id", "" + levelItem.classId);
                        taskArgs.putString("params_book_id", "" + item.bookId);
                        // This local variable shadows the adapter's fragment field, which is why
                        // the enclosing fragment is reached through GradedCourseAdapter.this.
                        GradedTaskFragment fragment = BaseFragment.newFragment(GradedCourseAdapter.this.fragment.getActivity(), GradedTaskFragment.class);
                        fragment.setArguments(taskArgs);
                        GradedCourseAdapter.this.fragment.showFragment(fragment);
                    }
                }
            });
        }else{
            holder.bookImages[page].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 体验班直接跳到购买界面
                    if (info.isExperience){
                        AccountManager.showPurchaseDialog(fragment,false);
                    }else {
                        // Locked covers still respond to taps: with the purchase dialog for an
                        // experience class, or with this toast otherwise.
                        ToastUtil.showToast(fragment.getActivity(), "还未解锁此课程");
                    }
                }
            });
        }

        // The name and the label are set on every bind, so a recycled slot shows the current
        // book's values.
        holder.bookNames[page].setText(""+item.bookName);


        // The label appears only when longTag has text; a null or empty tag hides it.
        if(!TextUtils.isEmpty(item.longTag)){
            holder.labelLayouts[page].setVisibility(View.VISIBLE);
            holder.labelTexts[page].setText(item.longTag);
        }else{
            holder.labelLayouts[page].setVisibility(View.GONE);
        }
    }

    private static class CourseViewHolder {
        TextView sectionView;//单元名
        TextView descView;
        TextView starCountView;
        /**
         * Every array has three slots, matching the three covers in the row layout and the limit
         * checked in getView.
         */
        RelativeLayout [] bookLayouts = new RelativeLayout[3];
        FrameLayout [] labelLayouts = new FrameLayout[3];
        ImageView [] bookImages = new ImageView[3];

        TextView [] labelTexts = new TextView[3];

        TextView [] bookNames  = new TextView[3];
    }
}
