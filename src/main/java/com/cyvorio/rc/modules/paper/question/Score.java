/*
 * Score element holding a raw and a maximum score as strings.
 */
package com.cyvorio.rc.modules.paper.question;

import android.text.TextUtils;

public class Score extends Element2 {
    public String rawScore;
    public String maxScore;

    public Score(String title, int code, int weight) {
        super(title, code, weight);
    }

    /**
     * Parses rawScore, returns 0 when it is empty.
     */
    public int getScore() {
        // Integer.parseInt throws NumberFormatException for text such as "3.5" or " 4"; only null
        // or empty text gives 0.
        return TextUtils.isEmpty(this.rawScore) ? 0 : Integer.parseInt(this.rawScore);
    }
}
