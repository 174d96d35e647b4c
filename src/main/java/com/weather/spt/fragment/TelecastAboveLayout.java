/*
 * Shows a live weather image with its caption and a full-screen button. setTelecateData loads the
 * image URL through Glide and sets the text. A click logs the "h5.liveFull" event and opens
 * CommWebViewActivity on WEATHER_TRACK_URL with a fixed title.
 */
package com.weather.spt.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.activity.CommWebViewActivity;
import com.weather.spt.event.TelecastData;
import com.weather.spt.service.PostLogService;

public class TelecastAboveLayout extends FrameLayout implements View.OnClickListener {
	
	private ImageView telecastImage;
	private TextView  telecastContent;
	private ImageView fullScreenButton;
	private Context   context;
	
	public TelecastAboveLayout(@NonNull Context context) {
		this(context, null);
	}
	
	public TelecastAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TelecastAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(LayoutInflater.from(context));
	}


	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_home_above_telecast, this);
		telecastImage = (ImageView) view.findViewById(R.id.telecast_img);
		telecastContent = (TextView) view.findViewById(R.id.telecast_content);
		fullScreenButton = (ImageView) view.findViewById(R.id.btn_telecast_full_screen);
		fullScreenButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, CommWebViewActivity.class);
		PostLogService.postLog(context, HomeWeatherFragment3.buildLogBean("h5.liveFull"));
		intent.putExtra("title", "天气追踪");
		intent.putExtra("url", UrlConstants.WEATHER_TRACK_URL);
		context.startActivity(intent);
	}
	
	public void setTelecateData(TelecastData telecastData) {
		// The data object, its image URL and its text must all be non-null. Otherwise the
		// previously shown image and text stay as they were. Glide loads the image asynchronously,
		// so the text is set before the image appears.
		if (telecastData!=null && telecastData.getImageUrl()!=null && telecastData.getContent()!=null) {
			Glide.with(context)
					.load(telecastData.getImageUrl())
					.into(telecastImage);
			telecastContent.setText(telecastData.getContent());
			
		}
	}
}
