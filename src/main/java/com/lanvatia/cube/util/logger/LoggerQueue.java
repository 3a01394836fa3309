/*
 * A single shared deque buffers Logger entries, and a background thread started on the first
 * getInstance call appends them to a log file.
 */
package com.lanvatia.cube.util.logger;

import com.lanvatia.core.SDKControl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingDeque;

public class LoggerQueue extends LinkedBlockingDeque<Logger> implements
		Runnable {

	private static final long serialVersionUID = 1L;
	private static LoggerQueue instance;
	private static final String TAG = "LoggerQueue";

	/**
	 * The first caller also starts the writer thread, so nothing is written until getInstance has
	 * run once.
	 */
	public static LoggerQueue getInstance() {
		if (instance == null) {
			synchronized (LoggerQueue.class) {
				if (instance == null) {
					instance = new LoggerQueue();
					// the queue drains itself on its own thread
					new Thread(instance).start();
				}
			}
		}
		return instance;
	}

	@Override
	public boolean offerFirst(Logger e) {
		synchronized (this) {
			return super.offerFirst(e);
		}
	}

	@Override
	public Logger poll() {
		return super.poll();
	}

	@Override
	public void run() {

		File log = new File(SDKControl.lOG_FILE_PATH);

		if (log != null) {
			File parent = log.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
		}

		// poll does not wait, so an empty queue gives null and the loop tries again at once. For
		// each entry the file is opened in append mode, written in the platform charset, and
		// closed, and an entry whose write fails is dropped.
		while (true) {
			Logger l = poll();

			if (l != null) {
				try {
					FileOutputStream fos = new FileOutputStream(log, true);

					fos.write(l.toString().getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					continue;
				}

			}
		}
	}

}
