/*
 * Displays an English reading passage as the header of a list whose rows are the passage's
 * sub-questions, with a toggle that folds long passages to 100dp. The header is inflated on the
 * first bind and added to the list only while no header exists. Each bind rebuilds the passage
 * text, the fold state and a new WordListAdapter. Fold state lives on the Question bean:
 * attemptRank 0 means not yet measured, 1 is set for a passage taller than 100dp and 2 for a
 * shorter one, and reviewed records whether a long passage is expanded. The two LayoutParams
 * fields are shared across binds and changed in place by updateFold.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.modules.homework.adapter.WordListAdapter;
import com.rjsz.booksdk.R;

import java.util.List;

public class HWEnglishReadQuestionView extends AccuracListView implements OverviewItemListener {

    private View headView;

    private QuestionTextView readText;

    private TextView moreButton;

    private View dividerView;

    /**
     * The full-height params get their bottom margin from updateFold. The fold params start at
     * height 0 and are given 100dp on each bind.
     */
    private RelativeLayout.LayoutParams fullLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private RelativeLayout.LayoutParams foldLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

    public HWEnglishReadQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWEnglishReadQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    boolean fillAnswer = true;

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }

    /**
     * A transparent selector removes the row press highlight.
     */
    private void initViews() {
        setSelector(R.color.transparent);
    }

    @Override
    public void onQuestionIconClick(View view, Question item, String cacheId) {
        // The header views are created on the first bind and reused afterwards. readText,
        // moreButton and dividerView are null until then, so updateFold must not run before this
        // point.
        if (headView == null) {
            headView = View.inflate(getContext(), com.cyvorio.rc.student.pk.R.layout.layout_reading_english_head_content, null);
            readText = (QuestionTextView) headView.findViewById(com.cyvorio.rc.student.pk.R.id.reading_txt);
            moreButton = (TextView) headView.findViewById(com.cyvorio.rc.student.pk.R.id.reading_more);
            dividerView = headView.findViewById(com.cyvorio.rc.student.pk.R.id.view_line);
        }

        readText.getBuilder(view, "english_read_" + cacheId, item.question).setFontSize(15 * Units.ONE_DP).setEditable(false).build();

        // 100dp is also the threshold the measurement below uses to decide whether a passage is
        // long.
        foldLayoutParams.height = 100 * Units.ONE_DP;
        // An already measured passage reuses its stored result. Rank 1 opens folded or expanded
        // according to reviewed; rank 2 is shown in full with the toggle hidden.
        if (item.attemptRank == 1) {
            updateFold(false, item.reviewed);
        } else if (item.attemptRank == 2) {
            updateFold(true, true);
        } else {
            // Any other rank: lay the passage out at full height, then classify it after the next
            // layout pass.
            readText.setLayoutParams(fullLayoutParams);
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only a rank-0 item is classified. For example, a passage 150dp tall becomes
                    // rank 1 and folded, and one 80dp tall becomes rank 2 and shown in full. The
                    // listener removes itself on its first call, so it runs at most once per bind.
                    if (item.attemptRank == 0) {
                        if (readText.getHeight() > 100 * Units.ONE_DP) {
                            item.reviewed = false;
                            updateFold(false, item.reviewed);
                            item.attemptRank = 1;
                        } else {
                            item.reviewed = true;
                            updateFold(true, true);
                            item.attemptRank = 2;
                        }
                    }
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= 16) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        // Flips reviewed and refolds. isShort is passed as false because the button is hidden for
        // short passages.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                item.reviewed = !item.reviewed;
                updateFold(false, item.reviewed);
            }
        });

        // A new adapter is built on every bind. The header-count check stops a rebind from adding
        // the same header view a second time.
        List<Question> questions = item.subQuestions;
        WordListAdapter wordListAdapter = new WordListAdapter(getContext(), cacheId);
        wordListAdapter.setItems(questions);
        setAdapter(wordListAdapter);
        if (getHeaderViewsCount() == 0) {
            addHeaderView(headView);
        }
    }

    @Override
    public void onReadingItemClick(View view, Question2 item, String cacheId) {

    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {

    }

    /**
     * isShort hides the toggle and divider and gives the full params a 10dp bottom margin.
     * Otherwise the toggle is shown, and the divider only while folded. fullView then picks full
     * or folded height and the button label: "展开全文" when folded and "收起全文" when expanded.
     */
    private void updateFold(boolean isShort, boolean fullView) {
        if (isShort) {
            fullLayoutParams.setMargins(0, 0, 0, 10 * Units.ONE_DP);
            moreButton.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        } else {
            fullLayoutParams.setMargins(0, 0, 0, 0);
            moreButton.setVisibility(VISIBLE);
            dividerView.setVisibility(fullView ? GONE : VISIBLE);
        }
        if (!fullView) {
            readText.setLayoutParams(foldLayoutParams);
            moreButton.setText("展开全文");
        } else {
            readText.setLayoutParams(fullLayoutParams);
            moreButton.setText("收起全文");
        }
        setArrowIcon(fullView, moreButton);
    }

    /**
     * Expanded shows the up arrow and folded shows the down arrow. Bounds are set from the
     * drawable's intrinsic size because setCompoundDrawables draws nothing without bounds.
     */
    private void setArrowIcon(boolean isExpend, TextView textView) {
        Drawable drawable;
        if (isExpend) {
            //向上箭头
            drawable = ContextCompat.getDrawable(getContext(), com.cyvorio.rc.student.pk.R.drawable.homework_knowledge_map_arrow);
        } else {
            //向下箭头
            drawable = ContextCompat.getDrawable(getContext(), com.cyvorio.rc.student.pk.R.drawable.down_arrow);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
