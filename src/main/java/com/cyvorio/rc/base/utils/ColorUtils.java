package com.cyvorio.rc.base.utils;

public class ColorUtils {
}
