/*
 * Study card service: holds the study card, cardGiveNum, bonus, reward and total counts with
 * getters and setters, shows card info and reward dialogs, refreshes cards, and exposes a
 * CardListenerSet for change notifications.
 */
package com.cyvorio.rc.commons.service;

import com.solsabex.framework.service.Stoppable;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListenerSet;

public interface StudyCardView extends Stoppable {
    //学习卡
    /**
     * 学习卡数量
     */
    public int getStudyCards();
    public void setStudyCards(int studyCards);
    /**
     * Sets both the study card count and cardGiveNum in one call.
     */
    public void setCardCounts(final int studyCards, final int cardGiveNum);

    /**
     * Takes a CardInfo as filled by CardInfo.parse.
     */
    public void showCardInfo(final CardInfo cardInfo);

    public int getCardGiveNum();
    public void setCardGiveNum(int num);
    public int getCardBonus();
    public void setCardBonus(int bonus);

    //奖励
    public int getRewardCount();
    public void setRewardCount(int rewardCount);
    public int getCardTotal();
    public void setCardTotal(int cardTotal);
    public void showRewardDialog(int rewardCount);

    //学习进度
    public int getStudyProgress();
    public void refreshCards();

    public CardListenerSet getCardListener();
}
