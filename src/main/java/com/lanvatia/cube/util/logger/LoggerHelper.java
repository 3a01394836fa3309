/*
 * Each level method passes a fixed level number, 1 to 5, to one handler. Only while enableLogger
 * is true does that handler wrap the throwable and message in a Logger and queue it for
 * LoggerQueue's writer thread.
 */
package com.lanvatia.cube.util.logger;

public class LoggerHelper {

	public static boolean enableLogger = false;

	public static void info(Throwable error, String msg) {
		handlerLogger(1, error, msg);
	}

	public static void debug(Throwable error, String msg) {
		handlerLogger(2, error, msg);
	}

	public static void warn(Throwable error, String msg) {
		handlerLogger(3, error, msg);
	}

	public static void error(Throwable error, String msg) {
		handlerLogger(4, error, msg);
	}

	public static void fatal(Throwable error, String msg) {
		handlerLogger(5, error, msg);
	}

	private static void handlerLogger(int level, Throwable error, String msg) {
		if (enableLogger) {
			Logger logger = new Logger(level);
			logger.setError(error);
			logger.setMsg(msg);

			LoggerQueue.getInstance().offerFirst(logger);
		}
	}
}
