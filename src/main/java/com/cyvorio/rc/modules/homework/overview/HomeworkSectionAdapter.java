package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;

/**
 * Overview adapter of English section homework: the rows of HomeworkOverviewAdapter2, in the mode
 * of the homework's type from the start.
 */
public class HomeworkSectionAdapter extends HomeworkOverviewAdapter2 {

    public HomeworkSectionAdapter(Context context, String homeworkType) {
        super(context);
        setMode(homeworkType);
    }
}
