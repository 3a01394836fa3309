/*
 * Declares the operations for loading saved homework records from storage, creating them, looking
 * them up or removing them by transaction and id, and submitting exam answers, including pending
 * ones.
 */
package com.cyvorio.rc.base.restore;

import com.solsabex.framework.service.Stoppable;
import com.cyvorio.rc.base.bean.HomeworkDetail2;

public interface RestoreService extends Stoppable {
    void loadEntries();

    HomeworkRecord createEntry(String transaction, HomeworkDetail2 homeworkDetail, boolean enableRestore);

    void removeEntry(String transaction, String homeworkId);

    HomeworkRecord findEntry(String transaction, String homeworkId);

    void submitEntry(String homeworkId, SubmitCallback callback);

    void resubmitPending();
}
