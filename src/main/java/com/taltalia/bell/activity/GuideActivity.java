/*
 * A first-run guide that shows three swipeable pages, each an image with a title. Page images and
 * title strings come from two parallel resource arrays. An indicator row and a single description
 * text follow the selected page. The start button opens MainTabActivity and finishes the guide, so
 * it is not left in the back stack.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taltalia.bell.adapter.ViewPagerAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.BtnBeginEp;
import com.taltalia.bell.widget.ViewPagerIndicatorView;
import com.tantos.vhOme.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    // 引导页图片ID
    private static int[] guideImageIds = {
            R.drawable.guide_display1, R.drawable.guide_display2, R.drawable.guide_display3
    };

    private static int[] guideTitleIds = {
            R.string.GUIDE_More_locks, R.string.GUIDE_More_cameras, R.string.GUIDE_Quick_playback
    };

    private ViewPager viewPager;
    private ViewPagerIndicatorView indicator;
    private String[] descriptions;
    private TextView descriptionView;
    private ImageView[] imageViews;
    private List<View> pageViews;
    private ViewPagerAdapter<View> pagerAdapter;
    private BtnBeginEp startButton;
    private Drawable[] pageDrawables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFitsSystemWindows(false);
        setDarkStatusFont(true);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        // 初始化页卡
        viewPager = findViewById(R.id.vp);
        // 初始化底部小点
        indicator = findViewById(R.id.vpIndicator);

        startButton = this.findViewById(R.id.btnStart);
        descriptionView = this.findViewById(R.id.tvDescribe);
    }

    @Override
    protected void setListeners() {
        startButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        descriptions = new String[guideTitleIds.length];
        pageDrawables = new Drawable[guideImageIds.length];
        // The loop runs over the title count and indexes both arrays, so it relies on the two
        // arrays having the same length.
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = getResources().getString(guideTitleIds[i]);
            pageDrawables[i] = getResources().getDrawable(guideImageIds[i]);
        }

        // One indicator dot per page; the first description is shown before any page change event.
        indicator.setNumber(guideTitleIds.length);
        descriptionView.setTextColor(getResources().getColor(R.color.guide_blue_tv));
        descriptionView.setText(descriptions[0]);

        // 初始化页卡
        imageViews = new ImageView[pageDrawables.length];
        pageViews = new ArrayList<>();
        ViewGroup.LayoutParams vpp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 循环设置每一个页卡信息
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(this);
            imageViews[i].setLayoutParams(vpp);
            imageViews[i].setImageDrawable(pageDrawables[i]);
            pageViews.add(imageViews[i]);
        }

        // Each page is a full-size ImageView created in code and handed to the adapter in page
        // order.
        pagerAdapter = new ViewPagerAdapter<>(GuideActivity.this, pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(GuideActivity.this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes descriptions, which has one entry per page, so the indicator and
        // the text always follow the swiped page.
        indicator.updateIndex(position);
        descriptionView.setText(descriptions[position]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                // The guide finishes after starting the main screen, so pressing back there does
                // not return to it.
                startActivity(new Intent(GuideActivity.this, MainTabActivity.class));
                finish();
                break;
        }
    }
}
