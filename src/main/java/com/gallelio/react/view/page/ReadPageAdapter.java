/*
 * Feeds a ViewPager one ReadPageView per spine link, building pages lazily and caching them by
 * position. instantiateItem reuses a cached page or builds one and hands it the callback,
 * position, file name, link, book id and AES config. destroyItem detaches the page, clears its
 * slot and notifies it.
 */
package com.gallelio.react.view.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.gallelio.AESConfig;
import com.gallelio.r2_streamer.model.publication.link.Link;
import com.gallelio.ui.folio.activity.FolioActivityCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * desc : 一个页面渲染的adapter
 */
public class ReadPageAdapter extends PagerAdapter {

    private List<Link> mSpineReferences;
    private String mEpubFileName;
    private String mBookId;
    private ArrayList<ReadPageView> mPageViews;
    private AESConfig mAESConfig;
    private FolioActivityCallback mActivityCallback;

    public ReadPageAdapter(FolioActivityCallback callback, List<Link> spineReferences, String epubFileName, String bookId, AESConfig aesConfig) {
        mSpineReferences = spineReferences;
        mEpubFileName = epubFileName;
        mBookId = bookId;
        mAESConfig = aesConfig;
        mActivityCallback = callback;
        // Pre-filled with one null slot per spine item, so set and get by position work before any
        // page exists.
        mPageViews = new ArrayList<>(Arrays.asList(new ReadPageView[mSpineReferences.size()]));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot makes instantiateItem build a fresh page later instead of reusing a
        // destroyed one.
        mPageViews.set(position, null);
        ((ReadPageView) object).onViewDestroy();
    }

    @Override
    public int getCount() {
        return mSpineReferences.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ReadPageView pageView = mPageViews.get(position);
        // onDataChange runs only for newly built pages; a cached page keeps its earlier data.
        if (pageView == null) {
            pageView = new ReadPageView(container.getContext());
            pageView.onDataChange(mActivityCallback, position, mEpubFileName, mSpineReferences.get(position), mBookId, mAESConfig);
        }
        mPageViews.set(position, pageView);
        container.addView(pageView);
        return pageView;
    }

    public ReadPageView getItem(int position) {
        // Returns null for out-of-range positions and for pages not currently instantiated.
        if (position < getCount() && position >= 0) {
            return mPageViews.get(position);
        }
        return null;
    }
}
