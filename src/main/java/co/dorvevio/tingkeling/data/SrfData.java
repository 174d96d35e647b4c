package co.dorvevio.tingkeling.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class SrfData extends DataClassBase {
	private String hour;
	private String time;
	private int wx;
	private String wxcn;
	private int airtmp;

	public void init(final JSONObject json) {
		// A null object resets hour and time to "".
		if (json == null) {
			this.hour = "";
			this.time = "";
			this.wx = NODATA;
			this.wxcn = null;
			this.airtmp = NODATA;
		} else {
			this.hour  = getString(json,"HOUR","");
			this.time  = getString(json,"TIME","");
			this.wx = getInt(json,"WX",NODATA);
			this.wxcn = getString(json,"WXCN",null);
			// AIRTMP outside -99 to 99 becomes NODATA.
			this.airtmp = checkTemp(getInt(json,"AIRTMP",NODATA));
		}
	}
	
	/**
	 * @return the hour
	 */
	public String getHour() {
		return hour;
	}

	/**
	 * Returns the last two characters of time, e.g. "1430" gives "30". A one-character time is
	 * returned whole, and a null or empty time gives "".
	 */
	public String getMin() {
		return TextUtils.isEmpty(time) ? "" : time.substring(Math.max(time.length() - 2, 0));
	}
	
	/**
	 * @param hour the hour to set
	 */
	public void setHour(String hour) {
		this.hour = hour;
	}
	
	/**
	 * @return the wx
	 */
	public int getWx() {
		return wx;
	}
	
	/**
	 * @param wx the wx to set
	 */
	public void setWx(int wx) {
		this.wx = wx;
	}
	
	/**
	 * @return the wxcn
	 */
	public String getWxcn() {
		return wxcn;
	}
	
	/**
	 * @param wxcn the wxcn to set
	 */
	public void setWxcn(String wxcn) {
		this.wxcn = wxcn;
	}
	
	/**
	 * @return the airtmp
	 */
	public int getAirtmp() {
		return airtmp;
	}
	
	/**
	 * @param airtmp the airtmp to set
	 */
	public void setAirtmp(int airtmp) {
		this.airtmp = airtmp;
	}
}
