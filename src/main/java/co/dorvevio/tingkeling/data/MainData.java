/*
 * Parses one JSON payload for an area into current observations, weekly and short-range forecasts,
 * fortunes, warning images, air quality and tide entries. init is the single entry point, and each
 * section is read in its own try block, so a missing or malformed section only resets that section
 * to null or NODATA while the rest still load. Forecast and fortune arrays are fixed at six slots
 * and warnings at four. Callers read the results through the getters, and isError reports whether
 * the name and date came through.
 */
package co.dorvevio.tingkeling.data;

import android.text.TextUtils;

import co.dorvevio.tingkeling.common.UtilTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainData extends DataClassBase {
	
	private String name;
	private String areaid;
	private double temp;
	private String wxcn;
	private int telop;
	private int hum;
	private String strDate;
	private String old_calendar;
	private String sunrise;
	private String sunset;
	private String updateTime;
	private String windcn;
	private boolean school = false;
	private boolean isNotification;
	private final int WARN_ARRAY_SIZE = 4;
	/**
	 * Holds at most four warning image names; slots beyond the warn array's length stay null.
	 */
	private String[] warnData = new String[WARN_ARRAY_SIZE];;
	private final int ARRAY_SIZE = 6;
	/**
	 * Each forecast-style array has six slots however many entries arrive.
	 */
	private MrfData[] mrfData = new MrfData[ARRAY_SIZE];
	private SrfData[] srfData = new SrfData[ARRAY_SIZE];
	private FortuneData[] fortuneData = new FortuneData[ARRAY_SIZE];
	private AqiData aqiData;
	private ArrayList<TideData> tideDataArray = null;
	private boolean isGuangdong;

	/**
	 * If the string does not parse, jsonData stays null and the whole block is skipped, so every
	 * field keeps its earlier value; on a new instance name is still null and isError returns
	 * true.
	 */
	public void init(final String strdata) {
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(strdata);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if(jsonData != null) {
			this.name = getString(jsonData,"name",null);
			this.areaid = getString(jsonData,"areaid",null);
			this.isNotification = getBoolean(jsonData,"is_notification",false);
			this.isGuangdong = getBoolean(jsonData, "is_guangdong", false);
			this.strDate = getString(jsonData,"date",null);
			this.old_calendar = getString(jsonData,"qreki",null);
			// astro and obs_attr are optional: a missing object nulls only the values it would
			// supply.
			try {
				final JSONObject astro = jsonData.getJSONObject("astro");
				this.sunrise = getString(astro,"sunrise",null);
				this.sunset = getString(astro,"sunset",null);
			} catch (JSONException e1) {
				this.sunrise = null;
				this.sunset = null;
			}
			try {
				final JSONObject obs_attr = jsonData.getJSONObject("obs_attr");
				final String unixtime = obs_attr.getString("time");
				final UtilTime convTime = new UtilTime();
				// The time string from obs_attr is formatted through UtilTime with its HH_MM
				// format.
				this.updateTime = convTime.conv(UtilTime.FORMAT_HH_MM, unixtime);
			} catch (JSONException e1) {
				this.updateTime = null;
			}
			try {
				final JSONObject obs = jsonData.getJSONObject("obs");
				// Missing and out-of-range readings both end as NODATA: a missing AIRTMP defaults
				// to 999, which checkTemp keeps as 999, and a HUM of 120 is turned into 999 by
				// checkHumidity.
				this.temp = checkTemp(getDouble(obs,"AIRTMP",NODATA));
				this.wxcn = getString(obs,"WXCN",null);
				this.telop = getInt(obs,"WX",NODATA);
				this.hum = checkHumidity(getInt(obs,"HUM",NODATA));
				this.windcn = getString(obs, "WNDCN", null);
			} catch (JSONException e) {
				e.printStackTrace();
				this.temp = NODATA;
				this.wxcn = null;
				this.telop = NODATA;
				this.hum = NODATA;
				this.windcn = null;
			}
			// 1週間の予報
			int i = 0;
			try {
				final JSONArray mrfArray = jsonData.getJSONArray("mrf");
				if(mrfArray != null && mrfArray.length() > 0) {
					this.mrfData = new MrfData[ARRAY_SIZE];
					// Always walks six indices: if mrf holds three entries, indices 3 to 5 throw
					// from getJSONObject and are skipped, leaving those slots null, and any
					// entries past the sixth are ignored.
					for(i = 0; i < ARRAY_SIZE; i++) {
						final MrfData mrf = new MrfData();
						try {
							final JSONObject jobj = mrfArray.getJSONObject(i);
							mrf.init(jobj);
							this.mrfData[i] = mrf;
						} catch (JSONException e) {
							continue;
						}
					}
				} else {
					// An empty array sets the forecast to null rather than six empty slots.
					this.mrfData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.mrfData = null;
			}
			try {
				JSONArray srfArray = jsonData.getJSONArray("srf");
				if(srfArray != null && srfArray.length() > 0) {
					this.srfData = new SrfData[ARRAY_SIZE];
					for(i = 0; i < ARRAY_SIZE; i++) {
						final SrfData srf = new SrfData();
						try {
							final JSONObject jobj = srfArray.getJSONObject(i);
							srf.init(jobj);
							this.srfData[i] = srf;
						} catch (JSONException e) {
							continue;
						}
					}
				} else {
					this.srfData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.srfData = null;
			}
			// 運勢
			try {
				final JSONArray fortuneArray = jsonData.getJSONArray("fortune");
				if(fortuneArray != null && fortuneArray.length() > 0) {
					// Same six-slot rule as mrf and srf; each filled slot holds a FortuneData
					// built by FortuneData.init.
					this.fortuneData = new FortuneData[ARRAY_SIZE];
					for(i = 0; i < ARRAY_SIZE; i++) {
						final FortuneData fortune = new FortuneData();
						try {
							final JSONObject jobj = fortuneArray.getJSONObject(i);
							fortune.init(jobj);
							this.fortuneData[i] = fortune;
						} catch (JSONException e) {
							continue;
						}
					}
				} else {
					this.fortuneData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.fortuneData = null;
			}
			// 学校
			try {
				// A missing school key, or one org.json cannot read as a boolean, falls back to
				// false.
				this.school = jsonData.getBoolean("school");
			}
			catch(Exception e) {
				this.school = false;
			}
			// 警報
			try {
				final JSONArray warnArray = jsonData.getJSONArray("warn");
				if(warnArray != null) {
					this.warnData = new String[WARN_ARRAY_SIZE];
					final int array_size = warnArray.length();
					// Copies at most four img names; if any element is not an object or lacks img,
					// the catch below drops the whole warning array, including names already
					// copied.
					for(i = 0; i < array_size && i < WARN_ARRAY_SIZE; i++) {
						final JSONObject jobj = warnArray.getJSONObject(i);
						this.warnData[i] = jobj.getString("img");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.warnData = null;
			}

			// The AqiData is created before the lookup so a found aqi object always reaches init;
			// a missing aqi key replaces it with null.
			this.aqiData = new AqiData();
			try {
				final JSONObject aqi = jsonData.getJSONObject("aqi");
				this.aqiData.init(aqi);
			} catch (Exception e) {
				this.aqiData = null;
			}

			// 潮位
			try {
				JSONArray array = jsonData.getJSONArray("tide");
				// Builds a fresh list on each call, one TideData per element with no size cap; a
				// missing tide key or any non-object element leaves the list null.
				tideDataArray = new ArrayList<TideData>();
				for (i=0;i<array.length();i++) {
					tideDataArray.add(new TideData(array.getJSONObject(i)));
				}
			}
			catch (JSONException e) {
				tideDataArray = null;
			}
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAreaid() {
		return areaid;
	}
	
	public double getTemp() {
		return temp;
	}
	
	public void setTemp(double temp) {
		this.temp = temp;
	}
	
	public String getWxcn() {
		return wxcn;
	}
	
	public void setWxcn(String wxcn) {
		this.wxcn = wxcn;
	}
	
	public int getTelop() {
		return telop;
	}
	
	public void setTelop(int telop) {
		this.telop = telop;
	}
	
	public int getHum() {
		return hum;
	}

	public void setHum(int hum) {
		this.hum = hum;
	}
	
	public String getStrDate() {
		return strDate;
	}
	
	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}
	
	public String getOld_calendar() {
		return old_calendar;
	}
	
	public void setOld_calendar(String old_calendar) {
		this.old_calendar = old_calendar;
	}
	
	public String getSunrise() {
		return sunrise;
	}
	
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	
	public String getSunset() {
		return sunset;
	}
	
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	
	public String[] getWarn() {
		return warnData;
	}
	
	public void setWarn(String[] warnData) {
		this.warnData = warnData;
	}

	public MrfData[] getMrfData() {
		return mrfData;
	}

	public void setMrfData(MrfData[] mrfData) {
		this.mrfData = mrfData;
	}
	
	public SrfData[] getSrfData() {
		return srfData;
	}
	
	public void setSrfData(SrfData[] srfData) {
		this.srfData = srfData;
	}

	public String getWindcn() {
		return windcn;
	}

	public void setWindcn(String windcn) {
		this.windcn = windcn;
	}
	
	public AqiData getAqiData() {
		return aqiData;
	}

	public void setAqiData(AqiData aqiData) {
		this.aqiData = aqiData;
	}

	public boolean isError() {
		// Treats the payload as failed when name or date is null or empty, which covers a parse
		// failure on a fresh instance.
		if(TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.strDate)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the school
	 */
	public boolean isSchool() {
		return school;
	}

	/**
	 * @param school the school to set
	 */
	public void setSchool(final boolean school) {
		this.school = school;
	}

	/**
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * @return the tideDataArray
	 */
	public ArrayList<TideData> getTideDataArray() {
		return tideDataArray;
	}

	/**
	 * @return the isNotification
	 */
	public boolean isNotification() {
		return isNotification;
	}


	public FortuneData[] getFortuneData() {
		return fortuneData;
	}


	public void setFortuneData(final FortuneData[] fortuneData) {
		this.fortuneData = fortuneData;
	}


	public boolean isGuangdong() {
		return isGuangdong;
	}
}
