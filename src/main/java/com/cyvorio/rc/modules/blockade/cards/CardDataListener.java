/*
 * Callback that receives a card data change: two old counts, a power-card count, a text and an
 * integral level.
 */
package com.cyvorio.rc.modules.blockade.cards;

import com.cyvorio.rc.base.bean.IntegralLevel;

/**
 * 卡片数据变化的监听
 */

public interface CardDataListener {
    void onCardDataChanged(int oldStudyCards, int oldRewardCount, int powerCard, String text, IntegralLevel integralLevel);
}
