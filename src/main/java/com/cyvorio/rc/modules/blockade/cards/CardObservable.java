/*
 * Contract for a stoppable component that hands out a CardListenerManager for card listeners.
 */
package com.cyvorio.rc.modules.blockade.cards;

import com.solsabex.framework.service.Stoppable;

/**
 * 提供卡片数据变化监听的管理方法
 */

public interface CardObservable extends Stoppable {
    CardListenerManager getListenerManager();
}
