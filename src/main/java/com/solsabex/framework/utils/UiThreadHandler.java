package com.solsabex.framework.utils;

public class UiThreadHandler {
}
