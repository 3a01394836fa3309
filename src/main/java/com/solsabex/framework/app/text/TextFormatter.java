package com.solsabex.framework.app.text;

/**
 * Styled text under an older name: the same as HtmlUtils.
 */
public class TextFormatter extends HtmlUtils {
}
