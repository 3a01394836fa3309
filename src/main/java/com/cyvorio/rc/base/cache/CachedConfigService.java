package com.cyvorio.rc.base.cache;

import com.solsabex.framework.service.Stoppable;
import com.cyvorio.rc.base.bean.PaperListInfo;

/**
 * Exam papers loaded ahead of time, registered as "srv_preload".
 */
public interface CachedConfigService extends Stoppable {

    /** Loads the paper list again in the background. */
    void refresh();

    /** Whether papers are held that have not expired. */
    boolean hasCachedConfig();

    /** The paper of an exam, or null when none is held or the list has expired. */
    PaperListInfo.Paper getCachedItem(String examId);
}
