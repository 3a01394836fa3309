/*
 * Creates one CardListenerManager with the object and returns that same instance on every call, so
 * all registrations share it.
 */
package com.cyvorio.rc.modules.blockade.cards;

public class CardObservableImpl implements CardObservable{

    private CardListenerManager listenerManager = new CardListenerManager();

    @Override
    public CardListenerManager getListenerManager() {
        return listenerManager;
    }

    @Override
    public void stop() {

    }
}
