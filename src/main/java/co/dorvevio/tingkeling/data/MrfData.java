package co.dorvevio.tingkeling.data;

import org.json.JSONObject;

/**
 * One entry of the "mrf" array.
 */
public class MrfData extends DataClassBase {
	private String day;
	private int wx_day;
	private int wx_night;
	private int max_temp;
	private int min_temp;

	public void init(final JSONObject mrfData) {
		// A null object sets the text to null and every number to NODATA.
		if (mrfData == null) {
			this.day = null;
			this.wx_day = NODATA;
			this.wx_night = NODATA;
			this.max_temp = NODATA;
			this.min_temp = NODATA;
		} else {
			this.day = getString(mrfData,"DAY",null);
			this.wx_day = getInt(mrfData,"WX_DAY",NODATA);
			this.wx_night = getInt(mrfData,"WX_NIGHT",NODATA);
			// Temperatures are kept as read, with no range check, so any integer or NODATA can
			// appear.
			this.max_temp = getInt(mrfData,"AIRTMP_MAX",NODATA);
			this.min_temp = getInt(mrfData,"AIRTMP_MIN",NODATA);
		}
	}
	
	/**
	 * @return the day
	 */
	public String getDay() {
		return day;
	}
	
	/**
	 * @param day the day to set
	 */
	public void setDay(String day) {
		this.day = day;
	}
	
	/**
	 * @return the wx_day
	 */
	public int getWx_day() {
		return wx_day;
	}
	
	/**
	 * @param wx_day the wx_day to set
	 */
	public void setWx_day(int wx_day) {
		this.wx_day = wx_day;
	}
	
	/**
	 * @return the wx_night
	 */
	public int getWx_night() {
		return wx_night;
	}
	
	/**
	 * @param wx_night the wx_night to set
	 */
	public void setWx_night(int wx_night) {
		this.wx_night = wx_night;
	}
	
	/**
	 * @return the max_temp
	 */
	public int getMax_temp() {
		return max_temp;
	}
	
	/**
	 * @param max_temp the max_temp to set
	 */
	public void setMax_temp(int max_temp) {
		this.max_temp = max_temp;
	}
	
	/**
	 * @return the min_temp
	 */
	public int getMin_temp() {
		return min_temp;
	}
	
	/**
	 * @param min_temp the min_temp to set
	 */
	public void setMin_temp(int min_temp) {
		this.min_temp = min_temp;
	}
}
