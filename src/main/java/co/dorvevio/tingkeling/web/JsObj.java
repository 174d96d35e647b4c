package co.dorvevio.tingkeling.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsObj {
	private Context con;
	private double gps_lat = 0;
	private double gps_lon = 0;

	public JsObj(Context con) {
		this.con = con;
	}

	/**
	 * コンストラクタ
	 * @param con Context
	 * @param lat 最新の緯度
	 * @param lon 最新の経度
	 */
	public JsObj(Context con, double lat, double lon) {
		this.con = con;
		// Stored only when both values are nonzero. Otherwise both stay 0.
		if ((lat != 0) && (lon != 0))	{
			gps_lat = lat;
			gps_lon = lon;
		}
	}

	/**
	 * 緯度をjavascriptから取得する
	 * @return 緯度 
	 */
	@JavascriptInterface
	public double lat() {
		return getLatLon(true);
	}

	/**
	 * 経度をjavascriptから取得する
	 * @return 経度
	 */
	@JavascriptInterface
	public double lon() {
		return getLatLon(false);
	}

	/**
	 * 最新緯度経度を取得する
	 * @param isLat 緯度を選択した際はtrue,経度はfalse
	 * @return isLat=trueなら緯度、falseなら経度
	 */
	public double getLatLon(Boolean isLat) {
		double lat = 0;
		double lon = 0;
		// 0/0 means no position. Script then receives 0 for both values.
		if ((gps_lat != 0) || (gps_lon != 0))	{
			lat = gps_lat;
			lon = gps_lon;
		}

		if (isLat)	{
			return lat;
		}
		return lon; 
	}
}
