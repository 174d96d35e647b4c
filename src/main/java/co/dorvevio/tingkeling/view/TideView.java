/*
 * Shows one tide entry's time and height in two text views, using the placeholder string for any
 * empty value.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.TideData;

public class TideView extends FrameLayout {

	private TextView text_time;
	private TextView text_height;

	public TideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void findViews() {
		text_time = (TextView) findViewById(R.id.text_time);
		text_height = (TextView) findViewById(R.id.text_height);
	}

	public void setData(TideData tideData) {
		if (tideData != null) {
			// Child views are looked up on each call rather than in the constructor, where the
			// inflated children are not yet present.
			findViews();
			setTime(tideData.getTime());
			setHeight(tideData.getHeight(), tideData.isHighTide());
		}
	}

	private void setTime(String time) {
		// If the view is absent, the method returns and leaves the cell unchanged instead of
		// throwing.
		if (text_time == null)
			return;

		if (TextUtils.isEmpty(time)) {
			text_time.setText(R.string.def);
		} else {
			text_time.setText(time);
		}
	}

	private void setHeight(String height, Boolean isHighTide) {
		if (text_height == null)
			return;

		if (TextUtils.isEmpty(height)) {
			text_height.setText(R.string.def);
		} else {
			text_height.setText(height);
		}
	}

}
