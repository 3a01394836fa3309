/*
 * Keeps an ordered list of CardDataListener objects and passes each change call to them in the
 * order they were added.
 */
package com.cyvorio.rc.modules.blockade.cards;

import com.cyvorio.rc.base.bean.IntegralLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知管理
 */

public class CardListenerManager{
    private List<CardDataListener> listeners = new ArrayList<>();

    public void addListener(CardDataListener listener) {
        // Duplicates are checked with equals, so adding the same listener twice still gives one
        // callback per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CardDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * 发出通知，卡片类型的数据已经改变
     */
    public void notifyCardDataChanged(int oldStudyCards, int oldRewardCount, int powerCard, String text, IntegralLevel integralLevel) {
        for (int i = 0; i < listeners.size(); i++) {
            CardDataListener listener = listeners.get(i);
            // Null entries are skipped, so they do not throw during dispatch.
            if (listener != null) {
                listener.onCardDataChanged(oldStudyCards, oldRewardCount, powerCard, text, integralLevel);
            }
        }
    }
}
