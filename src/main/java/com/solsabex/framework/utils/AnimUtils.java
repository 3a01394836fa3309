package com.solsabex.framework.utils;

public interface AnimUtils {
}
