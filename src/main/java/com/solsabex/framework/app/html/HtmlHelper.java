package com.solsabex.framework.app.html;

public class HtmlHelper {
}
