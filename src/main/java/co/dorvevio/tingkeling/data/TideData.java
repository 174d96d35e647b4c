/*
 * Holds one tide entry's time, height and high-tide flag from JSON; the Boolean flag stays null
 * when hightide is absent or unreadable, so callers can tell unknown from false.
 */
package co.dorvevio.tingkeling.data;

import org.json.JSONObject;

public class TideData extends DataClassBase {

	private final String time;
	private final String height;
	private final Boolean isHighTide;

	public TideData(final JSONObject obj) {
		this.time = getString(obj,"time", null);
		this.height = getString(obj,"height", null);
		this.isHighTide = getBoolean(obj,"hightide", null);
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @return the isHighTide
	 */
	public Boolean isHighTide() {
		return isHighTide;
	}
}
