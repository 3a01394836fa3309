package com.cyvorio.base.utils;

public class UIUtils {
}
