/*
 * Shows a balloon with the AQI value, level and rank and the PM2.5 value and rank, and toggles it
 * with a fade and slide on each click. The constructor posts the child-view lookups, so setAqi and
 * setPm25 change nothing until those lookups have run. The first layout pass that gives the view a
 * nonzero height sets its top margin and hides it. After that, onoff flips between shown and gone,
 * and the isAnimating and isShow flags keep overlapping toggles out.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.anim.ModAlphaAnim;
import co.dorvevio.tingkeling.anim.ModAnimListener;
import co.dorvevio.tingkeling.anim.ModTranslateAnim;

public class AqiBalloonView extends RelativeLayout implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	
	private static final int ANIM_DURATION = 200;

	private TextView text_aqi_value;
	private TextView text_aqi_level;
	private TextView text_aqi_rank;
	
	private TextView text_pm25_value;
	private TextView text_pm25_rank;
	
	/** 高度初始化 */
	private boolean isAdjusted = false;
	/** 显示状态 */
	private boolean isShow = false;
	/** 动画中 */
	private boolean isAnimating = false;
	
	public AqiBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setOnClickListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	private void findViews() {
		// Children are added only after the constructor returns, so lookups are deferred until the
		// view has been inflated.
		post(new Runnable() {
			@Override
			public void run() {
				text_aqi_value = (TextView) findViewById(R.id.text_aqi_value);
				text_aqi_level = (TextView) findViewById(R.id.text_aqi_level);
				text_aqi_rank = (TextView) findViewById(R.id.text_aqi_rank);
				
				text_pm25_rank = (TextView) findViewById(R.id.text_pm25_rank);
				text_pm25_value = (TextView) findViewById(R.id.text_pm25_value);
			}
		});
	}
	
	public void setAqi(int aqi, String aqiLevel, int zenkokuRank) {
		// AQI
		setValue(text_aqi_value, aqi);
		setLevel(aqiLevel);
		setRank(text_aqi_rank, zenkokuRank);
	}
	
	public void setPm25(int pm25, int zenkokuRank) {
		// PM25
		setValue(text_pm25_value, pm25);
		setRank(text_pm25_rank, zenkokuRank);
	}
	
	private void setValue(TextView tvValue, int value) {
		if (tvValue != null) {
			// Negative values show the default placeholder; zero is shown as "0".
			if (value < 0) {
				// 未取得
				tvValue.setText(getString(R.string.def));
			} else {
				// 取得できた
				tvValue.setText(String.valueOf(value));
			}
		}
	}
	
	private void setLevel(String airLevel) {
		if (text_aqi_level != null) {
			// Null or empty levels show the no-data text.
			if (TextUtils.isEmpty(airLevel)) {
				// 未取得
				text_aqi_level.setText(R.string.aqi_level_nodata);
			} else {
				// 取得できた
				text_aqi_level.setText(getString(R.string.aqi_level, airLevel));
			}
		}
	}

	private void setRank(TextView tvRank, int rank) {
		if (tvRank != null) {
			// Ranks of zero or less show the no-data text.
			if (rank <= 0) {
				// 未取得
				tvRank.setText(R.string.zenkoku_rank_nodata);
			} else {
				// 取得できた
				tvRank.setText(getString(R.string.zenkoku_rank, rank));
			}
		}
	}
	
	/** 切换显示/隐藏，带淡入淡出和平移动画 */
	public void onoff() {
		// Clicks during a running animation are ignored, so the flags cannot get out of step.
		if (isAnimating == true) return;
		isAnimating = true;
		
		int height = getHeight();
		// A view 300 px tall, for example, slides 20 px: shown, it moves from +20 up to 0 while
		// fading in; hidden, it moves from 0 down to +20 while fading out.
		int translateOffsetY = height / 15;
		float fmAlpha = isShow ? 1.0f : 0.0f;
		float toAlpha = isShow ? 0.0f : 1.0f;
		float fmTransY = isShow ? 0.0f : translateOffsetY;
		float toTransY = isShow ? translateOffsetY : 0.0f;
        
        // Made visible first so the hide animation can be seen as well.
        setVisibility(View.VISIBLE);
        
        AnimationSet aniSet = new AnimationSet(true);
        aniSet.addAnimation(new ModAlphaAnim(fmAlpha, toAlpha, 0, ANIM_DURATION));
        aniSet.addAnimation(new ModTranslateAnim(0.0f, 0.0f, fmTransY, toTransY, 0, ANIM_DURATION));
        aniSet.setAnimationListener(new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if(isShow) {
					setVisibility(View.GONE);
				}
				// The state flips only when the animation ends, so isShow still holds the old
				// state inside the end handler.
				isShow = !isShow;
				isAnimating = false;
			}
		});
        startAnimation(aniSet);
	}

	/** 帮助方法, 根据资源ID获取字符串 */
	private String getString(int resId, Object... args) {
		return getResources().getString(resId, args);
	}

	@Override
	public void onClick(View v) {
		onoff();
	}

	/**
	 * 首次取得高度后，根据高度调整上边距并隐藏
	 */
	@Override
	public void onGlobalLayout() {
		int height = getHeight();
		// Runs on every layout pass, but only the first one with a real height does anything.
		if ((height == 0) || isAdjusted)
			return;

		int heightInit = getResources().getDimensionPixelOffset(
				R.dimen.aqi_button_pos_y);
		// The margin puts the bottom edge at the dimension value: with a dimension of 400 px and a
		// height of 250 px the top margin is 150 px, and it goes negative when the view is taller
		// than the dimension.
		int translation = heightInit - height;
		LayoutParams lps = (LayoutParams) getLayoutParams();
		lps.topMargin = translation;
		// Starting gone matches isShow being false, so the first click shows the balloon.
		setVisibility(View.GONE);

		isAdjusted = true;
	}
}
