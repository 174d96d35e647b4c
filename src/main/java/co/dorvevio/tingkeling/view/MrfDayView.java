/*
 * Shows one forecast day: the weekday, day and night weather icons looked up in Telop2Res maps,
 * and the max and min temperatures. The child views are looked up on each call. Null data leaves
 * the view unchanged.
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
import co.dorvevio.tingkeling.data.MrfData;

public class MrfDayView extends LinearLayout{

    public MrfDayView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public void setData(MrfData mrf){

        if(mrf!=null){

            TextView day_of_week=(TextView)findViewById(R.id.day_of_week);
            String day=mrf.getDay();
            if(TextUtils.isEmpty(day)){
                day_of_week.setText(R.string.def);
            }else{
                day_of_week.setText(day);
            }

            ImageView am_telop=(ImageView)findViewById(R.id.am_telop);
            // The day weather code is looked up in the day map. If it has no entry, the map's 999
            // entry is used.
            Integer daytelop=Telop2Res.telop2dayres.get(mrf.getWx_day());
            if(daytelop!=null){
                am_telop.setImageResource(daytelop);
            }else{//unidentified
                am_telop.setImageResource(Telop2Res.telop2dayres.get(999));
            }

            ImageView pm_telop=(ImageView)findViewById(R.id.pm_telop);
            Integer nightTelop=Telop2Res.telop2nightres.get(mrf.getWx_night());
            if(nightTelop!=null){
                pm_telop.setImageResource(nightTelop);
            }else{
                // A night code with no entry falls back to the day map's 999 entry, the same image
                // as the day fallback.
                pm_telop.setImageResource(Telop2Res.telop2dayres.get(999));
            }

            TextView temp_max=(TextView)findViewById(R.id.temp_max);
            temp_max.setText(checkTemp(mrf.getMax_temp()));
            TextView temp_min=(TextView)findViewById(R.id.temp_min);
            temp_min.setText(checkTemp(mrf.getMin_temp()));

        }

    }

    /**
     * The NODATA sentinel and any value outside -99..99 show "-". Otherwise the degree sign is
     * added, so 25 gives "25°" and 120 gives "-".
     */
    private String checkTemp(int t){

        if(t==DataClassBase.NODATA){//invalid data
            return "-";
        }else{
            if(t<=99&&t>=-99){//max temp <= 99 , min temp >= -99
                return String.format("%d°",t);
            }else{//invalid data
                return "-";
            }
        }

    }

}
