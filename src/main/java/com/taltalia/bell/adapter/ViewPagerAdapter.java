/*
 * Feeds a ViewPager pages that already exist as View objects. Each page is added to the container
 * when the pager asks for it and removed when the pager discards it. The page view itself serves
 * as the pager's key object, which is why isViewFromObject is a plain identity check.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages that are ready-made views.
 */
public class ViewPagerAdapter<T> extends PagerAdapter {
    private final List<T> pages;

    public ViewPagerAdapter(Context context, List<T> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cast requires every list element to be a View, and a page must have no parent at
        // this point or addView throws.
        View page = (View) pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
