/*
 * Holds the last exam paper list fetched by refresh and serves papers from it while it is fresh.
 * Each refresh fetches on a new thread and replaces the volatile field only on an available
 * response. Readers go through current, which hides a list whose expiry has passed.
 */
package com.cyvorio.rc.base.cache;

import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.PaperListInfo;
import com.cyvorio.rc.base.utils.ApiUrls;

/**
 * Keeps the last paper list in memory until its expiry time (seconds) passes.
 */
public class CachedConfigServiceImpl implements CachedConfigService {

    private volatile PaperListInfo paperList;

    @Override
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PaperListInfo loaded = new RequestBuilder<PaperListInfo>().get(ApiUrls.getExamPaperListUrl(), new PaperListInfo(), -1);
                // A failed or unavailable response leaves the previous list in place.
                if (loaded != null && loaded.isAvailable()) {
                    paperList = loaded;
                }
            }
        }).start();
    }

    private PaperListInfo current() {
        // Reading the volatile field once makes the expiry check and the returned list refer to
        // the same object.
        PaperListInfo list = paperList;
        // expireTime is in seconds, so it is scaled to milliseconds before the clock comparison:
        // 1000 becomes 1000000. Multiplying by 1000L keeps the product in long.
        if (list == null || list.expireTime * 1000L < System.currentTimeMillis()) {
            return null;
        }
        return list;
    }

    @Override
    public boolean hasCachedConfig() {
        PaperListInfo list = current();
        return list != null && !list.papers.isEmpty();
    }

    @Override
    public PaperListInfo.Paper getCachedItem(String examId) {
        PaperListInfo list = current();
        return list == null || examId == null ? null : list.papers.get(examId);
    }

    @Override
    public void stop() {
    }
}
