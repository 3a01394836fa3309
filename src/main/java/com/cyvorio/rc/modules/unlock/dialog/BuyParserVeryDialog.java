package com.cyvorio.rc.modules.unlock.dialog;

/**
 * The analysis offer opened from a gmc question while playing; it works as BuyParserTipsDialog
 * does, without a purchase callback.
 */
public class BuyParserVeryDialog extends BuyParserTipsDialog {
}
