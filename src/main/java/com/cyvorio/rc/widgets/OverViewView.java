/*
 * Shows a single answer marker: an icon for whether the question was answered right, plus its
 * number. setPreQuestionCount must be called before bindAnswer, because bindAnswer adds that
 * offset to the number to build the icon's tag. The listener passed to setIconListener receives
 * the icon, so it can read that tag as the question's overall position.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.student.pk.R;

public class OverViewView extends LinearLayout {

    private ImageView iconImage;
    private TextView numberText;
    private int preQuestionCount;
    private boolean fromReading = false;

    public OverViewView(Context context) {
        this(context, null);
    }

    public OverViewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverViewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.overview_itemlayout, this);
        iconImage = (ImageView) findViewById(R.id.answer_icon_iv);
        numberText = (TextView) findViewById(R.id.answer_num);
    }

    public void bindAnswer(Question question, int number){
        // A null question leaves the view unchanged.
        if(question != null){
            // Type 29 is graded by firstCorrectScore: 100 shows right, 0 shows wrong and 50 shows
            // half right. Any other score leaves the icon as it was. All other types use the
            // firstRight flag instead.
            if(question.questionType==29){
                if(question.firstCorrectScore==100){
                    iconImage.setImageResource(R.drawable.right_answer);
                }else if(question.firstCorrectScore==0){
                    iconImage.setImageResource(R.drawable.wrong_answer);
                }else if(question.firstCorrectScore==50){
                    iconImage.setImageResource(R.drawable.half_right_answer);
                }
            }else{
                if(question.firstRight){
                    iconImage.setImageResource(R.drawable.right_answer);
                }else{
                    iconImage.setImageResource(R.drawable.wrong_answer);
                }
            }
            numberText.setText("" + number);
            // The tag is the offset plus the 1-based number. For example, preQuestionCount 10 and
            // number 2 give a tag of 12.
            iconImage.setTag(preQuestionCount + number);
        }
    }

    public void setFromReading(boolean fromReading){
        this.fromReading = fromReading;
    }

    public void setPreQuestionCount(int count){
        preQuestionCount = count;
    }

    public void setIconListener(View.OnClickListener listener){
        iconImage.setOnClickListener(listener);
    }
}
