/*
 * Lays out SrfHourView cells side by side, gives each an equal share of the fragment width, and
 * passes each cell one SrfData entry.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.SrfData;

public class SrfView extends RelativeLayout{

	int[] view_hours = new int[] { R.id.view_hour1, R.id.view_hour2, R.id.view_hour3, R.id.view_hour4, R.id.view_hour5, R.id.view_hour6};

	public SrfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(SrfData[] srfData, int frgmt_width, float density){
		if(srfData == null) return;
		// calcuation
		int size = frgmt_width - (int)(40 * density);
		size /= 6;
		int array_size = srfData.length;
		for(int i=0; i<array_size; i++){
			// Entry i fills the i-th of the six slot ids.
			SrfHourView view_hour = (SrfHourView)findViewById(view_hours[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 5, 0, 5);
			view_hour.setGravity(Gravity.CENTER_HORIZONTAL);
			view_hour.setLayoutParams(lp);
			view_hour.setData(srfData[i]);
		}
	}

}
