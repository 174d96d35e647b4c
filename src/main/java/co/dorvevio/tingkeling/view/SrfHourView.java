/*
 * Fills one hourly forecast cell from an SrfData: the time as "h:m", a weather icon from
 * Telop2Res's day or night map chosen by the hour, and the air temperature. setData is the entry
 * point and calls setHour for the time text.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.common.Telop2Res;
import co.dorvevio.tingkeling.data.DataClassBase;
import co.dorvevio.tingkeling.data.SrfData;

public class SrfHourView extends LinearLayout{

	public SrfHourView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setHour(String h, String m){
		TextView hour = (TextView)findViewById(R.id.hour);
		if(hour != null) {
			// If either part is missing, the placeholder string is shown instead of a partial time
			// such as "9:".
			if (TextUtils.isEmpty(h) || TextUtils.isEmpty(m)) {
				hour.setText(R.string.def);
			} else {
				hour.setText(new StringBuilder(h).append(":").append(m).toString());
			}
		}
	}

	public void setData(SrfData srfData){
		if(srfData == null) return;
		String sHour = srfData.getHour();
		String sMin = srfData.getMin();
		setHour(sHour, sMin);
		int iHour;
		// An empty hour becomes 999, which is outside 4..19 and so selects the night icon map.
		if(TextUtils.isEmpty(sHour)) iHour = 999;
		else iHour = Integer.parseInt(sHour);

		ImageView hour_telop = (ImageView)findViewById(R.id.hour_telop);
		Integer telop = 0;
		// Hours 4 through 19 inclusive use day icons; for example "20" or "3" uses the night map.
		if(iHour <= 19 && iHour >= 4){
			// 昼ver.
			telop = Telop2Res.telop2dayres.get(srfData.getWx());
		}else{
			// 夜ver.
			telop = Telop2Res.telop2nightres.get(srfData.getWx());
		}
		if(telop != null) {
			hour_telop.setImageResource(telop);
		} else {
			// A weather code with no icon falls back to the day map's entry for 999.
			hour_telop.setImageResource(Telop2Res.telop2dayres.get(999));
		}

		TextView srf_temp = (TextView)findViewById(R.id.srf_temp);
		if(srfData.getAirtmp() == DataClassBase.NODATA){
			srf_temp.setText(R.string.def);
		}else{
			srf_temp.setText(String.format("%d°", srfData.getAirtmp()));
		}
	}

}
