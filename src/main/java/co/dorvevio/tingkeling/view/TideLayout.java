/*
 * Shows tide entries in two parallel rows: one TideView per entry with its time and height, and
 * one high or low tide label per entry. The row containers are looked up in a posted runnable, so
 * addData must run after that runnable has executed. The layout starts hidden, becomes visible
 * when addData gets a non-empty list, and is hidden again for a null or empty one.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.TideData;

import java.util.ArrayList;

public class TideLayout extends RelativeLayout {

	private LinearLayout linear_tide;
	private LinearLayout linear_tide_label;
	private Context context;

	public TideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		findViews();
		setVisibility(View.GONE);
	}

	private void findViews() {
		// Lookup is deferred with post because children inflated from XML are added after the
		// constructor returns.
		post(new Runnable() {
			@Override
			public void run() {
				linear_tide = (LinearLayout) findViewById(R.id.linear_tide);
				linear_tide_label = (LinearLayout) findViewById(R.id.linear_tide_label);
			}
		});
	}

	/**
	 * 満潮/干潮の配列データから画面に表示する そして、満潮/干潮ラベルを表示する
	 */
	public void addData(ArrayList<TideData> tideDataArray) {
		if (context == null || tideDataArray == null || tideDataArray.size() == 0) {
			setVisibility(View.GONE);
			return;
		}

		int max = tideDataArray.size();
		// Only the first four entries are considered; null ones among them are skipped rather than
		// replaced, so fewer than four columns may show.
		if (max > 4)
			max = 4;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < max; i++) {
			TideData tideData = tideDataArray.get(i);
			if (tideData != null) {
				TideView tideView = (TideView) inflater.inflate(R.layout.main_tide_view, this, false);
				tideView.setData(tideData);
				// Each view and its label get weight 1, so the columns split the width equally and
				// each label lines up with its value.
				linear_tide.addView(tideView, createLayoutParams());

				TextView tide_label = makeTextView(tideData);
				linear_tide_label.addView(tide_label, createLayoutParams());
			}
		}
		setVisibility(View.VISIBLE);
	}

	private LinearLayout.LayoutParams createLayoutParams() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight = 1.0f;
		return param;
	}

	private int calcDp2Px(int val) {
		float density = getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels, rounding by adding 0.5 before truncating; for example, density
		// 2.0 gives 100.
		return (int) (50 * density + 0.5f);
	}

	/**
	 * 満潮/干潮ラベルのテキスト作成
	 */
	private TextView makeTextView(TideData tideData) {
		TextView tv = new TextView(context);
		if (tideData.isHighTide()) {
			tv.setText(R.string.hight_tide);
		} else {
			tv.setText(R.string.low_tide);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setWidth(calcDp2Px(50));
		return tv;
	}
}
