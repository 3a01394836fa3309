package com.cyvorio.rc.base.utils;

public class KeyboardUtil {
}
