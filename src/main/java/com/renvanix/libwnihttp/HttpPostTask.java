/*
 * Sends the pairs given to setPostValue as a URL-encoded UTF-8 form POST through HttpGetTask's
 * request code. It supplies the body from requestBody, which runs on the background thread.
 */
package com.renvanix.libwnihttp;

import android.content.Context;

import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs the setPostValue pairs as a form to a URL and hands the body back as a String.
 */
public class HttpPostTask extends HttpGetTask {

	/**
	 * A LinkedHashMap keeps the fields in the order they were first set; setting a key again
	 * replaces its value but keeps its place.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public HttpPostTask(Context context, OnHttpTaskListener listener) {
		super(context, listener);
	}

	public void setPostValue(String key, String value) {
		// A null value is sent as an empty field: setPostValue("b", null) gives "b=".
		values.put(key, value == null ? "" : value);
	}

	@Override
	protected byte[] requestBody() {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : values.entrySet()) {
				// Writes '&' before every pair but the first, so "a" with "x y" and "b" with ""
				// give "a=x+y&b=".
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// With no values the body is an empty array, not null, so the request is still a POST.
			return form.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
