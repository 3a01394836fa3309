package com.solsabex.framework.app.text;

public class TextFormatter {
}
