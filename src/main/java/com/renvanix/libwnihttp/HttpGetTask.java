/*
 * Runs one HTTP request on a background thread and gives the response body to a listener as a
 * String. The listener's onStart runs before the request and its onFinish runs after it, both
 * through AsyncTask's main-thread hooks. A subclass turns the request into a form POST by
 * returning a body from requestBody. The resultCode field carries the outcome from the background
 * step to onFinish.
 */
package com.renvanix.libwnihttp;

import android.content.Context;
import android.os.AsyncTask;

import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * GETs a URL in the background and hands the body back as a String. After cancel, onFinish is not
 * called.
 */
public class HttpGetTask extends AsyncTask<String, Void, String> {

	/**
	 * In milliseconds; used for both the connect timeout and the read timeout.
	 */
	static final int TIMEOUT = 15000;

	private final OnHttpTaskListener listener;
	/**
	 * Starts as RES_ERROR, so any path that does not set it reports an error.
	 */
	protected HttpResult resultCode = HttpResult.RES_ERROR;

	public HttpGetTask(OnHttpTaskListener listener) {
		this.listener = listener;
	}

	public HttpGetTask(Context context, OnHttpTaskListener listener) {
		this(listener);
	}

	public void start(String url) {
		// The pool executor lets several tasks run at the same time instead of queuing on
		// AsyncTask's default serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStart();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(params[0]).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// A non-null body switches the request to a POST and writes the body before the
			// response is read.
			byte[] body = requestBody();
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 returns null without reading the body, and resultCode
			// stays RES_ERROR.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// Reads 4096-byte chunks until read returns -1 at the end of the stream.
			while ((n = in.read(chunk)) > 0)
				buf.write(chunk, 0, n);
			in.close();
			resultCode = HttpResult.RES_OK;
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return buf.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of IOException, so it must be caught first to
			// report RES_TIMEOUT rather than RES_ERROR.
			resultCode = HttpResult.RES_TIMEOUT;
		} catch (IOException | RuntimeException e) {
			resultCode = HttpResult.RES_ERROR;
		} finally {
			// Runs on every path, including the early return for a status other than 200.
			if (con != null)
				con.disconnect();
		}
		return null;
	}

	/** The body to post, or null for a GET. */
	protected byte[] requestBody() {
		// Null keeps the request a GET.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null)
			listener.onFinish(resultCode, result);
	}
}
