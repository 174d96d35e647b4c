/*
 * Gives subclasses lenient JSON readers and range checks: each getter returns the caller's default
 * when the object or key is null or org.json throws, and each check swaps an out-of-range reading
 * for NODATA, so one marker covers both missing and bad values.
 */
package co.dorvevio.tingkeling.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DataClassBase {

	/**
	 * Sentinel for missing or rejected values; it lies outside every accepted range, so a value
	 * that is already NODATA passes the checks unchanged.
	 */
	public static final int NODATA = 999;

	protected String getString(final JSONObject jsonObject, final String column, final String defaultValue) {
		String value = defaultValue;

		if(jsonObject != null && column != null) {
			try {
				value = jsonObject.getString(column);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	protected int getInt(final JSONObject jsonObject, final String column, final int defaultValue) {
		int value = defaultValue;

		if(jsonObject != null && column != null) {
			try {
				value = jsonObject.getInt(column);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	protected double getDouble(final JSONObject jsonObject, final String column, final double defaultValue) {
		double value = defaultValue;

		if(jsonObject != null && column != null) {
			try {
				value = jsonObject.getDouble(column);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	protected boolean getBoolean(final JSONObject jsonObject, final String column, final boolean defaultValue) {
		boolean value = defaultValue;

		if(jsonObject != null && column != null) {
			try {
				value = jsonObject.getBoolean(column);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	/**
	 * Boxed overload lets callers pass null as the default and get a three-state result; a null
	 * literal argument can only select this version.
	 */
	protected Boolean getBoolean(final JSONObject jsonObject, final String column, final Boolean defaultValue) {
		Boolean value = defaultValue;

		if(jsonObject != null && column != null) {
			try {
				value = jsonObject.getBoolean(column);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	protected int checkHumidity(final int rawHumidity) {
		int hum = rawHumidity;
		// Accepts 0 to 100 inclusive; for example 101 or -1 become NODATA.
		if(hum < 0 || 100 < hum) {
			hum = NODATA;
		}
		return hum;
	}

	protected int checkTemp(final int rawTemp) {
		int temp = rawTemp;
		// Accepts -99 to 99 inclusive, so 100 becomes NODATA.
		if(temp < -99 || 99 < temp) {
			temp = NODATA;
		}
		return temp;
	}

	protected double checkTemp(final double rawTemp) {
		double temp = rawTemp;
		if(temp < -99 || 99 < temp) {
			temp = NODATA;
		}
		return temp;
	}
}
