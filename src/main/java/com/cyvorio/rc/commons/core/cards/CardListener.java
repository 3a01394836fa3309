/*
 * Callback that CardListenerSet calls each time the study card counts change.
 */
package com.cyvorio.rc.commons.core.cards;

public interface CardListener {
    public void onCardsChanged();
}
