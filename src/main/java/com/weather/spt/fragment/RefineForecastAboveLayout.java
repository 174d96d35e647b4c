/*
 * Shows the refined-forecast block for a ForecastData. It reads the G value of the first weather
 * row. If G is present, it picks the title by the first two digits of the area code and passes G,
 * those digits and the executor to the TeramlContentView. If G is null, it hides the block.
 */
package com.weather.spt.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.event.ForecastData;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;
import com.weather.spt.view.TeramlContentView;

import java.util.concurrent.ExecutorService;

public class RefineForecastAboveLayout extends FrameLayout {
	
	private LinearLayout      forecastLayout;
	private TeramlContentView contentView;
	private TextView          titleView;
	View rootView;
	private       Context     context;
	
	
	public RefineForecastAboveLayout(@NonNull Context context) {
		this(context, null);
	}
	
	public RefineForecastAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RefineForecastAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(LayoutInflater.from(context));
	}
	
	public View initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_home_above_refineforecast, this);
		forecastLayout = (LinearLayout) rootView.findViewById(R.id.forecast_layout_above);
		contentView = (TeramlContentView) rootView.findViewById(R.id.teraml_content_view);
		titleView = (TextView) rootView.findViewById(R.id.teraml_title_textview);
		return rootView;
	}
	
	/**
	 * Requires a non-empty row list and an area code of at least two characters. For example, area
	 * code "440300" gives "44" and forecast_title, while "350100" gives "35" and
	 * forecast_three_title.
	 */
	public void setForecastData(ForecastData forecastData) {
		WeatherBean         weatherBean = forecastData.getWeatherBean();
		Area                area        = forecastData.getArea();
		ExecutorService     service     = forecastData.getExecutor();
		if ((weatherBean.getRows().get(0)).getG() != null) {
			String provinceCode = area.getAreaCode().substring(0,2);
			if (provinceCode.equals("44")) {
				titleView.setText(R.string.forecast_title);
			} else {
				titleView.setText(R.string.forecast_three_title);
			}
			forecastLayout.setVisibility(View.VISIBLE);
			contentView.loadForecast((weatherBean.getRows().get(0)).getG(), provinceCode,service);
		} else {
			// Hides the whole outer block, including its title, not just the content view.
			forecastLayout.setVisibility(View.GONE);
		}
	}
}
