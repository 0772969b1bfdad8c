package com.quanenix.lib.http.listener;

import com.quanenix.lib.http.model.Request;

/**
 * Receives the progress of a download on the main thread.
 */
public interface OnHttpProgressUpdateListener {

	/**
	 * @param completedSize bytes received so far
	 * @param totalLength   content length, -1 when the server sends none
	 * @return true to stop the download; it stops after the chunk being read
	 */
	boolean onProgressUpdate(Request request, long completedSize, long totalLength);
}
