/*
 * Shows the forecast row list below the main panel. When setForecastData receives a
 * ForecastRequest with non-null rows, it makes the block visible and hands all rows plus the
 * request's executor to the ForecastContentView. When rows are null, it hides the block.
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

import co.dorvevio.tingkeling.R;

import com.weather.spt.event.ForecastRequest;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.view.ForecastContentView;

import java.util.concurrent.ExecutorService;

public class RefineForecastBelowLayout extends FrameLayout {
	
	private LinearLayout      forecastLayout;
	private ForecastContentView contentView;
	View rootView;
	private       Context     context;
	
	public RefineForecastBelowLayout(@NonNull Context context) {
		this(context, null);
	}
	
	public RefineForecastBelowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RefineForecastBelowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(LayoutInflater.from(context));
	}
	
	public View initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_home_below_refineforecast, this);
		forecastLayout = (LinearLayout) rootView.findViewById(R.id.forecast_layout_below);
		contentView = (ForecastContentView) rootView.findViewById(R.id.forecast_content_view);
		
		return rootView;
	}
	
	public void setForecastData(ForecastRequest forecastRequest) {
		WeatherBean         weatherBean = forecastRequest.getWeatherBean();
		ExecutorService     service     = forecastRequest.getExecutor();
		// Only null rows hide the block; an empty list is still shown and passed on to the content
		// view.
		if (weatherBean.getRows() != null) {
			forecastLayout.setVisibility(View.VISIBLE);
			contentView.loadForecast(weatherBean.getRows(),service);
		} else {
			forecastLayout.setVisibility(View.GONE);
		}
	}
}
