package co.dorvevio.tingkeling.data;

import co.dorvevio.tingkeling.R;

import org.json.JSONObject;

/**
 * Parsed air-quality block. Fields are read only when "level" is present, so a missing "level"
 * leaves the other fields as they were.
 */
public class AqiData extends DataClassBase {
	private int rank;
	private int aqi_val;
	private int aqi_rank;
	private String aqi_level;
	private int pm25_val;
	private int pm25_rank;
	
	public void init(JSONObject json) {
		try {
			this.rank = getInt(json, "level", NODATA);
			if(this.rank != NODATA) {
				// Missing values here default to -1, but to NODATA (999) in the catch block below.
				// Callers need to handle both.
				this.aqi_val = getInt(json, "aqi", -1);
				this.aqi_level = getString(json, "aqi_level", null);
				this.aqi_rank = getInt(json, "aqi_rank", NODATA);
				this.pm25_val = getInt(json, "pm25", -1);
				this.pm25_rank = getInt(json, "pm25_rank", NODATA);
			}
		} catch (Exception e) {
			this.rank = NODATA;
			this.aqi_val = NODATA;
			this.aqi_level = null;
			this.aqi_rank = NODATA;
			this.pm25_val = NODATA;
			this.pm25_rank = NODATA;
		}
	}
	
	/**
	 * Uses the rank passed in, not the field. Ranks 1 to 6 map to drawables; any other value,
	 * including NODATA, returns -1.
	 */
	public int getIcon(final int rank) {
		int icon = -1;
		switch(rank) {
		case 1:
			icon = R.drawable.aqi1;
			break;
		case 2:
			icon = R.drawable.aqi2;
			break;
		case 3:
			icon = R.drawable.aqi3;
			break;
		case 4:
			icon = R.drawable.aqi4;
			break;
		case 5:
			icon = R.drawable.aqi5;
			break;
		case 6:
			icon = R.drawable.aqi6;
			break;
		}
		return icon;
	}

	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return the aqi_val
	 */
	public int getAqi_val() {
		return aqi_val;
	}

	/**
	 * @param aqi_val the aqi_val to set
	 */
	public void setAqi_val(int aqi_val) {
		this.aqi_val = aqi_val;
	}

	/**
	 * @return the aqi_rank
	 */
	public int getAqi_rank() {
		return aqi_rank;
	}

	/**
	 * @param aqi_rank the aqi_rank to set
	 */
	public void setAqi_rank(int aqi_rank) {
		this.aqi_rank = aqi_rank;
	}

	/**
	 * @return the aqi_level
	 */
	public String getAqi_level() {
		return aqi_level;
	}

	/**
	 * @param aqi_level the aqi_level to set
	 */
	public void setAqi_level(String aqi_level) {
		this.aqi_level = aqi_level;
	}

	/**
	 * @return the pm25_val
	 */
	public int getPm25_val() {
		return pm25_val;
	}

	/**
	 * @param pm25_val the pm25_val to set
	 */
	public void setPm25_val(int pm25_val) {
		this.pm25_val = pm25_val;
	}

	/**
	 * @return the pm25_rank
	 */
	public int getPm25_rank() {
		return pm25_rank;
	}

	/**
	 * @param pm25_rank the pm25_rank to set
	 */
	public void setPm25_rank(int pm25_rank) {
		this.pm25_rank = pm25_rank;
	}
}
