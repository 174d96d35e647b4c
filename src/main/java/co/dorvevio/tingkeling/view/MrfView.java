/*
 * Lays out up to six MrfDayView slots from forecast data, giving each slot an equal share of the
 * given width. setOnFortuneClickListener reveals the fortune button's container and wires its tap.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.MrfData;

public class MrfView extends RelativeLayout{

    int[] view_days={R.id.view_day0,R.id.view_day1,R.id.view_day2,R.id.view_day3,R.id.view_day4,R.id.view_day5};

    public MrfView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setData(MrfData[] mrfData, int frgmt_width, float density){

        if(mrfData!=null){

            // Uses the smaller of the data length and six, so extra data is ignored and slots
            // beyond the data are left as they are.
            final int array_size=(mrfData.length>view_days.length)?view_days.length:mrfData.length;
            // For example, a width of 1080 at density 3 gives (1080 - 120) / 6 = 160 pixels per
            // slot.
            int size=(frgmt_width-((int) (40*density)))/6;//paddings total 40dp
            for(int i=0;i<array_size;i++){
                MrfDayView view_day=(MrfDayView)findViewById(view_days[i]);
                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(size,LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 5 values are raw pixels, not dp.
                lp.setMargins(0,5,0,5);
                view_day.setGravity(Gravity.CENTER_HORIZONTAL);
                view_day.setLayoutParams(lp);
                view_day.setData(mrfData[i]);
                view_day.setVisibility(View.VISIBLE);
            }

        }

    }

    public void setOnFortuneClickListener(OnClickListener listener){

        // The button's parent is made visible, and the button gets a lighter 0.95 press scale.
        ImageViewTap button_fortune = (ImageViewTap)findViewById(R.id.button_fortune);
        if(button_fortune != null){
            ((View) button_fortune.getParent()).setVisibility(View.VISIBLE);
            button_fortune.setAnimScale(0.95f);
            button_fortune.setOnClickListener(listener);
        }

    }
}
