/*
 * Carries one SelectState, which the constructor stores in the public selectType field exactly as
 * passed.
 */
package com.cyvorio.dotread.model;

public class SelectEvent {
    public SelectEvent(SelectState s) {
        selectType = s;
    }

    public enum SelectState {
        SELECT_START_END,
        SELECT_FINISH,
        SELECT_END_END,
    }

    public SelectState selectType;
}
