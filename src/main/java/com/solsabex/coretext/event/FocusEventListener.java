package com.solsabex.coretext.event;

/**
 * Told when an editable span of a page gains focus or is tapped; tab ids are the blanks' ids.
 */
public interface FocusEventListener {

    void onFocusChange(boolean hasFocus, int tabId);

    void onClick(int tabId);
}
