package com.solsabex.framework.app.text;

import android.text.Html;
import android.text.Spanned;

/**
 * Styled text from the HTML the server and the string resources carry (<font color>, <b>...).
 */
public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }
}
