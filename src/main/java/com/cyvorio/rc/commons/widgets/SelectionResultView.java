/*
 * Vertical view with an optional title above a three-column RecyclerView of selectable text cells.
 * Each cell's look and click behavior depend on its integer type. ResultAdapter turns the item
 * list into cells, and in multi-column mode it pads the list with a placeholder slot and empty
 * filler slots. ResultViewHolder renders the text with QuestionTextView and sets the background
 * and height. Clicks come back to itemClickListener, which removes answer items and notifies the
 * removal listeners, or passes keyboard or slot clicks to the two single listeners. The list is
 * shared by reference, so add, remove and deselect all act on the same list, and each is followed
 * by a full refresh.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeEditLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectionResultView extends LinearLayout{

    public static class SelectionItem {

        public String text;

        /**
         * Type codes as the holder handles them: 0 is a removable answer item, 5 is a selectable
         * keyboard item, 1, 2 and 6 are shown without a click handler on different backgrounds, 3
         * is the placeholder slot with the index view shown, and 4 is an empty filler slot.
         */
        public int type = 0;
        /**
         * Only type 5 items use this flag. It keeps their selected state across rebinding.
         */
        public boolean selected;// 默认未被选中
    }

    private ResultAdapter adapter;
    private Context context;

    private boolean multiColumn;// 是否支持多列 默认不支持

    public interface OnItemClickListener {

        void onItemClick(SelectionItem item);
    }

    private ArrangeEditLayout.OnSectionSelectListener sectionSelectListener;
    private OnKeyboardSelectListener keyboardSelectListener;


    /**
     * Any number of removal listeners can be added. They are called in the order they were added,
     * once for each click that removes an answer item.
     */
    private List<OnItemRemovedListener> keyboardChangeListeners = new ArrayList<>();


    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(SelectionItem item) {
            // A type 0 click removes every item whose text equals the clicked text, including
            // duplicates and items of other types. For example, two "cat" answers both disappear,
            // and each listener then gets "cat" once. The clicked item's text must be non-null for
            // the equals call.
            if (item.type == 0) {
                Iterator<SelectionItem> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    SelectionItem _item = iterator.next();
                    if (item.text.equals(_item.text)) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                for (OnItemRemovedListener ls : keyboardChangeListeners) {
                    ls.onItemRemoved(item.text);
                }

            } else if (item.type == 5) {
                // Clicks on type 5 items only reach here the first time the item is selected. The
                // keyboard listener must be set before then.
                keyboardSelectListener.onKeyboardSelect(item.text);
            } else{
                // Only types 3 and 4 get a click handler besides 0 and 5, so this branch serves
                // the placeholder and filler slots. The section listener must be set before they
                // are clicked.
                sectionSelectListener.onSectionSelected(SelectionResultView.this);
            }
        }
    };

    public SelectionResultView(Context context, String title, int height, List<SelectionItem> itemList, boolean multiColumn){
        super(context);
        this.context = context;
        this.multiColumn = multiColumn;

        setOrientation(VERTICAL);

        if (!TextUtils.isEmpty(title)) {
            TextView tv = new TextView(this.context);
            tv.setPadding(0, 20 * Units.ONE_DP, 15 * Units.ONE_DP, 0);
            tv.setGravity(Gravity.LEFT);
            tv.setTextSize(17);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setText(title);

            addView(tv);
        }

        // The grid always has three spans, so single-column mode also lays out three items per
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 3);
        RecyclerView rv = new RecyclerView(getContext());
        rv.setLayoutManager(layoutManager);
        // The adapter keeps itemList itself, so removals and additions made through this view
        // change the caller's list as well.
        adapter = new ResultAdapter(itemList, height, multiColumn, itemClickListener);
        rv.setAdapter(adapter);
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dip2px(5);
        addView(rv, lp);
    }

    public void setSectionSelect(ArrangeEditLayout.OnSectionSelectListener listener){
        sectionSelectListener = listener;
    }

    public void setOnkeyboardselect(OnKeyboardSelectListener listener) {
        keyboardSelectListener = listener;
    }

    public static interface OnKeyboardSelectListener {

        void onKeyboardSelect(String text);
    }

    public static interface OnItemRemovedListener {

        void onItemRemoved(String text);
    }

    public void setOnKeyboardChange(OnItemRemovedListener l) {
        keyboardChangeListeners.add(l);
    }

    /**
     * Only type 5 items with equal text are cleared; the text must be non-null. The refresh then
     * rebinds them with the container unselected, so they can be clicked again.
     */
    public void deselectKeyboardItem(String text) {
        List<SelectionItem> items = adapter.getItems();
        for(SelectionItem item : items){
            if(text.equals(item.text) && item.type == 5)
                item.selected = false;
        }

        adapter.notifyDataSetChanged();
    }

    public void addAnswerItem(String text) {
        SelectionItem item = new SelectionItem();
        item.type = 0;
        item.text = text;
        // New answers are always type 0, so a click removes them again.
        adapter.addItem(item);
    }

    public void hidePlaceholder() {
        adapter.setShowPlaceholder(false);
    }

    public void showPlaceholder() {
        adapter.setShowPlaceholder(true);
    }

    /**
     * The returned texts cover every item in list order, whatever its type. A null list gives an
     * empty list.
     */
    public List<String> getAnswer() {
        return adapter.getAnswerTexts();
    }

    public static class ResultAdapter extends RecyclerView.Adapter {

        private List<SelectionItem> items;
        private boolean showPlaceholder;
        /**
         * The extra row height in pixels that bindItem adds.
         */
        private int height;

        private boolean multiColumn;
        private OnItemClickListener clickListener;

        public ResultAdapter(List<SelectionItem> items, int height, boolean multiColumn, OnItemClickListener l) {
            this.items = items;
            this.height = height;
            this.multiColumn = multiColumn;
            this.clickListener = l;
        }

        public void addItem(SelectionItem item) {
            if (items == null) {
                // A null list from the constructor is replaced by a new one here, and getItems
                // returns this new list from then on.
                items = new ArrayList<SelectionItem>();
            }

            items.add(item);
            notifyDataSetChanged();
        }

        public void setShowPlaceholder(boolean show) {
            showPlaceholder = show;
            notifyDataSetChanged();
        }

        public List<String> getAnswerTexts() {
            List<String> texts = new ArrayList<String>();

            if (items != null) {
                for (SelectionItem item : items) {
                    texts.add(item.text);
                }
            }
            return texts;
        }

        public List<SelectionItem> getItems() {
            return items;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ResultViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            if (!multiColumn) {
                return items == null ? 0 : items.size();
            }

            // Multi-column mode rounds up to a full row and always leaves at least one spare slot.
            // Sizes 0 to 2 give 3, sizes 3 to 5 give 6, and a null list gives 3.
            int visibleItemSize = items == null ? 3 : 3 * (items.size() / 3 + 1);//自适应的item
            return visibleItemSize;
        }

        public ResultViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selection_result_item, parent, false);
            return new ResultViewHolder(v);
        }

        public void bindItemHolder(ResultViewHolder holder, int position) {
            if (!multiColumn) {
                holder.bindItem(items.get(position), height, clickListener);
            }

            // Positions past the real items become made-up slots. For example, with 3 items and 6
            // slots, position 3 is the placeholder (type 3) while showPlaceholder is true and
            // otherwise a filler (type 4), and positions 4 and 5 are fillers.
            int len = items == null ? 0 : items.size();
            if (position < len) {
                holder.bindItem(items.get(position), height, clickListener);
            } else if (position == len && showPlaceholder) {
                SelectionItem item = new SelectionItem();
                item.type = 3;
                holder.bindItem(item, height, clickListener);
            } else {
                SelectionItem item = new SelectionItem();
                item.type = 4;
                holder.bindItem(item, height, clickListener);
            }
        }
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup root;
        private QuestionTextView questionText;
        private View indexView;
        private View containerView;
        private View lineView;

        private SelectionItem item;
        private OnItemClickListener clickListener;

        public ResultViewHolder(View itemView) {
            super(itemView);
            root = (ViewGroup)itemView.findViewById(R.id.ll_root);
            questionText = (QuestionTextView)itemView.findViewById(R.id.q_tv);
            indexView = itemView.findViewById(R.id.fv_index);
            lineView = itemView.findViewById(R.id.v_line);
            containerView = itemView.findViewById(R.id.fl_container);
        }

        /**
         * The text is parsed into blocks with a custom factory. "blank" blocks get the centering
         * rule below, "para_begin" blocks get the default style block, and all other types are
         * built by the base factory.
         */
        private void renderQuestion(QuestionTextView textView, String question){
            textView.setVisibility(VISIBLE);
            textView.getBuilder(question).setBlockFactory(new BlockFactory(){

                @Override
                protected <T extends Block> T createBlock(TextBuilder builder, String type, String content) {
                    if ("blank".equals(type)) {
                        return (T) new BlankCoreText(builder, content) {
                            @Override
                            public void setX(int x) {
                                // A blank that takes a whole line and lands at x 0 is centered on
                                // the page. For example, a page width of 300 and a block width of
                                // 100 give x = 100.
                                if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY && x == 0) {
                                    super.setX((getTextEnv().getPageWidth() - getWidth()) / 2);
                                } else {
                                    super.setX(x);
                                }
                            }
                        };
                    } else if ("para_begin".equals(type)) {
                        return (T) new BlockFactory.DefaultStyleBlock(builder, content);
                    } else {
                        return super.createBlock(builder, type, content);
                    }
                }
            }).build();
        }

        public void bindItem(final SelectionItem _item, int height, final OnItemClickListener l){

            clickListener = l;
            item = _item;
            // The base height is 20dp for types 1, 2 and 6. The branches below raise it to 30dp
            // for types 0, 5, 3 and 4.
            int h = 20;
            if(_item.type == 0 || _item.type == 5 || _item.type == 3 || _item.type == 4){
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener != null){
                            // A type 5 item is forwarded only on the click that selects it. Later
                            // clicks do nothing until deselectKeyboardItem clears the flag and the
                            // item is rebound.
                            if(_item.type == 5 && !containerView.isSelected()){
                                containerView.setSelected(true);
                                _item.selected = true;
                                clickListener.onItemClick(item);
                            }else if(_item.type == 0 || _item.type == 3 || _item.type == 4){
                                clickListener.onItemClick(item);
                            }
                        }
                    }
                });
            }

            if(_item.type == 0){
                renderQuestion(questionText, _item.text);
                indexView.setVisibility(View.INVISIBLE);
                h = 30;
                containerView.setBackgroundResource(R.drawable.on_arrange_question_normal);
                ViewGroup.LayoutParams lp = containerView.getLayoutParams();
                ((FrameLayout.LayoutParams)lp).topMargin = DensityUtils.dip2px(5);
                ((FrameLayout.LayoutParams)lp).bottomMargin = DensityUtils.dip2px(8);
                containerView.setLayoutParams(lp);
            }else if(_item.type == 5){
                h = 30;
                renderQuestion(questionText, _item.text);
                indexView.setVisibility(View.INVISIBLE);
                lineView.setVisibility(View.INVISIBLE);
                containerView.setBackgroundResource(R.drawable.on_keyboard_selected);
                containerView.setSelected(_item.selected);
            }else if(_item.type == 1){
                renderQuestion(questionText, _item.text);
                indexView.setVisibility(View.INVISIBLE);
                lineView.setVisibility(View.INVISIBLE);
                containerView.setBackgroundResource(R.drawable.on_arrange_question_right);
            } else if (_item.type == 2) {
                renderQuestion(questionText, _item.text);
                indexView.setVisibility(View.INVISIBLE);
                lineView.setVisibility(View.INVISIBLE);
                containerView.setBackgroundResource(R.drawable.on_arrange_question_error);
            } else if (_item.type == 3) {
                h = 30;
                indexView.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.INVISIBLE);
                containerView.setBackgroundResource(R.color.transparent);
            } else if (_item.type == 4) {
                h = 30;
                indexView.setVisibility(View.INVISIBLE);
                questionText.setVisibility(View.INVISIBLE);
                containerView.setBackgroundResource(R.color.transparent);
            }else if (_item.type == 6) {
                renderQuestion(questionText, _item.text);
                indexView.setVisibility(View.INVISIBLE);
                containerView.setBackgroundResource(R.drawable.on_arrange_question_normal);
                lineView.setVisibility(View.INVISIBLE);
            }

            ViewGroup.LayoutParams lp = root.getLayoutParams();
            // The row height is the dp base converted to pixels plus the adapter's extra pixels.
            // For example, a type 0 item with an extra height of 10 gets dip2px(30) + 10.
            lp.height = DensityUtils.dip2px(h) + height;
            root.setLayoutParams(lp);
        }
    }
}
