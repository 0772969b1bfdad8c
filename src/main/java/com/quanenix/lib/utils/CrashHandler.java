package com.quanenix.lib.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: writes the thread and stack trace to a file in the log
 * folder (crash-yyyyMMdd-HHmmss.log) and then tells the listener. The folder is asked for at the
 * crash, so it follows the storage state of that moment.
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {

	public interface UncaughtExceptionHanlderListener {
		void handlerUncaughtException();
	}

	private final UncaughtExceptionHanlderListener mListener;

	public CrashHandler(UncaughtExceptionHanlderListener listener) {
		mListener = listener;
	}

	protected abstract String getLogDir();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.error(CrashHandler.class, ex.toString());
		writeLog(thread, ex);
		mListener.handlerUncaughtException();
	}

	private void writeLog(Thread thread, Throwable ex) {
		File dir = new File(getLogDir());
		dir.mkdirs();
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log");
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			LogUtil.error(CrashHandler.class, e.getMessage());
		}
	}
}
