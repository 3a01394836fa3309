package com.solsabex.framework.app.html;

import com.solsabex.framework.app.text.HtmlUtils;

/**
 * Styled text under an older name: the same as HtmlUtils.
 */
public class HtmlHelper extends HtmlUtils {
}
