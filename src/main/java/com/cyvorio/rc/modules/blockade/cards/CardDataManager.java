/*
 * Keeps card counts in shared preferences and refreshes them from the server. Each setter writes
 * one preference key and each getter reads one key back, with 0 when the key is absent. The
 * setters for the "studyCard", "studyCardGiven" and "studyCardBuy" keys also notify the
 * CardListenerSet. refreshCards fetches a CardInfo on a new thread and passes it to showCardInfo
 * on the UI thread, which writes three keys and notifies the listeners.
 */
package com.cyvorio.rc.modules.blockade.cards;

import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListenerSet;
import com.cyvorio.rc.commons.dialog.CommonApiUrls;

/**
 * 卡片相关数据的本地存储与刷新
 */

public class CardDataManager implements StudyCardView {

    //卡片数据变化的监听集合
    private CardListenerSet persister = new CardListenerSet();

    /**
     * Writes cardGiveNum under "powerCard" and cardBonusNum under "newPowerCard", and notifies no
     * listeners.
     */
    @Override
    public void setCardCounts(int cardGiveNum, int cardBonusNum) {
        PrefsUtils.putInt("powerCard", cardGiveNum);
        PrefsUtils.putInt("newPowerCard", cardBonusNum);
    }

    @Override
    public void setStudyCards(int value) {
        // Reads the current "newPowerCard" value, so setCardCounts writes it back unchanged while
        // "powerCard" takes the new value; with newPowerCard 3 and value 7, the two keys end as 7
        // and 3.
        int cartoonCard = getCardGiveNum();
        setCardCounts(value, cartoonCard);
    }

    @Override
    public void setCardGiveNum(int value) {
        PrefsUtils.putInt("cartoonCard", value);
    }

    @Override
    public int getCardBonus() {
        return PrefsUtils.getInt("cartoonCard", 0);
    }

    @Override
    public int getRewardCount() {
        return PrefsUtils.getInt("coinCnt", 0);
    }

    @Override
    public void setCardBonus(int value) {
        PrefsUtils.putInt("coinCnt", value);
    }

    @Override
    public int getStudyCards() {
        return PrefsUtils.getInt("powerCard", 0);
    }

    @Override
    public int getCardGiveNum() {
        return PrefsUtils.getInt("newPowerCard", 0);
    }

    @Override
    public void setRewardCount(int value) {
        PrefsUtils.putInt("studyCard", value);
        persister.notifyCardsChanged();
    }

    @Override
    public int getCardTotal() {
        return PrefsUtils.getInt("studyCard", 0);
    }

    @Override
    public void setCardTotal(int value) {
        PrefsUtils.putInt("studyCardGiven", value);
        persister.notifyCardsChanged();
    }

    @Override
    public int getStudyProgress() {
        return PrefsUtils.getInt("studyCardGiven", 0);
    }

    @Override
    public void showRewardDialog(int value) {
        PrefsUtils.putInt("studyCardBuy", value);
        persister.notifyCardsChanged();
    }

    @Override
    public void showCardInfo(CardInfo cardInfo) {
        // Each of these three setters notifies on its own, and the last line adds one more, so
        // listeners get four change events for each CardInfo.
        setCardTotal(cardInfo.cardGiveNum);
        setRewardCount(cardInfo.studyCards);
        showRewardDialog(cardInfo.cardBonusNum);
        persister.notifyCardsChanged();
    }

    @Override
    public void stop() {

    }

    /**
     * 在后台线程请求卡片数据，成功后回到主线程保存
     */
    @Override
    public void refreshCards() {
        // A plain thread runs the blocking request, so the caller returns at once; nothing cancels
        // the thread once it has started.
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = CommonApiUrls.getNoviceGiftUrl();
                    final CardInfo cardInfo = new RequestBuilder<CardInfo>().get(url, new CardInfo(), -1);
                    // A null result or any exception leaves the stored counts as they were;
                    // failures are only printed.
                    if (cardInfo != null) {
                        // Saving and notifying are posted to the UI thread, so listeners triggered
                        // by a refresh run on the UI thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCardInfo(cardInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * @return 卡片数据变化的监听集合
     */
    @Override
    public CardListenerSet getCardListener() {
        return persister;
    }
}
