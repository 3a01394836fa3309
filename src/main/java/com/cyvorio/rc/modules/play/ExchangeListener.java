/*
 * Receives answer-card and tip-card counts after a successful exchange.
 */
package com.cyvorio.rc.modules.play;

public interface ExchangeListener {
    public void onExchanged(int answerCardCount, int tipCardCount);
}
