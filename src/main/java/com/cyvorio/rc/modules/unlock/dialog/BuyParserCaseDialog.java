package com.cyvorio.rc.modules.unlock.dialog;

/**
 * The analysis offer of a whole gmc grade, opened from the mission page; it works as
 * BuyParserTipsDialog does.
 */
public class BuyParserCaseDialog extends BuyParserTipsDialog {
}
