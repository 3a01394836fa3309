/*
 * Shows a grid of answered questions, each cell holding a right, half-right or wrong icon and a
 * question number, with a score badge on the cell at the selected position. createAnswerHolder
 * inflates a cell and caches its six child views, and bindAnswerItem casts the item at a position
 * to Question and fills those views. In reading homework (homeworkType "13") the first question of
 * each passage also shows the passage picture and a "第N篇" label. Taps on the picture or the icon
 * all go to the one listener given to the constructor, and tags on the tapped view tell it which
 * view was tapped and at which position.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseRecyclerAdapter;
import com.solsabex.framework.imageloader.display.target.BorderImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SelectedView;

public class AnswerGridAdapter extends BaseRecyclerAdapter {
    private View.OnClickListener clickListener;
    /**
     * Starts at 0, so the first cell shows its badge until setSelectedIndex is called. Any
     * negative value hides the badge on every cell.
     */
    private int selectedIndex = 0;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createAnswerHolder.
        bindAnswerItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnswerHolder(parent, viewType);
    }

    public AnswerGridAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    /** Shows these questions, in this order. */
    public void setItems(java.util.List<?> questions) {
        setData(questions);
    }

    public ItemViewHolder createAnswerHolder(ViewGroup parent, int viewType) {

        // The view is inflated without a parent, so this call does not apply the root's layout_
        // attributes.
        View view = View.inflate(context, R.layout.overview_itemlayout, null);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        // The views are looked up once here, so binding a recycled cell reads them from the holder
        // instead of searching the tree again.
        viewHolder.cacheView(R.id.answer_icon_iv);
        viewHolder.cacheView(R.id.answer_num);
        viewHolder.cacheView(R.id.id_selected);
        viewHolder.cacheView(R.id.read_index);
        viewHolder.cacheView(R.id.read_bg_iv);
        viewHolder.cacheView(R.id.read_num);
        return viewHolder;
    }

    public void bindAnswerItem(ItemViewHolder viewHolder, int position) {
        Question question = (Question) getItem(position);
        // A null item skips all binding for this cell.
        if (null != question) {
            ImageView answerResult = (ImageView) viewHolder.getView(R.id.answer_icon_iv);
            TextView answerNum = (TextView) viewHolder.getView(R.id.answer_num);
            SelectedView selectedView = (SelectedView) viewHolder.getView(R.id.id_selected);
            View readIndex = viewHolder.getView(R.id.read_index);
            ImageView readBg = (ImageView) viewHolder.getView(R.id.read_bg_iv);
            TextView readNum = (TextView) viewHolder.getView(R.id.read_num);

            // Only the passage's first question (listIndex 0) gets the header, and parentQuestion
            // must then be non-null. For example, readingIndex 2 shows "第3篇".
            if ("13".equals(question.homeworkType) && question.listIndex == 0){
                readIndex.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(question.parentQuestion.readingPicture, new BorderImageViewTarget(readBg, Integer.valueOf(Color.parseColor("#bac9d5")), 1.0F), 0, null);
                readNum.setText("第" + ( question.parentQuestion.readingIndex+ 1) + "篇");
            }else{
                readIndex.setVisibility(View.GONE);
            }
            if (selectedIndex >= 0 && (selectedIndex == position)) {
                selectedView.setVisibility(View.VISIBLE);
                // Type 29 shows its partial firstCorrectScore in the badge. Other types show 100
                // when firstRight is set and 0 when it is not.
                if (question.questionType == 29) {
                    selectedView.setScore(question.firstCorrectScore);
                } else {
                    if(question.firstRight)
                        selectedView.setScore(100);
                    else
                        selectedView.setScore(0);
                }
            } else {
                selectedView.setVisibility(View.GONE);
            }
            // For type 29 the icon comes from the score: exactly 50 gives the half icon, any other
            // positive score such as 30 gives the right icon, and 0 or below gives the wrong icon.
            if (question.questionType == 29) {
                int res;
                if (question.firstCorrectScore > 0) {
                    if (question.firstCorrectScore == 50) {
                        res = R.drawable.half_right_answer;
                    } else {
                        res = R.drawable.right_answer;
                    }
                } else {
                    res = R.drawable.wrong_answer;
                }
                answerResult.setImageResource(res);
            } else {
                answerResult.setImageResource(question.firstRight ? R.drawable.right_answer : R.drawable.wrong_answer);
            }
            // Reading homework numbers questions by listIndex + 1, so numbering restarts in each
            // passage. Other homework numbers by grid position + 1.
            if ("13".equals(question.homeworkType)){
                answerNum.setText("" + (question.listIndex + 1));
            }else{
                answerNum.setText("" + (position + 1));
            }
            readBg.setOnClickListener(clickListener);
            answerResult.setOnClickListener(clickListener);
            // tag_first is true for the picture and false for the icon, and tag_second holds the
            // position. Together they let the shared listener tell the two targets and the cell
            // apart.
            readBg.setTag(R.id.tag_first,true);
            readBg.setTag(R.id.tag_second,position);
            answerResult.setTag(R.id.tag_first,false);
            answerResult.setTag(R.id.tag_second,position);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // A full rebind is needed so the previously selected cell hides its badge as well.
        notifyDataSetChanged();
    }


    /** A holder that finds its views once, by id, and hands them out again. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final android.util.SparseArray<View> views = new android.util.SparseArray<View>();

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void cacheView(int id) {
            // A missing id stores null, which getView treats as not cached and searches for again.
            views.put(id, itemView.findViewById(id));
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
