/*
 * Defines the four outcome codes and the start and finish callback that the HTTP tasks report
 * through.
 */
package com.renvanix.libwnihttp;

/**
 * Result codes and the callback of HttpGetTask and HttpPostTask.
 */
public class HttpListener {

	public enum HttpResult {
		RES_OK,
		RES_CANCEL,
		RES_ERROR,
		RES_TIMEOUT
	}

	/**
	 * Both methods are called on the main thread.
	 */
	public interface OnHttpTaskListener {
		void onStart();

		void onFinish(HttpResult resultCode, String result);
	}
}
