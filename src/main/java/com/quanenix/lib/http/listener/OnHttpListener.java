package com.quanenix.lib.http.listener;

import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;

/**
 * Receives the result of a request on the main thread.
 */
public interface OnHttpListener {

	void onResponse(Request request, Response response);
}
