package com.cyvorio.base.utils;

public class ScreenUtils {
}
