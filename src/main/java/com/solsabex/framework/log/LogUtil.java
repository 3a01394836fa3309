package com.solsabex.framework.log;

public class LogUtil {
}
