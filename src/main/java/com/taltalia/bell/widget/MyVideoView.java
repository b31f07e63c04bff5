/*
 * Video view whose measured size comes only from the parent's measure specs, whatever the video's
 * own size is.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the size its layout parameters give, not the video's.
 */
public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a 0 fallback takes the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED. For example, match_parent in a 1080 px wide parent measures 1080 px.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
