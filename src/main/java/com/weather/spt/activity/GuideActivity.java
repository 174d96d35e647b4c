/*
 * Shows a swipeable intro of full-screen guide images and closes once the user taps through it or
 * presses the enter button, writing "isFirstOpen" as false through PrefsUtil on each of those
 * paths. onCreate sets the layout, finds the views, builds one ImageView per drawable loaded with
 * Glide into a GuideAdapter, then wires the button. The back key is consumed, so it cannot dismiss
 * the guide.
 */
package com.weather.spt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.weather.spt.adapter.GuideAdapter;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.ClickableViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ClickableViewPager.OnItemClickListener {
  ClickableViewPager viewPager;
  LinearLayout dotsLayout;
  private List<View> pages;
  /**
   * The order here is the page order, and the array length decides which position onItemClick
   * treats as the last page.
   */
  private int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2};
  Button enterButton;
  private int currentPage = 0;

  private void initViews() {
    dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
    enterButton = (Button) findViewById(R.id.btn_enter);
    viewPager = (ClickableViewPager) findViewById(R.id.vp_guide);
    pages = new ArrayList<>();
  }

  /**
   * All pages share one layout-params object, and FIT_XY stretches each image to fill its page.
   */
  private void initPages() {
    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    for (final int guideImage : guideImages) {
      ImageView imageView = new ImageView(this);
      imageView.setLayoutParams(params);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);

      // Boxing the id as an Integer makes Glide load it as a drawable resource.
      Glide.with(this).load(Integer.valueOf(guideImage)).into(imageView);
      pages.add(imageView);
    }

    GuideAdapter guideAdapter = new GuideAdapter(pages);
    viewPager.setAdapter(guideAdapter);
    viewPager.addOnPageChangeListener(this);
    viewPager.setOnItemClickListener(this);

  }

  private void bindListeners() {
    enterButton.setOnClickListener(this);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onItemClick(int position) {
    // currentPage never changes from 0, so this always jumps to page 1, which is the last page
    // while there are two images. A tap on the last page also writes the flag, then finishes.
    if (position != guideImages.length - 1) {
      PrefsUtil.putBoolean("isFirstOpen", false, this);
      viewPager.setCurrentItem(currentPage + 1, false);
    } else {
      PrefsUtil.putBoolean("isFirstOpen", false, this);
      finish();
    }
  }


  @Override
  public void onClick(View v) {
    // The enter button behaves like a tap on the last page: it writes the flag and finishes.
    switch (v.getId()) {
      case R.id.btn_enter:
        PrefsUtil.putBoolean("isFirstOpen", false, this);
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide);
    pageName = "guide";
    initViews();
    initPages();
    bindListeners();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true for back swallows it, and other keys return false without calling super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

}
