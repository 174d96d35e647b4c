/*
 * Holds an area's id and name plus a flag for whether a further layer exists below it, built
 * either from plain values or from a JSON object, and can write the id and name back to JSON.
 */
package co.dorvevio.tingkeling.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchData extends DataClassBase {
	private final String areaid;
	private final String name;
	private final boolean hasNextLayer;

	public SearchData(final String areaid, final String name, final boolean hasNextLayer) {
		super();
		this.areaid = areaid;
		this.name = name;
		this.hasNextLayer = hasNextLayer;
	}

	public SearchData(final JSONObject obj, final boolean hasNextLayer) {
		this.areaid = getString(obj, "areaid", null);
		this.name = getString(obj, "name", null);
		this.hasNextLayer = hasNextLayer;
	}

	/**
	 * @return the areaid
	 */
	public String getAreaid() {
		return areaid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public boolean isHasNextLayer() {
		return hasNextLayer;
	}

	/**
	 * Only areaid and name are written; hasNextLayer is left out. Returns null if a put throws.
	 */
	public JSONObject createJsonObj() {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("areaid", areaid);
			object.put("name", name);
		} catch (JSONException e) {
			object = null;
		}
		return object;
	}
}
