package com.solsabex.framework.log;

/**
 * The log under an older name: the same as Logger.
 */
public class LogUtil extends Logger {
}
