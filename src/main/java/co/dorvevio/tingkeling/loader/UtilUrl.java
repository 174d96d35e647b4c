/*
 * Builds a query URL by appending key=value pairs and a bare timestamp to a base string in call
 * order. The first appended piece gets "?" and later ones get "&", tracked by a flag that
 * setBaseUrl resets. Pieces are dropped when the base or key is empty, or when a string value is
 * empty or fails to encode.
 */
package co.dorvevio.tingkeling.loader;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UtilUrl {
	private final static String ON = "1";
	private final static String OFF = "0";

	private String baseUrl = null;

	private boolean questionHasAdded;

	public UtilUrl() {
		setBaseUrl("");
	}

	public UtilUrl(String baseUrl) {
		setBaseUrl(baseUrl);
	}

	public UtilUrl setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		this.questionHasAdded = false;
		return this;
	}

	public String get() {
		return baseUrl;
	}

	public Uri getUri() {
		return Uri.parse(baseUrl);
	}

	public UtilUrl add(String key, String value) {

		if (isEmpty(baseUrl) == false && isEmpty(key) == false && isEmpty(value) == false) {
			String encoded = urlEncode(value);
			if (encoded != null) {
				baseUrl += String.format("%s%s=%s", getSeparator(), key, encoded);
			}
		}

		return this;
	}

	public UtilUrl add(String key, double value) {
		add(key, String.valueOf(value));
		return this;
	}

	public UtilUrl add(String key, int value) {
		add(key, String.valueOf(value));
		return this;
	}

	/**
	 * Booleans go out as 1 or 0, so add("x", true) appends x=1.
	 */
	public UtilUrl add(String key, boolean value) {
		if (isEmpty(baseUrl) == false && isEmpty(key) == false) {
			baseUrl += String.format("%s%s=%s", getSeparator(), key, value ? ON : OFF);
		}
		return this;
	}


	/**
	 * Appends the timestamp with no key, so "/list" becomes "/list?123400".
	 */
	public UtilUrl addTime() {
		// 加上時間戳
		if (isEmpty(baseUrl) == false) {
			baseUrl += String.format("%s%s", getSeparator(), getTimestamp());
		}

		return this;
	}
	
	/**
	 * Whole seconds rounded down to a multiple of 100, so the value changes every 100 s: 123456789
	 * ms / 100000 = 1234, and 1234 times 100 = 123400.
	 */
	public String getTimestamp() {
		return String.valueOf((System.currentTimeMillis() / 100000) * 100);
	}
	
	private String urlEncode(String str) {
		String encoded = null;

		try {
			encoded = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {}

		return encoded;
	}

	/**
	 * Sets questionHasAdded on its first call, so it must only be called when a piece really is
	 * appended.
	 */
	private String getSeparator() {
		final String separator;

		if (baseUrl == null) {
			separator = "";
		} else if (questionHasAdded) {
			separator = "&";
		} else {
			this.questionHasAdded = true;

			if (baseUrl.indexOf("?") == -1) {
				separator = "?";
			} else {
				separator = "";
			}
		}

		return separator;
	}

	private boolean isEmpty(String str) {
		return (str == null) || str.equals("");
	}
}
